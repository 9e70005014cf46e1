/*
 * Opens a PKCS#11 token through the SunPKCS11 provider and exposes its entries by index for the
 * abstract store contract. The constructor runs InitializeKeyStore. That copies DriverInfo's
 * settings into the static fields, writes a provider configuration file to the user's home folder,
 * replaces any provider this instance added earlier, and loads the key store with the stored
 * password. Indexes are positions in the key store's alias enumeration, the order that
 * getIndexFromAlias and getAlias both count. Failures are logged and become null results.
 */
package Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.JOptionPane;

public class NXTLinuxCertificateStore extends NXTCertificateStore {
    
    /**
     * This stays null when initialization fails; GetCertificateList checks for that and shows a
     * dialog.
     */
    private KeyStore keyStore = null;
    private Enumeration<String> keyStoreEntries = null;
    //These properties will be loaded from client configuration file.
    public static String password = "TOKEN_PASSWORD_PLACEHOLDER";
    /**
     * These are only defaults: createTokenConfiguration replaces all four with DriverInfo values,
     * which are null for any key loadSettings did not find.
     */
    public static String name = "name=TrustKey";
    public static String slot = "slot=1";
    public static String configuration = "library=/usr/lib/WatchData/TRUSTKEY/lib/libwdpkcs_TRUSTKEY.so";
    /**
     * This is the provider registered by the last initialization, kept so that a repeat
     * initialization can remove it first.
     */
    Provider pkcs11Provider;
    
