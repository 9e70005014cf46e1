/*
 * Keeps token driver settings in public static fields and moves them to and from a properties
 * file. loadSettings and saveSettings find that file the same way, resolving configFileName
 * against the parent folder of the location the class was loaded from. The fields are process-wide
 * shared state: callers run loadSettings before reading them, and set them before calling
 * saveSettings. Failures are logged and shown in a dialog rather than thrown.
 */
package Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class DriverInfo {

    /**
     * This is relative to the folder holding the code source, so the leading ".." puts the file
     * one level above that folder.
     */
    public static String configFileName = "../config.properties";
    public static String tokenName = "";
    public static String password = "";
    public static String slot = "";
    public static String pkcsPath = "";
    /**
     * The same keys are used for reading and for writing, which keeps the two methods in step;
     * pkcsPath is stored under the key "configuration".
     */
    private static final String NAME = "name";
    private static final String PASSWORD = "password";
    private static final String SLOT = "slot";
    private static final String PKCS_PATH = "configuration";


    public static void loadSettings() {
        try {
            InputStream input = null;
            File propertyFile;
            String currentDir = DriverInfo.class.getProtectionDomain().
                    getCodeSource().getLocation().getPath();
            // The code source location names the jar or class folder, so its parent is taken. For
            // example, /opt/app/lib/x.jar gives /opt/app/lib, and adding configFileName then gives
            // /opt/app/lib/../config.properties, which is /opt/app/config.properties.
            currentDir = new File(currentDir).getParentFile().getPath();
            // The location path keeps URL escaping, so encoded spaces are turned back into real
            // spaces; other escaped characters are left as they are.
            currentDir = currentDir.replace("%20", " ");
            propertyFile = new File(currentDir + File.separator + configFileName);

            input = new FileInputStream(propertyFile);
            Properties prop = new Properties();
            // load a properties file
            try {
                prop.load(input);
            } finally {
                input.close();
            }
            // get the property value 
            tokenName = prop.getProperty(NAME);
            // getProperty returns null for a key missing from the file, so the matching field,
            // tokenName included, becomes null.
            password = prop.getProperty(PASSWORD);
            slot = prop.getProperty(SLOT);
            pkcsPath = prop.getProperty(PKCS_PATH);

        } catch (FileNotFoundException ex) {
            // On either failure the fields keep their earlier values, and the error is only
            // reported to the user and the log.
            Logger.getLogger(DriverInfo.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, "File not found");
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, "Can not read Config file");
            Logger.getLogger(DriverInfo.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    public static void saveSettings() {
        FileWriter fw = null;
        try {
            File propertyFile;
            String currentDir = DriverInfo.class.getProtectionDomain().
                    getCodeSource().getLocation().getPath();
            currentDir = new File(currentDir).getParentFile().getPath();
            currentDir = currentDir.replace("%20", " ");
            propertyFile = new File(currentDir + File.separator + configFileName);

            // An existing file is deleted and recreated empty; if the delete fails, the FileWriter
            // below still truncates the file when it opens it.
            if (propertyFile.exists()) {
                boolean bDeleted = propertyFile.delete();
                if (bDeleted) {
                    propertyFile.createNewFile();
                }
            }

            fw = new FileWriter(propertyFile);
            // Each setting is written as a key=value line with its backslashes doubled, as
            // Properties reads a backslash as an escape when loadSettings reads the lines back.
            fw.write((NAME + "=" + tokenName).replace("\\", "\\\\") + "\n");
            fw.write((PASSWORD + "=" + password).replace("\\", "\\\\") + "\n");
            fw.write((SLOT + "=" + slot).replace("\\", "\\\\") + "\n");
            fw.write((PKCS_PATH + "=" + pkcsPath).replace("\\", "\\\\") + "\n");
            fw.flush();
            // The finally block closes the writer again; closing a Writer that is already closed
            // has no effect.
            fw.close();

        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null, "Unable to save eToken driver settings" + ex.getMessage());
            ex.printStackTrace();
            Logger.getLogger(DriverInfo.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(DriverInfo.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }
}
