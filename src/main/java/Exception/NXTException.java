/*
 * Checked exception, thrown by the shown crypto classes when a required key is unset.
 */
package Exception;

public class NXTException extends Exception {

    private static final long serialVersionUID = 1L;

    public NXTException(String message) {
        super(message);
    }
}
