/*
 * MIDlet that connects to the host and port given by its Server-Host and Server-Port properties.
 * It then lists each received packet, and finally the end of the connection, on a form.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public final class Main extends MIDlet implements Handler {
    final Form form = new Form("Client");

    protected void startApp() {
        Display.getDisplay(this).setCurrent(form);
        try {
            new Connection(getAppProperty("Server-Host"), getAppProperty("Server-Port"), this);
        } catch (Exception e) {
            form.append("Error: " + e + "\n");
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    @Override
    public void handle(Packet p) throws IOException {
        // available() counts only unread bytes, so the full length shows only while nothing has
        // read the stream yet.
        form.append("Packet " + p.id + ": " + p.getStream().available() + " bytes\n");
    }

    @Override
    public void close() {
        form.append("Connection closed\n");
    }
}
