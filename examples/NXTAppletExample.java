/*
 * Does the part of the browser's Java plug-in and the page's script for Applet.NXTApplet: it
 * creates the applet, then calls each of its three getters once and prints what one call on each
 * returns. No applet host runs here, so this stands in for it.
 */
import Applet.NXTApplet;
import Certificate.DriverInfo;

public class NXTAppletExample {

    public static void main(String[] args) throws Exception {
        // The page loads the token driver settings before it lists the token's certificates.
        DriverInfo.loadSettings();
        NXTApplet applet = new NXTApplet();
        System.out.println("Certificates: " + applet.GetCertificateManager().GetCertificateList());
        System.out.println("SHA-2 hash: " + applet.GetCryptographyManager().getHashManger().makeSHA2Hash("ppp"));
        System.out.println("Local public key: " + applet.GetLocalKeyManager().getLocalKeyManager().GetPubKey());
    }
}
