/*
 * A 2048-bit RSA key pair made on this machine. The public key moves as Base64 of its standard
 * encoding, which NXTCipher.SetPubKey takes.
 */
package LocalKeys;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.util.encoders.Base64;

public class NXTLocalKeyPair {

    private KeyPair keyPair = null;

    public NXTLocalKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(NXTLocalKeyPair.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public String GetPubKey() {
        return Base64.toBase64String(keyPair.getPublic().getEncoded());
    }

    public Key GetPrivKey() {
        return keyPair.getPrivate();
    }
}
