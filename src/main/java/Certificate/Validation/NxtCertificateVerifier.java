/*
 * Takes a target certificate and a pool of others, splits the pool by whether each certificate
 * verifies with its own key, and hands both sets to the JDK's PKIX path builder. It returns the
 * built path. Any failure, whether in the split, the parameters or the build, comes back as
 * NxtCertificateVerificationException naming the target's subject.
 */
package Certificate.Validation;

import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

/*
 * Builds a PKIX certification path for a certificate: the self-signed certificates of the given
 * set are the trust anchors and the others are intermediate certificates. Revocation is not
 * checked.
 */
public class NxtCertificateVerifier {

    public static PKIXCertPathBuilderResult verifyCertificate(X509Certificate cert, Set<X509Certificate> additionalCerts)
            throws NxtCertificateVerificationException {
        try {
            Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
            Set<X509Certificate> intermediateCerts = new HashSet<X509Certificate>();
            // Each pool certificate goes to exactly one side, so a self-signed certificate is only
            // ever an anchor, never a link in the middle.
            for (X509Certificate additionalCert : additionalCerts) {
                if (isSelfSigned(additionalCert)) {
                    trustAnchors.add(new TrustAnchor(additionalCert, null));
                } else {
                    intermediateCerts.add(additionalCert);
                }
            }
            // The builder finds even the target through the cert stores, since the selector only
            // names it, so the target has to be in the collection.
            intermediateCerts.add(cert);

            X509CertSelector selector = new X509CertSelector();
            selector.setCertificate(cert);
            // With no self-signed certificate in the pool the anchor set is empty, this
            // constructor throws, and the catch below reports it.
            PKIXBuilderParameters params = new PKIXBuilderParameters(trustAnchors, selector);
            params.setRevocationEnabled(false);
            params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(intermediateCerts)));

            // Fails when no chain leads from the target to an anchor, for example when an
            // intermediate issuer is absent from the pool.
            return (PKIXCertPathBuilderResult) CertPathBuilder.getInstance("PKIX").build(params);
        } catch (Exception ex) {
            throw new NxtCertificateVerificationException("Error building certification path: "
                    + cert.getSubjectX500Principal(), ex);
        }
    }

    private static boolean isSelfSigned(X509Certificate cert) {
        try {
            // Throws on a signature mismatch. Any exception, including an unsupported algorithm,
            // counts as not self-signed.
            cert.verify(cert.getPublicKey());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
