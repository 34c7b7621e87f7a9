/*
 * Opens a socket to the given host and port, then starts a PacketReader thread on it that passes
 * packets to the handler. The package-visible fields hold state for that reader; the tests read
 * bytesRead from it. close clears running, closes the stream and socket, and sets socket to null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

final class Connection {
    volatile boolean running;
    boolean encrypted;
    DataInputStream input;
    int bytesRead;
    byte[] key;
    Handler handler;
    private SocketConnection socket;
    private int keyPos;

    Connection(String host, String port, Handler handler) throws IOException {
        this.handler = handler;
        socket = (SocketConnection) Connector.open("socket://" + host + ":" + port);
        input = socket.openDataInputStream();
        running = true;
        new Thread(new PacketReader(this)).start();
    }

    byte decrypt(byte b) {
        // XORs with the next key byte and wraps the position, so key 1 3 7 turns five bytes into
        // b^1, b^3, b^7, b^1, b^3. The key must already be set and non-empty.
        b ^= key[keyPos++];
        keyPos %= key.length;
        return b;
    }

    SocketConnection getSocket() {
        return socket;
    }

    void close() {
        running = false;
        try {
            input.close();
            socket.close();
        } catch (IOException e) {
        }
        socket = null;
    }
}