    private File createTokenConfiguration(){
        // The values come from DriverInfo, so loadSettings must run before this for the token's
        // configured values to be used.
        password = DriverInfo.password;
        name = DriverInfo.tokenName;
        slot = DriverInfo.slot;
        configuration = DriverInfo.pkcsPath;
        if (name == null || configuration == null || password == null) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE,"Token name, library path or password is not set.");
            return null;
        }
        
        Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.INFO,"Creating Token Configuration File.");
        Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.INFO,"Configuration Path : "+configuration);
        
        File file = null;
        // The path in the user's home folder is always the same, so each call deletes and rewrites
        // the same file.
        file = new File(System.getProperty("user.home") + File.separator + "pkcs11.cfg");
        try {
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.INFO,"File Created : "+file.getAbsolutePath());
            // The file receives the name value, a carriage return, the configuration value, then
            // the slot value when it is set, each on its own line.
            try (FileOutputStream fout = new FileOutputStream(file)) {
                fout.write(name.getBytes());
                fout.write('\r');
                fout.write(configuration.getBytes());
                if (slot != null) {
                    fout.write('\r');
                    fout.write(slot.getBytes());
                }
            }
        } catch (IOException e) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE,"IO Exception during File Creation : "+configuration);
            e.printStackTrace();
            // When writing fails, null is returned instead of the file, as it is for missing settings.
            return null;
        }
        Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.INFO,"TOKEN CONFIG : "+ name+" "+slot+configuration);
        return file;
    }

    private KeyStore initializeCardKeyStore() {
        File pkcs11ConfigFile = createTokenConfiguration();
        if (pkcs11ConfigFile == null) {
            return null;
        }

        KeyStore smartCardKeyStore = null;
        System.out.println("Initializing Key Store for token");
        System.out.println("EToken File Path" +pkcs11ConfigFile.getAbsolutePath());
        FileInputStream fsStream = null;
        try {
            // A failure to open the file is only logged here.
            fsStream = new FileInputStream(pkcs11ConfigFile);
        } catch (FileNotFoundException e) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE,"File Not Found Exception "+pkcs11ConfigFile.getAbsolutePath());
            e.printStackTrace();
        }
        // The stream opened above is closed when this block ends.
        try (FileInputStream configStream = fsStream) {
            // A provider from an earlier call is removed from Security and cleared before the new
            // one is made, because addProvider does nothing when a provider with the same name is
            // already installed.
            if(null != pkcs11Provider)
            {
                Security.removeProvider(pkcs11Provider.getName());
                pkcs11Provider.clear();
                pkcs11Provider = null;
            }
            // The JDK's installed SunPKCS11 provider is configured with the file written above;
            // any exception from it or from registration makes this method return null.
            pkcs11Provider = Security.getProvider("SunPKCS11").configure(pkcs11ConfigFile.getAbsolutePath());
            System.out.println("EToken Provider Created");
            Security.addProvider(pkcs11Provider);
        } catch (Exception e) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE,"Exception in creating Token Provider.");
            e.printStackTrace();
            return null;
        }

        System.out.println("EToken  Provider Added");

        CallbackHandler cbh = new CallbackHandler() {
            public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
            }
        };
        System.out.println("Handler Added");

        // The token PIN comes from the password field copied from DriverInfo, and the builder uses
        // it when getKeyStore is called.
        KeyStore.ProtectionParameter pp = new KeyStore.PasswordProtection(password.toCharArray());
        KeyStore.Builder ksBuilder = KeyStore.Builder.newInstance("PKCS11", pkcs11Provider, pp);
        try {
            smartCardKeyStore = ksBuilder.getKeyStore();
        } catch (KeyStoreException e) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE,"Can not get card Key Store");
            e.printStackTrace();
            return null;
        }

        System.out.println("EToken  KeyStore created");

        try {
            // The store is loaded with a null stream, as PKCS11 key stores are; the login
            // credential was already supplied through the builder.
            smartCardKeyStore.load(null, "".toCharArray());
        } catch (NoSuchAlgorithmException e) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE,"Algorithm Not Found at load Key Store");
            e.printStackTrace();
            return null;
        } catch (CertificateException e) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE,"Certificate Exception at load Key Store");
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE,"IO Exception at load Key Store");
            e.printStackTrace();
            return null;
        }

        try {
            // size is only printed, so a failure here is logged and the store is still returned.
            System.out.println("EToken KeyStore loaded with " + smartCardKeyStore.size() + " entries.");
        } catch (KeyStoreException e) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE,"kEYSTORE Exception at load Key Store");
            e.printStackTrace();
        }
        return smartCardKeyStore;
    }

    //Public KeyStore Interface Methods

    public void InitializeKeyStore() {
        try {            
            // A failed step returns null, which simply leaves keyStore null; only a
            // SecurityException is shown to the user.
            keyStore = initializeCardKeyStore();
        } catch (SecurityException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.getMessage());
        }
    }

    public NXTLinuxCertificateStore() {
        // Building the object opens the token at once, so DriverInfo settings must already be
        // loaded.
        InitializeKeyStore();
    }

    public List<Map<String, String>> GetCertificateList() {
        try {
            if (keyStore == null) {
                JOptionPane.showMessageDialog(null, "Linux key store initialization failed.");
                return null;
            }
            
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            
            Enumeration<String> aliasEnum = keyStore.aliases();
            while (aliasEnum.hasMoreElements()) {
                try {
                    String alias = aliasEnum.nextElement();
                    // Aliases without a chain are skipped, so a position in the returned list can
                    // differ from the enumeration index used by GetSelectedCertificate and
                    // GetPrivKey. Each map therefore carries its alias for lookup through
                    // getIndexFromAlias.
                    Certificate certificates[] = keyStore.getCertificateChain(alias);   
                    if(null != certificates && certificates.length > 0)
                    {
                        NXTCertificateInfo certificateInfo = new NXTCertificateInfo(certificates[0]);
                        Map<String, String> map = new HashMap<String, String>();
                        
                        map.put("subjectName", certificateInfo.getSubjectName());
                        map.put("issuerName", certificateInfo.getIssuerName());
                        map.put("intendedPurpose", certificateInfo.getIntendedKeyUsage());
                        // The expiry uses the Date.toString form, not the formatted text.
                        map.put("expiryDate", certificateInfo.getExpiryDate_noFormat());
                        map.put("alias", alias);

                        list.add(map);
                    }
                } catch (IllegalArgumentException ex) {
                    // A failure on any single entry discards the whole list and returns null.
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
        } catch (KeyStoreException ex) {
            // A failure listing the aliases also ends in null.
            Logger.getLogger(NXTLinuxCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    public int getIndexFromAlias(String alias)
    {
        // Positions count from 0 in enumeration order. If no alias matches, the result equals the
        // number of aliases, one past the last index, e.g. 3 for a store holding three aliases. On
        // an exception, the count reached so far is returned.
        int count = 0;
        try {
            Enumeration<String> aliasEnum = keyStore.aliases();
            
            String currentAlias = "";
            
            while (aliasEnum.hasMoreElements()) {
                currentAlias = aliasEnum.nextElement();
                if(currentAlias.equals(alias))
                {
                    return count;
                }
                count++;
            }
        } catch (KeyStoreException ex) {
            Logger.getLogger(NXTLinuxCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return count;
    }

    private String getAlias(int index) {
        try {
            int localIndex = index + 1; //Counting starts at 1, so the 0-based index is shifted by one.
            Enumeration<String> aliasEnum = keyStore.aliases();

            // With index 1, localIndex is 2 and the second alias is returned. An index past the
            // end, or below 0, returns an empty alias, which names no entry.
            int count = 1;
            String alias = "";
            while (aliasEnum.hasMoreElements()) {
                alias = aliasEnum.nextElement();
                if (localIndex == count) {
                    return alias;
                }
                count++;
            }
            
            return "";
        } catch (KeyStoreException ex) {
            Logger.getLogger(NXTLinuxCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        }
    }

    public NXTCertificate GetSelectedCertificate(int index) {
        try {
            String alias = getAlias(index);
            System.out.println("Alias for index : " + index);
            // getCertificateChain returns null for an unknown alias, and that null is wrapped as
            // it is.
            Certificate certificates[] = keyStore.getCertificateChain(alias);
            NXTCertificate nxtCert = new NXTCertificate(certificates);
            return nxtCert;
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
        } catch (KeyStoreException ex) {
            Logger.getLogger(NXTLinuxCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public PrivateKey GetPrivKey(int index) {
        try {
            String alias = getAlias(index);
            // The key is requested with the same password used for the store login, and the result
            // is cast to PrivateKey.
            PrivateKey pk = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
            return pk;
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger(NXTWindowsCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
        } catch (KeyStoreException ex) {
            Logger.getLogger(NXTLinuxCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(NXTLinuxCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnrecoverableKeyException ex) {
            Logger.getLogger(NXTLinuxCertificateStore.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Each caught failure is logged and gives null.
        return null;
    }
}
