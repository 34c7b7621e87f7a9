/*
 * Pairs a packet id with its body, exposed as one shared stream, so each read consumes bytes for
 * every later reader.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

final class Packet {
    final byte id;
    private final DataInputStream stream;

    Packet(byte id, byte[] data) {
        this.id = id;
        stream = new DataInputStream(new ByteArrayInputStream(data));
    }

    DataInputStream getStream() {
        return stream;
    }
}
