/*
 * Eight shared channels of four byte slots each, every slot starting at -1.
 */
package unnamed;

final class Channels {
    static final Channels[] channels = new Channels[8];

    static {
        for (int i = 0; i < channels.length; i++) {
            channels[i] = new Channels();
        }
    }

    final byte[] slots = {-1, -1, -1, -1};
}
