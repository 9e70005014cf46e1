/*
 * Tests the cipher, hash, signature and key-agreement classes, using both token keys and keys made
 * on this machine. Token certificates are found by name through TokenStoreTest.certificate. The
 * certificate manager is opened once per class, while each test gets its own crypto and local-key
 * managers.
 */
package Cryptography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Certificate.DriverInfo;
import Certificate.NXTCertificate;
import Certificate.TokenStoreTest;
import Exception.NXTException;
import LocalKeys.NXTDiffieHellmanKey;
import LocalKeys.NXTLocalKeyPair;
import Manager.NXTCertificateManager;
import Manager.NXTCryptographyManager;
import Manager.NXTLocalKeyManager;

import java.security.Key;

import org.junit.BeforeClass;
import org.junit.Test;

public class CryptographyTest {

    /**
     * Static, so the token is opened once for the whole class.
     */
    private static NXTCertificateManager certificates;
    /**
     * A field, so JUnit's new instance per test gives each test a fresh manager with no keys set.
     */
    private final NXTCryptographyManager crypto = new NXTCryptographyManager();
    private final NXTLocalKeyManager localKeys = new NXTLocalKeyManager();

    @BeforeClass
    public static void openToken() {
        DriverInfo.loadSettings();
        certificates = new NXTCertificateManager();
        // Reads the token's list before any test fetches a certificate by index.
        certificates.GetCertificateList();
    }

    /**
     * Finds the index whose certificate has the named certificate's public key and returns the
     * private key at that index, or null.
     */
    private static Key tokenKey(String name) {
        for (int i = 0; i < 4; i++) {
            if (certificates.GetSelectedCertificate(i).GetPubKey().equals(TokenStoreTest.certificate(certificates, name).GetPubKey())) {
                return certificates.GetPrivKey(i);
            }
        }
        return null;
    }

    @Test
    public void tokenPrivateKeyDecryptsWhatItsCertificateEncrypted() throws Exception {
        NXTCipher cipher = crypto.getCipherManager();
        // The same cipher object holds the certificate's public key and then the token's private
        // key, since the two are set separately.
        cipher.SetPubKey(TokenStoreTest.certificate(certificates, "Encryption Test").GetPubKey());
        String encrypted = cipher.Encrypt("casey");
        cipher.SetPrivKey(tokenKey("Encryption Test"));
        assertEquals("casey", cipher.Decrypt(encrypted));
    }

    @Test
    public void localKeyPairEncryptsAndDecrypts() throws Exception {
        NXTLocalKeyPair pair = localKeys.getLocalKeyManager();
        NXTCipher cipher = crypto.getCipherManager();
        cipher.SetPubKey(pair.GetPubKey());
        cipher.SetPrivKey(pair.GetPrivKey());
        // Non-ASCII text checks the UTF-8 conversion in both directions.
        String encrypted = cipher.Encrypt("grüße");
        // Random padding makes two encryptions of the same text differ.
        assertNotEquals(encrypted, cipher.Encrypt("grüße"));
        assertEquals("grüße", cipher.Decrypt(encrypted));
    }

    @Test
    public void sha2HashOfAText() throws Exception {
        // Compares against a fixed 64-character hex digest.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                crypto.getHashManger().makeSHA2Hash("abc"));
    }

    @Test
    public void tokenSignatureVerifiesOnlyForTheSignedText() throws Exception {
        NXTSignVerification signer = crypto.getSigningManger();
        signer.SetPrivKey(tokenKey("Signing Test"));
        // Signed with the token key before any public key is set, which Sign does not need.
        String signature = signer.Sign("contract");
        signer.SetPubKey(TokenStoreTest.certificate(certificates, "Signing Test").GetPubKey());
        assertTrue(signer.Verify("contract", signature));
        // Changing one character of the text fails verification.
        assertFalse(signer.Verify("contract!", signature));
        signer.SetPubKey(localKeys.getLocalKeyManager().GetPubKey());
        // A public key from a different pair also fails.
        assertFalse(signer.Verify("contract", signature));
    }

    @Test
    public void diffieHellmanPartiesAgreeOnASecret() throws Exception {
        NXTDiffieHellmanKey alice = localKeys.getDHKeyManager();
        NXTDiffieHellmanKey bob = localKeys.getDHKeyManager();
        // Each side derives the same secret from the other's public key.
        assertEquals(alice.GenerateSecret(bob.GetPubKey()), bob.GenerateSecret(alice.GetPubKey()));
        // A third key pair gives a different secret.
        assertNotEquals(alice.GenerateSecret(bob.GetPubKey()), alice.GenerateSecret(localKeys.getDHKeyManager().GetPubKey()));
    }

    /**
     * Each of the four calls must throw NXTException on a fresh object with no key set.
     */
    @Test
    public void keysMustBeSetFirst() throws Exception {
        try {
            crypto.getCipherManager().Encrypt("casey");
            fail();
        } catch (NXTException expected) {
        }
        try {
            crypto.getCipherManager().Decrypt("Y2FzZXk=");
            fail();
        } catch (NXTException expected) {
        }
        try {
            crypto.getSigningManger().Sign("contract");
            fail();
        } catch (NXTException expected) {
        }
        try {
            crypto.getSigningManger().Verify("contract", "Y2FzZXk=");
            fail();
        } catch (NXTException expected) {
        }
    }
}
