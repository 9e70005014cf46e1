/*
 * Encrypts text with an RSA public key given as Base64 and decrypts it with a private key, which
 * may be a token key as the key store hands it back. Cipher text moves as Base64.
 */
package Cryptography;

import Exception.NXTException;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.util.encoders.Base64;

/**
 * The public and private keys are set independently. Encrypt needs only the public one and Decrypt
 * only the private one, so they need not be a pair.
 */
public class NXTCipher {

    /**
     * PKCS#1 v1.5 padding is random, so encrypting the same text twice gives different Base64.
     * With a 2048-bit key, one block holds at most 245 UTF-8 bytes, and doFinal throws for longer
     * text.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private PublicKey pubKey = null;
    private Key privKey = null;

    /**
     * Expects Base64 of an X.509 SubjectPublicKeyInfo encoding. On bad input this throws before
     * the assignment, so the earlier key stays.
     */
    public void SetPubKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key)));
    }

    /**
     * Takes any Key, including a token key; an unsuitable one fails only later, at init in
     * Decrypt.
     */
    public void SetPrivKey(Key key) {
        privKey = key;
    }

    public String Encrypt(String data) throws NXTException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // Checked first, so an unset key gives NXTException rather than a JCE error.
        if (pubKey == null) {
            throw new NXTException("Public key is not set.");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        return Base64.toBase64String(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    public String Decrypt(String data) throws NXTException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        if (privKey == null) {
            throw new NXTException("Private key is not set.");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, privKey);
        // Reverses Encrypt step by step: Base64 decode, RSA, then UTF-8.
        return new String(cipher.doFinal(Base64.decode(data)), StandardCharsets.UTF_8);
    }
}
