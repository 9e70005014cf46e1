package Cryptography;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.util.encoders.Hex;

public class NXTHash {

    /*
     * Gives the SHA-256 digest of the text's UTF-8 bytes as hex.
     */
    public String makeSHA2Hash(String data) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return Hex.toHexString(digest.digest(data.getBytes(StandardCharsets.UTF_8)));
    }
}
