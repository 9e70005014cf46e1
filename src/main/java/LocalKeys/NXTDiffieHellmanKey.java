/*
 * A 2048-bit Diffie-Hellman key pair on the JDK's standard group, so that two instances share
 * parameters. Public keys and the agreed secret move as Base64.
 */
package LocalKeys;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.KeyAgreement;

import org.bouncycastle.util.encoders.Base64;

public class NXTDiffieHellmanKey {

    private KeyPair keyPair = null;

    /**
     * With only a size given, the JDK picks its precomputed 2048-bit group, which is how separate
     * instances end up with matching parameters.
     */
    public NXTDiffieHellmanKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(NXTDiffieHellmanKey.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public String GetPubKey() {
        return Base64.toBase64String(keyPair.getPublic().getEncoded());
    }

    public String GenerateSecret(String otherPubKey) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException {
        // The other side's key must be Base64 of an X.509-encoded DH public key on the same group,
        // or doPhase rejects it with InvalidKeyException.
        PublicKey pubKey = KeyFactory.getInstance("DH").generatePublic(new X509EncodedKeySpec(Base64.decode(otherPubKey)));
        KeyAgreement agreement = KeyAgreement.getInstance("DH");
        agreement.init(keyPair.getPrivate());
        // The true marks this as the last phase, so this is a two-party agreement.
        agreement.doPhase(pubKey, true);
        // The raw agreed value, not hashed. Each side computes it from its own private key and the
        // other's public key, and both get the same Base64 string.
        return Base64.toBase64String(agreement.generateSecret());
    }
}
