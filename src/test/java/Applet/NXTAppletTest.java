/*
 * Calls each of the applet's three getters after loading driver settings, and expects four
 * certificate records, a 64-character hex SHA-256 digest and a Base64 DER public key.
 */
package Applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Certificate.DriverInfo;

import org.junit.Test;

public class NXTAppletTest {

    @Test
    public void gettersServeThePage() throws Exception {
        DriverInfo.loadSettings();
        NXTApplet applet = new NXTApplet();
        assertEquals(4, applet.GetCertificateManager().GetCertificateList().split("_N_").length);
        assertEquals(64, applet.GetCryptographyManager().getHashManger().makeSHA2Hash("ppp").length());
        // Base64 of a DER sequence whose length takes two bytes, as a 2048-bit key's does, begins
        // with these three characters.
        assertTrue(applet.GetLocalKeyManager().getLocalKeyManager().GetPubKey().startsWith("MII"));
    }
}
