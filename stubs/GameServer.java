// Stand-in for the game server, which can't be had. Run: java stubs/GameServer.java PORT
// It accepts one client and sends it the packets given on standard input, one a line as "ID HEX",
// framed and, after the key packet -27, encrypted as the client reads them; it closes at the end.
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Scanner;

public class GameServer {
    static byte[] key;
    static int keyPos;

    static int encrypt(int b) {
        if (key != null) {
            b ^= key[keyPos++];
            keyPos %= key.length;
        }
        return b;
    }

    public static void main(String[] args) throws Exception {
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0])); Socket client = server.accept()) {
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            Scanner in = new Scanner(System.in);
            while (in.hasNextLine()) {
                String[] line = in.nextLine().split(" ", 2);
                int id = Integer.parseInt(line[0]);
                byte[] data = HexFormat.of().parseHex(line.length > 1 ? line[1] : "");
                out.write(encrypt(id));
                if (id == 90) {
                    out.writeInt(data.length);
                    out.write(data);
                } else {
                    out.write(encrypt(data.length >> 8));
                    out.write(encrypt(data.length));
                    for (byte b : data) {
                        out.write(encrypt(b));
                    }
                }
                if (id == -27) {
                    key = Arrays.copyOfRange(data, 1, 1 + data[0]);
                    for (int i = 0; i < key.length - 1; i++) {
                        key[i + 1] ^= key[i];
                    }
                }
            }
            out.flush();
        }
    }
}
