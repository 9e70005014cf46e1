/*
 * Tells which operating system the code runs on, from the os.name system property, so that the
 * certificate manager can choose its store.
 */
package Certificate;

public class NXTUtils {

    public static class OperatingSystem {

        private static final String OS = System.getProperty("os.name").toLowerCase();

        public static boolean isWindows() {
            return OS.contains("win");
        }

        public static boolean isUnix() {
            return OS.contains("nix") || OS.contains("nux") || OS.contains("aix");
        }
    }
}
