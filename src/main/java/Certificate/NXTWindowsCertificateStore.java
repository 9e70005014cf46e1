/*
 * Lists and hands out the certificates and private keys of the current Windows user's personal
 * store ("Windows-MY") by reading the provider's internal entry objects through reflection. The
 * constructor calls InitializeKeyStore, which fills keyStoreEntries. GetCertificateList,
 * GetSelectedCertificate and GetPrivKey all index that one list, so a position in the certificate
 * list is the index the other two expect, as long as no re-initialisation happens in between.
 * Reflection failures are logged and become a null result; building the list also shows them in a
 * dialog.
 */
package Certificate;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class NXTWindowsCertificateStore extends NXTCertificateStore {

    
    /**
     * Entry objects of the provider, in the order the certificate list reports them. Stays null
     * until an initialisation succeeds; a failed or unrecognised re-initialisation leaves the
     * previous list in place.
     */
    private List<Object> keyStoreEntries = null;
    @Override
    public void InitializeKeyStore() {
        Field field;
        
        try {
            KeyStore keyStore = KeyStore.getInstance("Windows-MY");
            // Windows-MY is read from the operating system, so load takes no stream and no
            // password.
            keyStore.load(null, null);
            
            // Reach into the provider's internal entry table through reflection
            Field fld = keyStore.getClass().getDeclaredField("keyStoreSpi");
            fld.setAccessible(true);
            // The KeyStore wrapper keeps its provider implementation in the private keyStoreSpi
            // field, and the entry table hangs off that object.
            KeyStoreSpi keyStoreVeritable = (KeyStoreSpi) fld.get(keyStore);
           
            // The "entries" field is declared on the enclosing class of the SPI's runtime class,
            // so the lookup climbs one level and then reads the field from the SPI instance.
            field = keyStoreVeritable.getClass().getEnclosingClass().
                    getDeclaredField("entries");
            field.setAccessible(true);
            Object entriesObject = field.get(keyStoreVeritable);
            
            // The entry table is a map or a list depending on the JDK version
            if(entriesObject instanceof HashMap){
                // A map is copied into a new list of its values, so the index order follows the
                // map's iteration order at this moment.
                HashMap<Object, Object> entriesMap = (HashMap)field.get(keyStoreVeritable);
                keyStoreEntries = new ArrayList<Object>(entriesMap.values());
            }
            else if(entriesObject instanceof ArrayList){
                // A list is used as the very object the provider holds, not a copy. If the field
                // has any other type, keyStoreEntries is left unchanged.
                keyStoreEntries = (ArrayList)field.get(keyStoreVeritable);
            }
            
        } catch (IOException ex) {
            // Each failure is logged and shown to the user, and keyStoreEntries is not touched.
            // The caller only notices later, through a null or previous list.
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.getMessage());
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.getMessage());
        } catch (CertificateException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.getMessage());
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.getMessage());
        } catch (IllegalAccessException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.getMessage());
        } catch (NoSuchFieldException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.getMessage());
        } catch (SecurityException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.getMessage());
        } catch (KeyStoreException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.getMessage());
        }
    
    }

    /**
     * Initialisation runs once here. Later listing requests through NXTCertificateManager call
     * InitializeKeyStore again on this same object.
     */
    public NXTWindowsCertificateStore() {
        InitializeKeyStore();
    }


    /**
     * Builds one map per entry, in keyStoreEntries order, with the keys subjectName, issuerName,
     * intendedPurpose and expiryDate taken from the first certificate of the entry's chain; no
     * alias key is set. A null result means initialisation failed or a reflection step failed on
     * some entry, and any partial results are then discarded.
     */
    @Override
    public List<Map<String, String>> GetCertificateList() {
        
        // Shows the message and returns null, which the manager turns into an empty string or -1.
        if(keyStoreEntries == null)
        {
            JOptionPane.showMessageDialog(null, "Windows key store initialization failed.");  
            return null;
        }
        
        NXTCertificateInfo certificateInfo = null;
        Field field = null;
        
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = null;
        
        for (Object entry: keyStoreEntries) {
            try {
                // certChain is a private field of the provider's entry class, so it is read
                // reflectively on every entry.
                field = entry.getClass().getDeclaredField("certChain");
                field.setAccessible(true);
                Certificate[] certificates = (Certificate[]) field.get(entry);
                field.setAccessible(true);
                // Only the first certificate of the chain is described; for a chain of three,
                // elements 1 and 2 play no part here.
                certificateInfo = new NXTCertificateInfo(certificates[0]);
                
                map = new HashMap<String, String>();            
                
                map.put("subjectName", certificateInfo.getSubjectName());
                map.put("issuerName", certificateInfo.getIssuerName());
                map.put("intendedPurpose", certificateInfo.getIntendedKeyUsage());
                map.put("expiryDate", certificateInfo.getExpiryDate());  
                
                list.add(map);
            } catch (IllegalArgumentException ex) {
                JOptionPane.showMessageDialog(null, ex.getMessage());
                Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
                // One unreadable entry aborts the whole list rather than skipping just that entry.
                return null;
            } catch (IllegalAccessException ex) {
                JOptionPane.showMessageDialog(null, ex.getMessage());
                Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            } catch (NoSuchFieldException ex) {
                JOptionPane.showMessageDialog(null, ex.getMessage());
                Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            } catch (SecurityException ex) {
                JOptionPane.showMessageDialog(null, ex.getMessage());
                Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            }                
        }
                
        return list;

    }

    /**
     * Returns the full chain of the entry at the given index, the same position as in
     * GetCertificateList. An index outside the list throws IndexOutOfBoundsException, which the
     * catch blocks do not handle, and a null keyStoreEntries throws NullPointerException.
     * Reflection failures are logged and give null.
     */
    @Override
    public NXTCertificate GetSelectedCertificate(int index) {
        try {
            Field field = keyStoreEntries.get(index).getClass().getDeclaredField("certChain");
            field.setAccessible(true);
            Certificate[] certificates = (Certificate[]) field.get(keyStoreEntries.get(index));
            NXTCertificate nxtCert = new NXTCertificate(certificates);
            
            field = keyStoreEntries.get(index).getClass().getDeclaredField("privateKey");
            field.setAccessible(true);
            
            return nxtCert;
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchFieldException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
        
    }

    /**
     * Reads the private key object of the entry at the same index used by GetSelectedCertificate.
     * Reflection failures are logged and give null, while a bad index or a null list throws as it
     * does there.
     */
    @Override
    public PrivateKey GetPrivKey( int index) {
        try {

            Field field = keyStoreEntries.get(index).getClass().getDeclaredField("privateKey");
            field.setAccessible(true);
            PrivateKey pk = (PrivateKey) field.get(keyStoreEntries.get(index));
            return pk;
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchFieldException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    @Override
    public int getIndexFromAlias(String alias) {
       // Alias lookup is not supported here; -10 tells the caller to keep the list index
       return -10;
    }
}
