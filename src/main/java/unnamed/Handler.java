/*
 * Callback for each parsed packet and for the end of the connection.
 */
package unnamed;

import java.io.IOException;

interface Handler {
    void handle(Packet p) throws IOException;

    void close();
}
