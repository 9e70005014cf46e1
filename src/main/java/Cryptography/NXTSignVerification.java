/*
 * Signs text with a private key (SHA256withRSA, signature as Base64) and verifies a signature
 * with an RSA public key given as Base64.
 */
package Cryptography;

import Exception.NXTException;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.util.encoders.Base64;

public class NXTSignVerification {

    /**
     * Unlike the cipher's padding, PKCS#1 v1.5 signing is deterministic: the same key and text
     * always give the same signature.
     */
    private static final String ALGORITHM = "SHA256withRSA";
    private PublicKey pubKey = null;
    private Key privKey = null;

    /**
     * Uses the same Base64 X.509 form as NXTCipher.SetPubKey, so a certificate's GetPubKey output
     * fits either class.
     */
    public void SetPubKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key)));
    }

    /**
     * Kept as a plain Key. The cast at signing time means a key that is not a PrivateKey fails in
     * Sign, not here.
     */
    public void SetPrivKey(Key key) {
        privKey = key;
    }

    public String Sign(String data) throws NXTException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        // Checked before any JCE call, so an unset key gives NXTException.
        if (privKey == null) {
            throw new NXTException("Private key is not set.");
        }
        Signature signature = Signature.getInstance(ALGORITHM);
        signature.initSign((PrivateKey) privKey);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.toBase64String(signature.sign());
    }

    public boolean Verify(String data, String sign) throws NXTException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        if (pubKey == null) {
            throw new NXTException("Public key is not set.");
        }
        Signature signature = Signature.getInstance(ALGORITHM);
        signature.initVerify(pubKey);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        // Returns false when the text has changed or the public key does not match the signer's
        // key.
        return signature.verify(Base64.decode(sign));
    }
}
