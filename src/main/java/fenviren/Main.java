/*
 * Runs a public/private key round trip three times. It loads driver settings and creates one
 * shared certificate manager, then each round prints a SHA-2 hash of a fixed string and gets a
 * certificate from a selection index. It encrypts a fixed string with that certificate's public
 * key, then decrypts it with the private key fetched for the same index.
 */
package fenviren;

import Certificate.DriverInfo;
import Certificate.NXTCertificate;

import Cryptography.NXTCipher;
import Cryptography.NXTHash;

import Exception.NXTException;

import Manager.NXTCertificateManager;
import Manager.NXTCryptographyManager;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Main {

    /**
     * Stays null until main assigns it, so call() only works after main has created the manager.
     */
    static NXTCertificateManager mgr = null;

    public static void main(String[] args) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NXTException {

        DriverInfo.loadSettings();
        mgr = new NXTCertificateManager();
        call();
        call();
        call();
        

    }

    public static void call() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NXTException {
        NXTHash h = new NXTHash();
        System.out.println(h.makeSHA2Hash("ppp"));

        // The same returned index selects both the certificate here and the private key below,
        // pairing the two keys.
        int certificateIndex = mgr.DisplayCertificate();
        System.out.println(certificateIndex);
        NXTCertificate cert = mgr.GetSelectedCertificate(certificateIndex);
        System.out.println(cert.GetPubKey());

        String pubKey = cert.GetPubKey();

        NXTCryptographyManager cryptMgr = new NXTCryptographyManager();
        NXTCipher cipher = cryptMgr.getCipherManager();
        cipher.SetPubKey(pubKey);
        String encStr = cipher.Encrypt("casey");
        System.out.println("Encrypted data: " + encStr);

        Key privKeyInfo = mgr.GetPrivKey(certificateIndex);

        // The same cipher object now holds both keys, so decryption reuses the instance that did
        // the encryption.
        cipher.SetPrivKey(privKeyInfo);
        System.out.println("Decrypted data: " + cipher.Decrypt(encStr));


    }
}
