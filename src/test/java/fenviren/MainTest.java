/*
 * Runs Main end to end with its picker dialogs answered automatically and its output captured. The
 * test checks the printed lines for three Base64 public keys and three successful decryptions.
 */
package fenviren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import Certificate.DialogDriver;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MainTest {

    @Test
    public void threeRoundTripsForTheCertificatesPicked() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Answers three dialogs in turn with OK, choosing rows 0, 1 and 2.
        DialogDriver driver = new DialogDriver("OK", 0, 1, 2);
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Main.main(new String[0]);
        } finally {
            // Restoring in finally keeps output captured only while Main runs, even if it throws.
            System.setOut(out);
        }
        driver.join(5000);

        List<String> publicKeys = new ArrayList<String>();
        int decrypted = 0;
        for (String line : printed.toString("UTF-8").split("\n")) {
            // Public keys are recognised by the prefix Base64 gives a DER-encoded 2048-bit key.
            if (line.startsWith("MII")) {
                publicKeys.add(line);
            }
            if (line.equals("Decrypted data: casey")) {
                decrypted++;
            }
        }
        assertEquals(3, decrypted);
        assertEquals(3, publicKeys.size());
        // Consecutive keys differ, so each round used the certificate picked in that round.
        assertNotEquals(publicKeys.get(0), publicKeys.get(1));
        assertNotEquals(publicKeys.get(1), publicKeys.get(2));
    }
}
