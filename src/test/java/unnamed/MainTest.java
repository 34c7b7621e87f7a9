/*
 * Runs Main in a headless emulator against a local server socket and checks the form text after
 * two packets and a disconnect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class MainTest {
    @Test
    public void showsALineForEachPacketThenTheEnd() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            server.setSoTimeout(5000);
            // The JAD supplies the two properties Main reads to find the server's ephemeral port.
            Path jad = Files.write(Files.createTempFile("test", ".jad"), ("Server-Host: localhost\nServer-Port: " + server.getLocalPort() + "\n").getBytes());
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.Main", "--propertiesjad", "" + jad});
            try (Socket peer = server.accept()) {
                // Sends id 1 with two-byte length 2 and body Hi, then id 2 with length 0; leaving
                // the block closes the socket.
                peer.getOutputStream().write(new byte[] {1, 0, 2, 'H', 'i', 2, 0, 0});
            }
            Form form = ((Main) MIDletBridge.getCurrentMIDlet()).form;
            // Polls up to 50 times, 100 ms apart, until three items appear, since reading runs on
            // the thread Connection starts.
            for (int i = 0; i < 50 && form.size() < 3; i++) {
                Thread.sleep(100);
            }
            String shown = "";
            for (int i = 0; i < form.size(); i++) {
                shown += ((StringItem) form.get(i)).getText();
            }
            assertEquals("Packet 1: 2 bytes\nPacket 2: 0 bytes\nConnection closed\n", shown);
        }
    }
}
