/*
 * Reads display fields from one certificate, casting it to X509Certificate in each method. It
 * returns the common names of subject and issuer, the expiry date as text, and the key usage as a
 * comma-separated list of flag names. isEncryption and isSigning compare that list against an
 * exact string, so a certificate with any extra usage bit answers false to both.
 */
package Certificate;

import java.io.IOException;
import java.io.StringReader;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NXTCertificateInfo {

    private Certificate certificate;
    /**
     * The names follow the order of the X.509 key usage bits, so index i names bit i of the array
     * from getKeyUsage.
     */
    private static final String keyUsageArr[] = {"DIGITALSIGNATURE", "NONREPUDIATION", "KEYENCIPHERMENT",
                                                  "DATAENCIPHERMENT", "KEYAGREEMENT", "KEYCERTSIGN", "CRLSIGN",
                                                  "ENCIPHERONLY", "DECIPHERONLY"};
    public NXTCertificateInfo(Certificate cert) {
        certificate = cert;
    }

    public String getSubjectName() {
        Principal principl = ((X509Certificate) certificate).getSubjectDN();
        Properties prop = new Properties();
        try {
            // The distinguished name is split at each comma into lines and parsed as properties,
            // so "CN=Test, O=Org" gives CN mapped to "Test". Properties drops the leading space
            // before "O". A comma inside a value also splits the name, and a name with no CN gives
            // null.
            prop.load(new StringReader(principl.getName().replaceAll(",", "\n")));
        } catch (IOException ex) {
            Logger.getLogger(NXTCertificateInfo.class.getName()).log(Level.SEVERE, null, ex);
        }
        return (String) prop.get("CN");
    }

    public String getIssuerName() {
        // The issuer comes from getIssuerX500Principal, whose getName returns RFC 2253 form with
        // no spaces after commas; its CN is then found the same way as the subject's.
        Principal principl = ((X509Certificate) certificate).getIssuerX500Principal();
        Properties prop = new Properties();
        try {
            prop.load(new StringReader(principl.getName().replaceAll(",", "\n")));
        } catch (IOException ex) {
            Logger.getLogger(NXTCertificateInfo.class.getName()).log(Level.SEVERE, null, ex);
        }
        return (String) prop.get("CN");
    }

    public String getExpiryDate() {
        // The quoted part is literal and the doubled quote yields one apostrophe. The result is
        // hours and minutes, the words "o'clock on", then the month name, day and year, using
        // 12-hour hours with no AM/PM marker and the default locale and time zone.
        SimpleDateFormat simpledateFormat = new SimpleDateFormat("hh:mm 'o''clock on' MMMM dd yyyy");
        return simpledateFormat.format(((X509Certificate) certificate).getNotAfter());
    }
    
    public String getExpiryDate_noFormat() {
        // This returns the Date.toString form instead of the pattern.
        return ((X509Certificate) certificate).getNotAfter().toString();
    }

    public String getIntendedKeyUsage() {

        boolean[] keyUsage = ((X509Certificate) certificate).getKeyUsage();
        // A null array means the certificate has no key usage extension, which is reported as a
        // fixed marker string.
        if (keyUsage == null) {
            return "INVALID-KEY-USAGE";
        }
        try {
            // Any exception from the helper makes the result an empty string.
            return getIntendedKeyUsage(keyUsage);
        } catch (Exception e) {
        }
        return "";
    }

    private String getIntendedKeyUsage(boolean[] arr) {
        String result = "";

        for (int i = 0; i < keyUsageArr.length; i++) {
            // Exactly nine entries are read, so a shorter array throws; entries past the ninth are
            // ignored.
            if (arr[i]) {
                result += keyUsageArr[i] + " ";
            }
        }
        // Trimming removes the trailing space, and each remaining space becomes a separator. For
        // example, bits 0 and 1 give "DIGITALSIGNATURE, NONREPUDIATION".
        result = result.trim();
        result = result.replace(" ", ", ");
        return result;
    }
    
    public boolean isEncryption() {
        // This is true only when key encipherment is the sole usage bit set.
        return getIntendedKeyUsage().equalsIgnoreCase("KEYENCIPHERMENT");
    }

    public boolean isSigning() {
        // This is true only when exactly the first two usage bits are set and no others.
        return getIntendedKeyUsage().equalsIgnoreCase("DIGITALSIGNATURE, NONREPUDIATION");
    }

}
