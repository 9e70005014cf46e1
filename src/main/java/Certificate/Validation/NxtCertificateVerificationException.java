/*
 * Checked exception that carries a message and, through the two-argument constructor, the
 * exception that caused it.
 */
package Certificate.Validation;

public class NxtCertificateVerificationException extends Exception {

	private static final long serialVersionUID = 1L;

	public NxtCertificateVerificationException(String message, Throwable cause) {
		super(message, cause);
	}

	public NxtCertificateVerificationException(String message) {
		super(message);
	}

}
