/*
 * Drives a Connection from a local server socket and checks framing, end of stream, decryption and
 * channel slots. It does this through a handler that records "id:body" strings and releases a
 * latch on close.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import org.junit.*;

public class PacketReaderTest {
    final List<String> got = new CopyOnWriteArrayList<>();
    final CountDownLatch closed = new CountDownLatch(1);
    Socket peer;
    DataOutputStream out;
    Connection connection;

    @Before
    public void open() throws IOException {
        try (ServerSocket server = new ServerSocket(0)) {
            connection = new Connection("localhost", "" + server.getLocalPort(), new Handler() {
                @Override
                public void handle(Packet p) throws IOException {
                    byte[] b = new byte[p.getStream().available()];
                    p.getStream().readFully(b);
                    got.add(p.id + ":" + new String(b, "ISO-8859-1"));
                }

                @Override
                public void close() {
                    closed.countDown();
                }
            });
            peer = server.accept();
        }
        out = new DataOutputStream(peer.getOutputStream());
    }

    void send(int... bytes) throws Exception {
        for (int b : bytes) {
            out.write(b);
        }
        // Closing the peer ends the stream, which must trigger the handler's close within five
        // seconds.
        peer.close();
        assertTrue(closed.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void receivesPacketsInOrderAndClosesWithServer() throws Exception {
        send(1, 0, 2, 'H', 'i', 2, 0, 0);
        assertEquals(Arrays.asList("1:Hi", "2:"), got);
        // Eight bytes in all: each packet has an id, two length bytes and its body.
        assertEquals(8, connection.bytesRead);
        for (int i = 0; i < 50 && connection.getSocket() != null; i++) {
            Thread.sleep(10);
        }
        assertNull(connection.getSocket());
    }

    @Test
    public void largePacketArrivesWholeAndNegativeLengthEnds() throws Exception {
        // 70000 does not fit a 16-bit length, so id 90 carries a four-byte length; a length of -1
        // then ends the connection without delivering a packet.
        byte[] big = new byte[70000];
        new Random(1).nextBytes(big);
        out.write(90);
        out.writeInt(big.length);
        out.write(big);
        out.write(90);
        out.writeInt(-1);
        assertTrue(closed.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("90:" + new String(big, "ISO-8859-1")), got);
    }

    @Test
    public void decryptsEverythingAfterKeyPacket() throws Exception {
        // key bytes 1 2 4 give the key 1 3 7
        send(-27, 0, 4, 3, 1, 2, 4, 5 ^ 1, 0 ^ 3, 1 ^ 7, 'A' ^ 1, 90 ^ 3, 0, 0, 0, 1, 'B', 6 ^ 7, 0 ^ 1, 0 ^ 3);
        assertEquals(Arrays.asList("5:A", "90:B", "6:"), got);
    }

    @Test
    public void packet119FillsFirstFreeSlotOfItsChannel() throws Exception {
        byte[] free = Channels.channels[2].slots, full = Channels.channels[3].slots;
        // Channels are static, so this fill persists into later tests in the same JVM.
        Arrays.fill(full, (byte) 1);
        // Bodies are 9, channel, 1, value. Channel 2 takes 7 then 5, and full channel 3 stays
        // unchanged. A body with 2 as its third byte places nothing, and channel 100 is ignored.
        // Every packet is still delivered.
        send(119, 0, 4, 9, 2, 1, 7, 119, 0, 4, 9, 2, 1, 5, 119, 0, 4, 9, 3, 1, 8, 119, 0, 5, 9, 2, 2, 6, 6, 119, 0, 4, 9, 100, 1, 6);
        assertEquals(Arrays.asList("119:\t\2\1\7", "119:\t\2\1\5", "119:\t\3\1\b", "119:\t\2\2\6\6", "119:\td\1\6"), got);
        assertArrayEquals(new byte[] {7, 5, -1, -1}, free);
        assertArrayEquals(new byte[] {1, 1, 1, 1}, full);
    }
}
