/*
 * Reads framed packets from the connection's input, as a Runnable looping until the connection's
 * running flag is cleared or a read fails, and passes each one as a Packet to the connection's
 * handler. Each frame starts with an id byte: id 90 carries a 4-byte length and an undecrypted
 * body, while every other id carries a 2-byte length and a body that goes through decrypt once
 * encryption is on. A packet with id -27 supplies the key and turns encryption on for all later
 * bytes. A packet with id 119 also updates Channels before it is dispatched.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

final class PacketReader implements Runnable {
    private Connection connection;

    PacketReader(Connection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        try {
            while (connection.running) {
                byte id = connection.input.readByte();
                if (connection.encrypted) {
                    // The id byte is decrypted as soon as encryption is on, even for frames whose
                    // length and body stay raw.
                    id = this.connection.decrypt(id);
                }

                byte[] data;
                if (id == 90) {
                    int len = this.connection.input.readInt();
                    if (len < 0) {
                        throw new IOException("Invalid packet length: " + len);
                    }
                    // The buffer grows with the bytes that actually arrive instead of allocating
                    // the declared length up front. For example, with len 200000 it starts at
                    // 65535 and becomes 131070 and then 200000.
                    data = new byte[Math.min(len, 0xFFFF)];
                    int read = 0, len3 = 0;
                    // End of stream (read returns -1) stops the loop with len3 below len, so the
                    // tail of data can stay zero.
                    while (read != -1 && len3 < len) {
                        if (len3 == data.length) {
                            byte[] grown = new byte[(int) Math.min(len, (long) data.length * 2)];
                            System.arraycopy(data, 0, grown, 0, len3);
                            data = grown;
                        }
                        read = this.connection.input.read(data, len3, data.length - len3);
                        if (read > 0) {
                            len3 += read;
                        }
                    }

                    // The 5 counts the id byte plus the 4-byte length.
                    this.connection.bytesRead += 5 + len3;
                } else {
                    int len2;
                    if (this.connection.encrypted) {
                        byte b1 = this.connection.input.readByte();
                        byte b2 = this.connection.input.readByte();
                        // Both length bytes are decrypted separately and then combined high byte
                        // first, so 0x01 and 0x02 give 258.
                        len2 = (this.connection.decrypt(b1) & 0xFF) << 8 | this.connection.decrypt(b2) & 0xFF;
                    } else {
                        len2 = this.connection.input.readUnsignedShort();
                    }

                    data = new byte[len2];
                    int len3 = 0;
                    int i = 0;
                    while (i != -1 && len3 < len2) {
                        i = this.connection.input.read(data, len3, len2 - len3);
                        if (i > 0) {
                            len3 += i;
                        }
                    }

                    // The 3 counts the id byte plus the 2-byte length.
                    this.connection.bytesRead += 3 + len3;
                    if (this.connection.encrypted) {
                        for (i = 0; i < data.length; ++i) {
                            data[i] = this.connection.decrypt(data[i]);
                        }
                    }
                }

                Packet p = new Packet(id, data);

                // A failure while handling one packet is printed, and reading goes on with the
                // next frame.
                try {
                    if (p.id == -27) {
                        readKey(p);
                        // The key packet is consumed here and never reaches the handler.
                        continue;
                    }

                    // Packet 119: store the carried slot in the first free slot of the channel
                    if (p.id == 119) {
                        try {
                            DataInputStream reader = p.getStream();
                            if (reader != null && reader.markSupported()) {
                                // Marking here lets reset rewind this stream to its start once the
                                // channel bytes have been read.
                                reader.mark(64);
                                reader.readByte();
                                byte chan = reader.readByte();  // Channel ID
                                byte len = reader.readByte();  // data array length
                                if (len == 0x01) {
                                    byte slot = reader.readByte();
                                    if (Channels.channels != null && chan >= 0 && chan < Channels.channels.length && Channels.channels[chan] != null && Channels.channels[chan].slots != null) {
                                        for (int i = 0; i < Channels.channels[chan].slots.length; i++) {
                                            // A slot value of -1 marks a free entry. If the
                                            // channel has none free, the carried slot is dropped.
                                            if (Channels.channels[chan].slots[i] == -1) {
                                                Channels.channels[chan].slots[i] = slot;
                                                break;
                                            }
                                        }
                                    }
                                }

                                reader.reset();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    this.connection.handler.handle(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        }

        // Closing happens only while running is still set, so a connection already stopped
        // elsewhere is not closed again.
        if (this.connection.running) {
            if (this.connection.handler != null) {
                this.connection.handler.close();
            }

            if (this.connection.getSocket() != null) {
                this.connection.close();
            }
        }
    }

    /**
     * The first byte gives the key length and the bytes that follow fill the key. Each byte is
     * then XORed with the already updated byte before it, so 1, 2, 4 becomes 1, 3, 7.
     */
    private void readKey(Packet p) throws IOException {
        byte length = p.getStream().readByte();
        this.connection.key = new byte[length];

        for (int i = 0; i < length; ++i) {
            this.connection.key[i] = p.getStream().readByte();
        }

        for (int i = 0; i < connection.key.length - 1; i++) {
            connection.key[i + 1] ^= connection.key[i];
        }
        // Encryption starts only after the key is complete, so the next id byte read in run is the
        // first one decrypted.
        this.connection.encrypted = true;
    }
}
