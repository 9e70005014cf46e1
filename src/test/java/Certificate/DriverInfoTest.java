/*
 * Tests DriverInfo's settings round trip through a properties file and what a missing file does.
 * DriverInfo's fields are static, so each test points them at its own file, and the cleanup step
 * points them back at the shipped file and reloads it for later tests.
 */
package Certificate;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class DriverInfoTest {

    @After
    public void restoreShippedSettings() {
        DriverInfo.configFileName = "../config.properties";
        DriverInfo.loadSettings();
    }

    @Test
    public void savedSettingsLoadBack() {
        DriverInfo.configFileName = "test-config.properties";
        DriverInfo.tokenName = "name=Other";
        DriverInfo.password = "9876";
        DriverInfo.slot = "slot=2";
        DriverInfo.pkcsPath = "library=C:\\TrustKey\\wdpkcs.dll";
        DriverInfo.saveSettings();
        // Blanking the fields means the asserts can only pass if the values came back from the
        // file.
        DriverInfo.tokenName = DriverInfo.password = DriverInfo.slot = DriverInfo.pkcsPath = "";

        DriverInfo.loadSettings();

        assertEquals("name=Other", DriverInfo.tokenName);
        assertEquals("9876", DriverInfo.password);
        assertEquals("slot=2", DriverInfo.slot);
        assertEquals("library=C:\\TrustKey\\wdpkcs.dll", DriverInfo.pkcsPath);
    }

    @Test
    public void missingSettingsFileIsReportedAndKeepsTheValues() throws Exception {
        DriverInfo.configFileName = "missing.properties";
        DriverInfo.password = "kept";
        // Answers the single expected error dialog with OK and no row. join waits at most five
        // seconds.
        DialogDriver driver = new DialogDriver("OK", -1);

        DriverInfo.loadSettings();
        driver.join(5000);

        assertEquals("[File not found]", driver.messages.toString());
        // A failed load leaves a value set earlier unchanged.
        assertEquals("kept", DriverInfo.password);
    }
}
