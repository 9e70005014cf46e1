/*
 * Tests the certificate manager and the Linux store against a token with four certificates that
 * the tests find by common name: one for encryption, one for signing, one expired, and one issued
 * by Test CA. The list is read once and shared by all tests. Tests that open the picker start a
 * DialogDriver before the blocking call.
 */
package Certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Cryptography.NXTCipher;
import Manager.NXTCertificateManager;
import Manager.NXTCryptographyManager;

import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * Runs against the stand-in token that stubs/softhsm-token.sh makes.
 */
public class TokenStoreTest {

    private static NXTCertificateManager manager;
    /**
     * Each element is one certificate record, split from the manager's single string on the "_N_"
     * separator.
     */
    private static List<String> records;

    @BeforeClass
    public static void openToken() {
        DriverInfo.loadSettings();
        manager = new NXTCertificateManager();
        records = Arrays.asList(manager.GetCertificateList().split("_N_"));
    }

    /*
     * The token's certificate whose subject has this common name, found through the manager.
     */
    public static NXTCertificate certificate(NXTCertificateManager manager, String name) {
        // The bound is the token's certificate count; the manager hands certificates out by index.
        for (int i = 0; i < 4; i++) {
            NXTCertificate cert = manager.GetSelectedCertificate(i);
            if (name.equals(new NXTCertificateInfo(cert.getSelectedCert()).getSubjectName())) {
                return cert;
            }
        }
        // fail throws, so the return below is there only to satisfy the compiler.
        fail("no certificate " + name);
        return null;
    }

    private static String subject(NXTCertificate cert) {
        return new NXTCertificateInfo(cert.getSelectedCert()).getSubjectName();
    }

    @Test
    public void listHasOneRecordPerCertificate() {
        assertEquals(4, records.size());
        NXTCertificateInfo chained = new NXTCertificateInfo(certificate(manager, "Chained Test").getSelectedCert());
        // Field order is subject, issuer, unformatted expiry, then key usages joined by ", ", with
        // "_,_" between fields.
        assertTrue(records.contains("Chained Test_,_Test CA_,_" + chained.getExpiryDate_noFormat()
                + "_,_DIGITALSIGNATURE, KEYENCIPHERMENT"));
        for (String record : records) {
            assertEquals(record, 4, record.split("_,_").length);
        }
    }

    @Test
    public void pickerReturnsTheIndexOfTheChosenRow() throws Exception {
        // Covers the first and the last row.
        for (int row : new int[] {0, 3}) {
            DialogDriver driver = new DialogDriver("OK", row);
            // Blocks until the driver presses OK with the given row selected.
            int index = manager.DisplayCertificate();
            driver.join(5000);

            NXTCertificate cert = manager.GetSelectedCertificate(index);
            // The returned index has to fetch the same certificate the chosen row shows.
            assertEquals(records.get(row).split("_,_")[0], subject(cert));
            NXTCipher cipher = new NXTCryptographyManager().getCipherManager();
            cipher.SetPubKey(cert.GetPubKey());
            cipher.SetPrivKey(manager.GetPrivKey(index));
            // The round trip only works if the private key at that index pairs with the
            // certificate's public key.
            assertEquals("casey", cipher.Decrypt(cipher.Encrypt("casey")));
        }
        // One past the last index gives nulls rather than an exception.
        assertNull(manager.GetSelectedCertificate(records.size()).getSelectedCert());
        assertNull(manager.GetPrivKey(records.size()));
    }

    @Test
    public void storeWithoutItsSettingsOrFileListsNothing() throws Exception {
        String home = System.getProperty("user.home");
        try {
            // Three cases in turn: no password, no library path, no home folder. Each expects a
            // null list and answers one dialog.
            DriverInfo.password = null;
            assertNull(listOfNewStore());
            DriverInfo.loadSettings();
            DriverInfo.pkcsPath = null;
            assertNull(listOfNewStore());
            DriverInfo.loadSettings();
            System.setProperty("user.home", home + "/missing-folder");
            assertNull(listOfNewStore());
        } finally {
            // Puts back the home folder and settings, then re-reads the list through the shared
            // manager with them.
            System.setProperty("user.home", home);
            DriverInfo.loadSettings();
            manager.GetCertificateList();
        }
    }

    private static List<Map<String, String>> listOfNewStore() throws Exception {
        DialogDriver driver = new DialogDriver("OK", -1);
        // A new store each call, so each case reads the settings as changed just before.
        List<Map<String, String>> list = new NXTLinuxCertificateStore().GetCertificateList();
        driver.join(5000);
        return list;
    }

    @Test
    public void pickerGivesMinusOneWhenNothingIsChosen() throws Exception {
        // Cancel gives -1 even with a row selected.
        DialogDriver driver = new DialogDriver("Cancel", 1);
        assertEquals(-1, manager.DisplayCertificate());
        driver.join(5000);

        // OK with no row selected also gives -1.
        driver = new DialogDriver("OK", -1);
        assertEquals(-1, manager.DisplayCertificate());
        driver.join(5000);
    }

    @Test
    public void certificateFacts() {
        NXTCertificate cert = certificate(manager, "Encryption Test");
        // GetPubKey is Base64 of the key's X.509 encoding, the form NXTCipher.SetPubKey accepts.
        assertEquals(Base64.toBase64String(cert.getSelectedCert().getPublicKey().getEncoded()), cert.GetPubKey());
        NXTCertificateInfo encryption = new NXTCertificateInfo(cert.getSelectedCert());
        // The encryption and signing certificates each carry only their own usage.
        assertTrue(encryption.isEncryption());
        assertFalse(encryption.isSigning());
        NXTCertificateInfo signing = new NXTCertificateInfo(certificate(manager, "Signing Test").getSelectedCert());
        assertTrue(signing.isSigning());
        assertFalse(signing.isEncryption());
        assertEquals("Test CA", new NXTCertificateInfo(certificate(manager, "Chained Test").getSelectedCert()).getIssuerName());
    }

    @Test
    public void expiry() {
        assertTrue(certificate(manager, "Expired Test").isCertificateExpired());
        assertFalse(certificate(manager, "Encryption Test").isCertificateExpired());
    }

    @Test
    public void chainNeedsTheIssuer() {
        NXTCertificate chained = certificate(manager, "Chained Test");
        assertTrue(chained.isValidCertificateChain());
        // A one-element array has no issuer certificate, so the chain cannot be validated.
        assertFalse(new NXTCertificate(new Certificate[] {chained.getSelectedCert()}).isValidCertificateChain());
    }
}
