/*
 * Exposes the platform certificate store to callers through privileged actions, so the store code
 * runs with this class's permissions rather than the caller's. GetCertificateList and
 * DisplayCertificate create the store on first use, as the Windows or Unix implementation, and
 * re-initialise it on later calls. GetSelectedCertificate and GetPrivKey only work after one of
 * them has created it, and they take the index that DisplayCertificate returns.
 */
package Manager;

import Certificate.NXTCertificate;
import Certificate.NXTCertificateDialog;
import Certificate.NXTCertificateStore;
import Certificate.NXTLinuxCertificateStore;
import Certificate.NXTUtils;
import Certificate.NXTWindowsCertificateStore;

import java.security.AccessController;
import java.security.Key;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NXTCertificateManager {

    /**
     * Created lazily by the first listing call and reused afterwards; null until then.
     */
    private NXTCertificateStore certificateStore = null;

    /*
     * Gets certificate list from key store available in the system.
     */
    public String GetCertificateList() {
        // Encodes the list as one string. Each certificate becomes subject, issuer, expiry and
        // purpose joined by "_,_" and followed by "_N_", so two certificates give
        // "S1_,_I1_,_E1_,_P1_N_S2_,_I2_,_E2_,_P2_N_". A missing value is written as the text null.
        return (String) java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {

            @Override
            public Object run() {
            	
                // On a system that is neither Windows nor Unix the store stays null, and the
                // listing call below throws NullPointerException.
                if (certificateStore == null) {
                    if (NXTUtils.OperatingSystem.isWindows()) {
                        certificateStore = new NXTWindowsCertificateStore();
                    } else if (NXTUtils.OperatingSystem.isUnix()) {
                        certificateStore = new NXTLinuxCertificateStore();
                    }
                } else {
                	// Reloading the existing store makes later index lookups refer to the freshly
                	// read entries.
                	certificateStore.InitializeKeyStore();
                }
                
                List<Map<String, String>> list = certificateStore.GetCertificateList();
                
                String certificateList = "";
                // A failed listing and an empty store both produce the empty string.
                if (list == null) {
                    return certificateList;
                }
                for (Iterator<Map<String, String>> it = list.iterator(); it.hasNext();) {
                    Map<String, String> posMap = it.next();
                    
                    certificateList += posMap.get("subjectName") + "_,_";
                    certificateList += posMap.get("issuerName") + "_,_";
                    certificateList += posMap.get("expiryDate") + "_,_";
                    certificateList += posMap.get("intendedPurpose");

                    certificateList += "_N_";
                }

                return certificateList;
            }
        });
    }

    public int DisplayCertificate() {
        // Shows the certificates in a selection dialog and returns the chosen position, or -1 when
        // nothing was chosen or the list could not be built.
        return (Integer) java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {

            @Override
            public Object run() {
            	
                if (certificateStore == null) {
                    if (NXTUtils.OperatingSystem.isWindows()) {
                        certificateStore = new NXTWindowsCertificateStore();
                    } else if (NXTUtils.OperatingSystem.isUnix()) {
                        certificateStore = new NXTLinuxCertificateStore();
                    }
                } else {
                	certificateStore.InitializeKeyStore();
                }
                
                List<String[]> data = new ArrayList<String[]>();

                // Row numbers shown in the first column start at 1, while the index returned by
                // the dialog is used as a zero-based position in list.
                int index = 1;
                
                List<Map<String, String>> list = certificateStore.GetCertificateList();
                if (list == null) {
                    return -1;
                }
                for (Iterator<Map<String, String>> it = list.iterator(); it.hasNext();) {
                    Map<String, String> posMap = it.next();
                     
                    // Column order here is subject, issuer, purpose, expiry, which differs from
                    // the order in the string from GetCertificateList.
                    String[] arr = {Integer.toString(index),
                        posMap.get("subjectName"),
                        posMap.get("issuerName"),                     
                        posMap.get("intendedPurpose"),
                        posMap.get("expiryDate")};

                    data.add(arr);
                    index++;
                }
                
                NXTCertificateDialog newContentPane = new NXTCertificateDialog();
                newContentPane.dataTable.setData(data);

                index =  newContentPane.showDB(newContentPane);
                
                // -1 means no certificate was selected
                if(index != -1){
                	// The Windows store's maps have no alias key, so alias is null there and its
                	// getIndexFromAlias returns -10, which keeps the list position as the result.
                	// Any other value from getIndexFromAlias replaces the list position.
                	Map<String, String> posMap = list.get(index);
                	String alias = posMap.get("alias");
                	
                	int retIndex = certificateStore.getIndexFromAlias(alias);
                	if(retIndex != -10)
                		index = retIndex;
                }               
                return index;
            }
        });
    }

    /**
     * Returns null when no listing call has created the store yet; otherwise the store resolves
     * the index.
     */
    public NXTCertificate GetSelectedCertificate(final int index) {
        return (NXTCertificate) AccessController.doPrivileged(new PrivilegedAction() {

            @Override
            public Object run() {
                if (certificateStore != null) {
                    return certificateStore.GetSelectedCertificate(index);
                }
                return null;
            }
        });

    }

    /**
     * Same precondition as GetSelectedCertificate. The index must come from the current listing,
     * since a re-initialisation in between rebuilds the entry list.
     */
    public Key GetPrivKey(final int index) {
        return (Key) AccessController.doPrivileged(new PrivilegedAction() {

            @Override
            public Object run() {
                if (certificateStore != null) {
                    return certificateStore.GetPrivKey(index);
                }
                return null;
            }
        });
    }
}
