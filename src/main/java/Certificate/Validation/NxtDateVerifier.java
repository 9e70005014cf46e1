/*
 * Compares a time string taken from a certificate with the current local clock time. The
 * constructor captures the clock time and parses the string with the pattern in dateFormat. Verify
 * then reports whether the clock is before, at or after that time as 1, 0 or -1.
 */
package Certificate.Validation;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class NxtDateVerifier {

    private String TIME_SERVER = "time-a.nist.gov";
    private Date timeFromServer;
    private Date timeFromCertificate;
    /**
     * Parse pattern for the certificate time: a 12-hour hour and minute, the literal text "
     * o'clock on ", the full month name, the day and a four-digit year. The doubled quote inside
     * the quoted text stands for one apostrophe.
     */
    private String dateFormat = "hh:mm 'o''clock on' MMMM dd yyyy";

    public NxtDateVerifier(String certTime) {
        System.out.println("Before calling getTimeFromServer");
        // Despite the field name, the value is the local system clock at construction time, so
        // later Verify calls compare against this moment, not the time of the call.
        timeFromServer = getSystemTime();
        System.out.println("After calling getTimeFromServer");
        if (timeFromServer == null) {
            JOptionPane.showMessageDialog(null, "Not able to get time from time server, time will be verified with system date..");
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        try {
            // If the string does not match the pattern, the error is only logged and
            // timeFromCertificate stays null; Verify then throws NullPointerException from
            // compareTo.
            timeFromCertificate = sdf.parse(certTime);
        } catch (ParseException ex) {
            Logger.getLogger(NxtDateVerifier.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private Date getSystemTime() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * Returns -1 when the captured time is after the certificate time, 1 when it is before, and 0
     * when the two are equal to the millisecond; -2 is returned when no time was captured. For an
     * expiry time passed in as certTime, -1 means that time has already passed.
     */
    public int Verify() throws ParseException {

        if (timeFromServer == null) {
            return -2;

        } else if (timeFromServer.compareTo(timeFromCertificate) > 0) {
            return -1;

        } else if (timeFromServer.compareTo(timeFromCertificate) < 0) {
            return 1;

        } else if (timeFromServer.compareTo(timeFromCertificate) == 0) {
            return 0;

        }
        return -2;
    }

    private Date getTimeFromServer() {
        String serverName = "in.pool.ntp.org";
        DatagramSocket socket = null;

        try {
            socket = new DatagramSocket();
        } catch (SocketException ex) {
            Logger.getLogger(NxtDateVerifier.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        InetAddress address = null;
        try {
            address = InetAddress.getByName(serverName);
        } catch (UnknownHostException ex) {
            Logger.getLogger(NxtDateVerifier.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        byte[] buf = new NxtNTPServer().toByteArray();
        DatagramPacket packet = new DatagramPacket(buf, buf.length, address, 123);
		// set current time and write it to the request packet
        NxtNTPServer.encodeTimestamp(packet.getData(), 40,
                (System.currentTimeMillis() / 1000.0) + NxtNTPServer.NTP_TO_JAVA);
        try {
            socket.send(packet);
        } catch (IOException ex) {
            Logger.getLogger(NxtDateVerifier.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }

        packet = new DatagramPacket(buf, buf.length);
        try {
            socket.receive(packet);
        } catch (IOException ex) {
            Logger.getLogger(NxtDateVerifier.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }

		// record destination (return) time
        double destinationTimestamp = (System.currentTimeMillis() / 1000.0) + NxtNTPServer.NTP_TO_JAVA;

		// extract all fields
        NxtNTPServer msg = new NxtNTPServer(packet.getData());

        // compute roundTripDelay and localClockOffset; all fields are in
        // units of seconds
        double roundTripDelay = (destinationTimestamp
                - msg.originateTimestamp)
                - (msg.transmitTimestamp - msg.receiveTimestamp);
        double localClockOffset = ((msg.receiveTimestamp - msg.originateTimestamp)
                + (msg.transmitTimestamp - destinationTimestamp)) / 2;

        String referenceTime = NxtNTPServer.timestampToString(msg.referenceTimestamp);
        String[] parts = referenceTime.split(" ");
        referenceTime = parts[0];
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy");
        Date date = null;
        try {
            date = sdf.parse(referenceTime);
        } catch (ParseException ex) {
            Logger.getLogger(NxtDateVerifier.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        socket.close();
        return date;
    }

}
