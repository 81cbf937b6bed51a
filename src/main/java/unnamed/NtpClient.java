/*
 * Measures the local clock's offset from an NTP server with one UDP request and reply. The
 * hostname is resolved once in the constructor. Each requestOffset opens its own socket and closes
 * it in finally, including after a timeout.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public final class NtpClient
{
    private int timeoutMs = 4000;
    private InetAddress address;

    private NtpClient(String hostname) throws UnknownHostException
    {
        address = InetAddress.getByName(hostname);
    }

    public NtpClient(String hostname, int timeout) throws UnknownHostException
    {
        this.timeoutMs = timeout;
        address = InetAddress.getByName(hostname);
    }

    public final double requestOffset() throws IOException
    {
        DatagramSocket socket = null;
        try
        {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeoutMs);

            NtpPacket request = new NtpPacket();
            NtpTimestamp t1 = new NtpTimestamp(System.currentTimeMillis());
            request.setTransmitTimestamp(t1);

            // NTP packets are 48 bytes long, and 123 is the standard NTP port.
            DatagramPacket requestDatagram = new DatagramPacket(request.toByteArray(), 48, address, 123);
            socket.send(requestDatagram);

            DatagramPacket response = new DatagramPacket(new byte[48], 48);
            // Blocks for up to timeoutMs; if no reply arrives, a SocketTimeoutException, which is
            // an IOException, propagates to the caller.
            socket.receive(response);

            NtpPacket responsePacket = NtpPacket.parse(response.getData());

            double receiveTime = responsePacket.getReceiveTimestamp().toDouble();
            double originateTime = responsePacket.getOriginateTimestamp().toDouble();
            double transmitTime = responsePacket.getTransmitTimestamp().toDouble();
            double destinationTime = new NtpTimestamp(System.currentTimeMillis()).toDouble();

            return ((receiveTime - originateTime) + (transmitTime - destinationTime)) / 2.0;
        }
        finally
        {
            if (null != socket)
            {
                socket.close();
            }
        }
    }

    private int getTimeout()
    {
        return this.timeoutMs;
    }

    private void setTimeout(int timeoutMs)
    {
        this.timeoutMs = timeoutMs;
    }

    private InetAddress getAddress()
    {
        return this.address;
    }

    private void setAddress(InetAddress address)
    {
        this.address = address;
    }
}
