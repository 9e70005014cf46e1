/*
 * Lets code under test open real modal Swing dialogs and still run unattended. The test builds a
 * driver just before the blocking call, then joins it and reads what it recorded.
 */
package Certificate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/*
 * Answers the modal dialogs that the code under test opens, from a thread of its own: for each
 * row given it waits for a dialog, selects that row of its table (none when the row is -1),
 * records the dialog's message and presses the named button.
 */
public class DialogDriver extends Thread {

    /**
     * Written on the driver thread and read by the test after join, one entry per answered dialog
     * in order.
     */
    public final List<Object> messages = new ArrayList<Object>();
    private final String button;
    /**
     * One dialog is answered per entry; -1 leaves the table with no selection.
     */
    private final int[] rows;

    public DialogDriver(String button, int... rows) {
        this.button = button;
        this.rows = rows;
        // As a daemon, a driver still waiting for a dialog that never opens cannot keep the JVM
        // alive.
        setDaemon(true);
        // Starting here means it is already polling when the caller's next line opens the dialog.
        start();
    }

    @Override
    public void run() {
        try {
            for (final int row : rows) {
                final JDialog dialog = waitForDialog();
                // Swing components are touched on the event thread, and invokeAndWait makes the
                // click complete before the loop goes on.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        JTable table = find(dialog, JTable.class, null);
                        if (table != null && row >= 0) {
                            table.setRowSelectionInterval(row, row);
                        }
                        messages.add(find(dialog, JOptionPane.class, null).getMessage());
                        find(dialog, JButton.class, button).doClick();
                    }
                });
                // Waits for the dialog to close; otherwise the next entry would find and answer
                // the same dialog again.
                while (dialog.isShowing()) {
                    Thread.sleep(50);
                }
            }
        } catch (Exception ex) {
            // This ends only the driver thread. The test notices through too few messages or a
            // wrong result.
            throw new RuntimeException(ex);
        }
    }

    private static JDialog waitForDialog() throws InterruptedException {
        while (true) {
            for (Window window : Window.getWindows()) {
                // Returns the first showing dialog in getWindows order and polls every 50 ms until
                // one appears.
                if (window instanceof JDialog && window.isShowing()) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
    }

    /**
     * Depth-first search that returns the first match, or null.
     */
    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component component : container.getComponents()) {
            // Text is passed only when looking for buttons, which is why the cast to JButton
            // holds.
            if (type.isInstance(component) && (text == null || text.equals(((JButton) component).getText()))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
