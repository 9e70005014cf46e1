/*
 * Wraps a certificate chain taken from a key store and answers questions about its first entry:
 * its public key as Base64, whether it is out of date, and whether a certification path can be
 * built from it. The package-private constructor stores the array as given. Every method except
 * getSelectedCert reads element 0 directly, so those methods need a non-empty chain. Errors from
 * date parsing or path building are logged and turned into a boolean answer.
 */
package Certificate;

import Certificate.Validation.NxtCertificateVerificationException;
import Certificate.Validation.NxtCertificateVerifier;
import Certificate.Validation.NxtDateVerifier;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.util.encoders.Base64;

public class NXTCertificate {

    /**
     * The chain is in key store order, and index 0 is the certificate every check acts on.
     */
    private Certificate[] certificateChain;

    NXTCertificate(Certificate[] cert) {
        certificateChain = cert;
    }

    public String GetPubKey() {
        PublicKey pubKey = certificateChain[0].getPublicKey();
        // getEncoded gives the key in its standard encoded form, which is then turned into Base64
        // text.
        return Base64.toBase64String(pubKey.getEncoded());
    }

    public Certificate getSelectedCert()
    {
        Certificate cert = null;
        
        // A null or empty chain yields null instead of an exception.
        if(null != certificateChain && certificateChain.length > 0)
            cert = certificateChain[0];
        
        return cert;
    }
    
    public boolean isCertificateExpired() {
        try {
            NXTCertificateInfo certInfo = new NXTCertificateInfo(certificateChain[0]);
            // The formatted expiry text goes to NxtDateVerifier. Any result other than -2 is
            // decided by comparing it with -1, while -2 falls back to the certificate's own
            // validity check.
            NxtDateVerifier verifyDate = new NxtDateVerifier(certInfo.getExpiryDate());
            if (verifyDate.Verify() != -2) {
                if (verifyDate.Verify() == -1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                try {
                    ((X509Certificate) certificateChain[0]).checkValidity();
                    return false;
                } catch (CertificateExpiredException ex) {
                    Logger.getLogger(NXTCertificate.class.getName()).log(Level.SEVERE, null, ex);
                    return true;
                }  catch (CertificateNotYetValidException ex) {
                    Logger.getLogger(NXTCertificate.class.getName()).log(Level.SEVERE, null, ex);
                    return true;
                }
            }
        } catch (ParseException ex) {
            Logger.getLogger(NXTCertificate.class.getName()).log(Level.SEVERE, null, ex);
            // If the date text cannot be parsed, the certificate is treated as expired.
            return true;
        }

    }

    public boolean isValidCertificateChain() {
        try {
            // Every chain entry, including the first, goes into the set handed to the verifier
            // along with the first certificate; each entry must be an X509Certificate or the cast
            // throws.
            Set set = new HashSet();
            for (Certificate cert : certificateChain) {
                set.add((X509Certificate) cert);
            }
            PKIXCertPathBuilderResult result = NxtCertificateVerifier.verifyCertificate((X509Certificate) certificateChain[0], set);
            // Any non-null builder result counts as a valid chain; a verification exception is
            // logged and gives false.
            if (result != null) {
                return true;
            }
        } catch (NxtCertificateVerificationException ex) {
            Logger.getLogger(NXTCertificate.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
}
