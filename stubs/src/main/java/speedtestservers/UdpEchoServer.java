// Stand-in for the speed-test UDP echo server: a local DatagramSocket on 127.0.0.1 that sends each packet back echo-factor times (byte 12 of the packet; each copy numbered in byte 13) and, when told to, drops every n-th packet it receives.
package speedtestservers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class UdpEchoServer implements AutoCloseable {
    private final DatagramSocket socket;
    private final int dropEvery;
    /** The packets received so far. */
    private int received;

    /** dropEvery 0 echoes every packet; n drops the n-th, 2n-th, ... packet received. */
    public UdpEchoServer(int dropEvery) throws IOException {
        this.dropEvery = dropEvery;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        final Thread thread = new Thread(this::serve, "udp-echo");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    private void serve() {
        final byte[] buffer = new byte[65536];
        try {
            while (true) {
                final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                if (dropEvery > 0 && ++received % dropEvery == 0) continue;
                final int copies = packet.getLength() > 12 ? buffer[12] & 0xff : 1;
                for (int copy = 0; copy < copies; copy++) {
                    if (packet.getLength() > 13) buffer[13] = (byte) copy;
                    socket.send(new DatagramPacket(buffer, packet.getLength(), packet.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
