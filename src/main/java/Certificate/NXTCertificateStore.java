/*
 * The abstract contract for a certificate store: list entries as string maps, fetch a chain or
 * private key by integer index, and map an alias to that index.
 */
package Certificate;

import java.security.PrivateKey;
import java.util.List;
import java.util.Map;

public abstract class NXTCertificateStore {

    public abstract List<Map<String, String>> GetCertificateList();

    public abstract NXTCertificate GetSelectedCertificate(int iIndex);

    public abstract PrivateKey GetPrivKey(int iIndex);

    public abstract void InitializeKeyStore();

    public abstract int getIndexFromAlias(String aliasName);

}
