/*
 * An applet whose three getters each build and return a new manager object on every call, so
 * separate calls never share an instance.
 */
package Applet;

import Manager.NXTCertificateManager;
import Manager.NXTCryptographyManager;
import Manager.NXTLocalKeyManager;

import java.applet.Applet;

public class NXTApplet extends Applet
{

    public NXTCertificateManager GetCertificateManager()
    {
        return new NXTCertificateManager();
    }

    public NXTCryptographyManager GetCryptographyManager()
    {
        return new NXTCryptographyManager();
    }
    
    public NXTLocalKeyManager GetLocalKeyManager()
    {
        return new NXTLocalKeyManager();
    }   
}
