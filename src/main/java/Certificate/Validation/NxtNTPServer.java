package Certificate.Validation;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * An SNTP message (48 bytes): a client request made here, or a message received from a time
 * server and decoded. Timestamps are NTP seconds since 1900, as doubles.
 */
public class NxtNTPServer {

    /**
     * Seconds between 1900, where NTP time starts, and 1970, where Java time starts.
     */
    static final double NTP_TO_JAVA = 2208988800.0;
    /**
     * The first 16 bytes: leap indicator, version, mode, stratum, poll, precision, root delay,
     * root dispersion and reference identifier, kept as they are sent or received.
     */
    private byte[] header = new byte[16];
    public double referenceTimestamp = 0;
    public double originateTimestamp = 0;
    public double receiveTimestamp = 0;
    public double transmitTimestamp = 0;

    public NxtNTPServer() {
        // Leap indicator 0, version 3, mode 3 (client); the caller writes the transmit time
        // into the packet just before sending it.
        header[0] = (byte) ((3 << 3) | 3);
    }

    public NxtNTPServer(byte[] array) {
        System.arraycopy(array, 0, header, 0, header.length);
        referenceTimestamp = decodeTimestamp(array, 16);
        originateTimestamp = decodeTimestamp(array, 24);
        receiveTimestamp = decodeTimestamp(array, 32);
        transmitTimestamp = decodeTimestamp(array, 40);
    }

    public byte[] toByteArray() {
        byte[] array = new byte[48];
        System.arraycopy(header, 0, array, 0, header.length);
        encodeTimestamp(array, 16, referenceTimestamp);
        encodeTimestamp(array, 24, originateTimestamp);
        encodeTimestamp(array, 32, receiveTimestamp);
        encodeTimestamp(array, 40, transmitTimestamp);
        return array;
    }

    /*
     * Writes the timestamp at offset as 32 bits of whole seconds then 32 bits of fraction, both
     * unsigned and most significant byte first.
     */
    public static void encodeTimestamp(byte[] array, int offset, double timestamp) {
        long seconds = (long) timestamp;
        long fraction = (long) ((timestamp - seconds) * 4294967296.0);
        for (int i = 0; i < 4; i++) {
            array[offset + i] = (byte) (seconds >>> (24 - 8 * i));
            array[offset + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
        }
    }

    private static double decodeTimestamp(byte[] array, int offset) {
        long seconds = 0;
        long fraction = 0;
        for (int i = 0; i < 4; i++) {
            seconds = (seconds << 8) | (array[offset + i] & 0xFF);
            fraction = (fraction << 8) | (array[offset + 4 + i] & 0xFF);
        }
        return seconds + fraction / 4294967296.0;
    }

    /*
     * Gives the timestamp as local time, "dd-MMM-yy HH:mm:ss.SSS".
     */
    public static String timestampToString(double timestamp) {
        long millis = (long) ((timestamp - NTP_TO_JAVA) * 1000);
        return new SimpleDateFormat("dd-MMM-yy HH:mm:ss.SSS").format(new Date(millis));
    }
}
