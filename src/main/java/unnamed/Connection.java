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

    static byte decrypt(Connection c, byte b) {
        b ^= c.key[c.keyPos++];
        c.keyPos %= c.key.length;
        return b;
    }

    static SocketConnection getSocket(Connection c) {
        return c.socket;
    }

    static void close(Connection c) {
        c.running = false;
        try {
            c.input.close();
            c.socket.close();
        } catch (IOException e) {
        }
        c.socket = null;
    }
}
