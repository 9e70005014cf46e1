/*
 * Hands out cipher, signing and hashing helpers, each created inside a privileged action right
 * after the Bouncy Castle provider is registered with the JCA.
 */
package Manager;

import Cryptography.NXTCipher;
import Cryptography.NXTHash;
import Cryptography.NXTSignVerification;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class NXTCryptographyManager {
    
    public NXTCipher getCipherManager() {
        return(NXTCipher) AccessController.doPrivileged(new PrivilegedAction() {

            @Override
            public Object run() {
                // addProvider does nothing and returns -1 when a provider of the same name is
                // already installed, so repeated calls add no duplicates. Running it privileged
                // lets it pass security-manager permission checks on behalf of less privileged
                // callers.
                Security.addProvider(new BouncyCastleProvider());
                return new NXTCipher();
            }
        });
    }
    
    public NXTSignVerification getSigningManger() {
        return (NXTSignVerification) AccessController.doPrivileged(new PrivilegedAction() {

            @Override
            public Object run() {
                Security.addProvider(new BouncyCastleProvider());
                return new NXTSignVerification();
            }
        });
    }
    
    public NXTHash getHashManger() {
        return (NXTHash) AccessController.doPrivileged(new PrivilegedAction() {

            @Override
            public Object run() {
                Security.addProvider(new BouncyCastleProvider());
                return new NXTHash();
            }
        });
    }
    
}
