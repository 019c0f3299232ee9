/*
 * The KCT data service of the stand-in watch (a device, not rebuilt). It takes the app's frames
 * (0xBA, flags, body length, 0, CRC-8, sequence, group, 0, command, payload length, payload),
 * answers each with the same group, command and sequence from the values its caller gives, and
 * keeps the watch face that the app pushes; in DFU mode it also answers the DFU commands. After a
 * keyed handshake both ways are AES-encrypted.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.CRC32;

import ble.sdk.core.crypto.SessionCipher;

import static wearable.protocol.PacketParser.crc8;

/**
 * Buffers the app's writes, decrypting each chunk once a session key exists, until the 13-byte
 * header and the body length it gives have arrived. It drops the frame if its CRC-8 over bytes 8
 * onward fails, sends group FF to handshake and the rest to answer, and replies through send,
 * which builds the same header and encrypts once the key is set. handshake sends its reply before
 * storing the cipher, so that reply alone goes out in clear. Each answer comes synchronously from
 * the current field values.
 */
public class KctLink {
    /** Answers the handshake with a key of this type; false: it has no handshake (empty FF/00). */
    public boolean keyed = true;
    /** Answers nothing at all. */
    public boolean silent;
    public int keyType = 1;
    public boolean customClockDial = true;
    public boolean multiDial = true;
    public boolean customBackground = true;
    public int dialWidth = 240;
    public int dialHeight = 280;
    public int maxDials = 4;
    /** The dials it holds, by slot; the current one. */
    public final List<Integer> dialIds = new ArrayList<>();
    public int currentDial;
    /** The face file the app pushed, once it came whole, and its id. */
    public byte[] face;
    public int faceId;
    /** The group/command of each frame the app sent, and the payload of the last FD/02. */
    public final List<String> received = new ArrayList<>();
    public byte[] phoneReply;

    private final Consumer<byte[]> notifier;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private SessionCipher cipher;
    private byte[] pushing;
    private int pushingId;
    private int pushingCrc;

    KctLink(Consumer<byte[]> notifier) {
        this.notifier = notifier;
    }

    /** A new connection starts without a session key. */
    void reset() {
        cipher = null;
        incoming.reset();
    }

    void onWrite(byte[] chunk) throws Exception {
        if (silent) return;
        byte[] plain = cipher != null ? cipher.decrypt(chunk) : chunk;
        incoming.write(plain, 0, plain.length);
        byte[] buffer = incoming.toByteArray();
        if (buffer.length < 13 || buffer.length < 13 + ((buffer[11] & 0xFF) << 8 | buffer[12] & 0xFF)) return;
        incoming.reset();
        int length = (buffer[11] & 0xFF) << 8 | buffer[12] & 0xFF;
        if (crc8(Arrays.copyOfRange(buffer, 8, 13 + length)) != (buffer[5] & 0xFF)) return;
        int group = buffer[8] & 0xFF;
        int command = buffer[10] & 0xFF;
        int sequence = (buffer[6] & 0xFF) << 8 | buffer[7] & 0xFF;
        byte[] payload = Arrays.copyOfRange(buffer, 13, 13 + length);
        received.add(group + "/" + command);
        if (group == 0xFF) {
            handshake(sequence, payload);
            return;
        }
        byte[] answer = answer(group, command, payload);
        // DFU mode: 01/10 (mark DFU) is answered by 01/11, 06/F1 (erase flash) by 06/F2.
        if (answer != null) send(group, command + (group == 1 && command == 0x10 || group == 6 && command == 0xF1 ? 1 : 0), sequence, answer);
    }

    private void handshake(int sequence, byte[] payload) throws Exception {
        if (!keyed) {
            send(0xFF, 0, sequence, new byte[0]);
            return;
        }
        byte[] remoteKey = new byte[16];
        new SecureRandom().nextBytes(remoteKey);
        SessionCipher session = SessionCipher.newInstance(1, SessionCipher.deriveKey(Arrays.copyOf(payload, 16), remoteKey));
        byte[] reply = new byte[33];
        System.arraycopy(remoteKey, 0, reply, 0, 16);
        reply[16] = (byte) keyType;
        System.arraycopy(session.encrypt(payload, 16, 16), 0, reply, 17, 16);
        send(0xFF, 1, sequence, reply);
        cipher = session;
    }

    private byte[] answer(int group, int command, byte[] p) {
        if (group == 0xFD) {
            phoneReply = p;
            return null;
        }
        if (group == 1 && command == 1) return new byte[]{(byte) (customClockDial ? 1 : 0)};
        if (group == 1 && command == 0x10 || group == 6 && command == 0xF1) return new byte[]{(byte) (group == 1 ? 1 : 0)};
        if (group == 5) return null;
        if (group != 0x0A) return new byte[0];
        switch (command) {
            case 1:
                return new byte[]{(byte) (multiDial ? 1 : 0), (byte) (customBackground ? 1 : 0)};
            case 2:
                return new byte[]{(byte) (dialWidth >> 8), (byte) dialWidth, (byte) (dialHeight >> 8), (byte) dialHeight, (byte) maxDials};
            case 3:
                return new byte[]{(byte) (dialWidth >> 8), (byte) dialWidth, (byte) (dialHeight >> 8), (byte) dialHeight};
            case 4: {
                byte[] ids = new byte[dialIds.size() * 4];
                for (int i = 0; i < dialIds.size(); i++) put32(ids, i * 4, dialIds.get(i));
                return ids;
            }
            case 5:
                if (!dialIds.contains(get32(p, 0))) return new byte[]{0};
                currentDial = get32(p, 0);
                return new byte[]{1};
            case 6:
                return new byte[]{(byte) (dialIds.remove((Integer) get32(p, 0)) ? 1 : 0)};
            case 7:
                pushing = null;
                return null;
            case 8:
                pushing = new byte[get32(p, 5)];
                pushingId = get32(p, 1);
                pushingCrc = get32(p, 9);
                return new byte[]{1};
            case 9: {
                int offset = get32(p, 0);
                if (pushing == null || offset + p.length - 4 > pushing.length) return new byte[]{0};
                System.arraycopy(p, 4, pushing, offset, p.length - 4);
                return new byte[]{1};
            }
            case 10: {
                CRC32 crc = new CRC32();
                if (pushing != null) crc.update(pushing);
                if (pushing == null || (int) crc.getValue() != pushingCrc) return new byte[]{0};
                face = pushing;
                faceId = pushingId;
                dialIds.add(pushingId);
                pushing = null;
                return new byte[]{1};
            }
            default:
                return new byte[0];
        }
    }

    /** One of its own frames to the app: a reply (type bit set) or a message. */
    public void send(int group, int command, int sequence, byte[] payload) {
        byte[] frame = new byte[13 + payload.length];
        frame[0] = (byte) 0xBA;
        frame[1] = 0x30;
        frame[2] = (byte) ((5 + payload.length) >> 8);
        frame[3] = (byte) (5 + payload.length);
        frame[6] = (byte) (sequence >> 8);
        frame[7] = (byte) sequence;
        frame[8] = (byte) group;
        frame[10] = (byte) command;
        frame[11] = (byte) (payload.length >> 8);
        frame[12] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 13, payload.length);
        frame[5] = (byte) crc8(Arrays.copyOfRange(frame, 8, frame.length));
        try {
            notifier.accept(cipher != null ? cipher.encrypt(frame, 0, frame.length) : frame);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int get32(byte[] b, int off) {
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | b[off + 3] & 0xFF;
    }

    private static void put32(byte[] b, int off, int v) {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
    }
}
