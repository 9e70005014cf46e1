/*
 * Hands out a local key pair helper and a Diffie-Hellman key helper, each constructed in a
 * privileged action after the Bouncy Castle provider is registered.
 */
package Manager;

import LocalKeys.NXTDiffieHellmanKey;
import LocalKeys.NXTLocalKeyPair;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class NXTLocalKeyManager {

    public NXTLocalKeyPair getLocalKeyManager() {
        return(NXTLocalKeyPair) AccessController.doPrivileged(new PrivilegedAction() {

            @Override
            public Object run() {
                // Registration is repeated on each call but has no effect once a provider named BC
                // is present; either way the provider is installed before the helper's constructor
                // runs.
                Security.addProvider(new BouncyCastleProvider());
                return new NXTLocalKeyPair();
            }
        });
    }

    public NXTDiffieHellmanKey getDHKeyManager() {
        return(NXTDiffieHellmanKey) AccessController.doPrivileged(new PrivilegedAction() {

            @Override
            public Object run() {
                Security.addProvider(new BouncyCastleProvider());
                return new NXTDiffieHellmanKey();
            }
        });
    }

}
