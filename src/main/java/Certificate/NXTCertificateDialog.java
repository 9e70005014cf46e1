/*
 * The certificate picker: a panel holding a table of certificates, one row of {number, subject,
 * issuer, intended purpose, expiry} each, shown in a modal dialog with OK and Cancel.
 */
package Certificate;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class NXTCertificateDialog extends JPanel {

    public DataTable dataTable = new DataTable();

    public NXTCertificateDialog() {
        super(new BorderLayout());
        add(new JScrollPane(dataTable), BorderLayout.CENTER);
    }

    /*
     * Shows the panel in a modal dialog and returns the selected row, or -1 when the dialog is
     * cancelled or closed, or OK is pressed with no row selected.
     */
    public int showDB(NXTCertificateDialog panel) {
        int option = JOptionPane.showConfirmDialog(null, panel, "Select Certificate",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (option != JOptionPane.OK_OPTION) {
            return -1;
        }
        return panel.dataTable.getSelectedRow();
    }

    public static class DataTable extends JTable {

        private static final String[] COLUMNS = {"No.", "Issued To", "Issued By", "Intended Purpose", "Expiration Date"};

        public DataTable() {
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setDefaultEditor(Object.class, null);
        }

        public void setData(List<String[]> data) {
            setModel(new DefaultTableModel(data.toArray(new Object[0][]), COLUMNS));
        }
    }
}
