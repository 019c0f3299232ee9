/*
 * Builds, encodes and decodes frames of the watch's command link. On the way out, Builder collects
 * the fields, build picks HandshakePacket, ReplyPacket or LePacket by group, and toBytes lays out
 * the frame and its CRC. On the way in, Assembler passes each notification to Parser.parse. That
 * may return a frame whose payload is shorter than its declared payloadLength; Assembler then
 * gathers later notifications and appends the rest. The payload array is the only mutable field,
 * and it only ever grows. Sequences come from one static counter shared by all packets unless a
 * sequence is set.
 */
package com.valbelia.bluetooth.pkt.FunDo;

import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.bluetooth.utils.bytes.ByteWriter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import wearable.protocol.PacketParser;

/**
 * A frame of the watch's command link: 0xBA, flags, the body length (5 + payload, big-endian),
 * 0, the CRC-8 of the body, the sequence, then the body: group, 0, command, the payload length
 * and the payload. The flags hold last (0x80), hasMore (0x40), 0x20, type (0x10: a reply),
 * replyMode (bits 3-2) and encoding (bits 1-0).
 */
public class LePacket extends Packet {
    public static final int HEADER_LENGTH = 13;

    /**
     * Shared by every packet in the process, and atomic so that concurrent builds never take the
     * same count.
     */
    private static final AtomicInteger nextSequence = new AtomicInteger();

    private final int group;
    private final int command;
    private final int sequence;
    private final int type;
    private final boolean hasMore;
    private final boolean last;
    private final int encoding;
    private final int replyMode;
    private final int payloadLength;
    private final Long timeout;
    private byte[] payload;

    LePacket(Builder b) {
        // No raw data is passed up: getData is null for these packets, and their bytes come only
        // from toBytes.
        super(null);
        group = b.group;
        command = b.command;
        // Masked to 16 bits to fit the two sequence bytes. The 65,537th packet built without a
        // sequence gets 0 again, and the mask keeps results within 0..65535 even after the int
        // counter wraps negative.
        sequence = b.sequence != null ? b.sequence : nextSequence.getAndIncrement() & 0xFFFF;
        type = b.type;
        hasMore = b.hasMore;
        last = b.last;
        encoding = b.encoding;
        replyMode = b.replyMode;
        // A missing payload becomes an empty array, so code that takes its length or copies it
        // never meets null.
        payload = b.payload != null ? b.payload : new byte[0];
        // Built packets declare their actual payload length; only Parser declares a larger length,
        // for a frame that is still arriving.
        payloadLength = b.payloadLength != null ? b.payloadLength : payload.length;
        timeout = b.timeout;
    }

    /** How long the reply may take, in ms; 0: none is awaited; null: the default. */
    @Override
    public Long getTimeout() {
        return timeout;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getGroup() {
        return group;
    }

    public int getCommand() {
        return command;
    }

    public int getSequence() {
        return sequence;
    }

    public int getType() {
        return type;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public int getEncoding() {
        return encoding;
    }

    public int getReplyMode() {
        return replyMode;
    }

    public byte[] getPayload() {
        return payload;
    }

    /** The payload length the header declares; the payload may still be arriving. */
    public int getPayloadLength() {
        return payloadLength;
    }

    public void appendPayload(byte[] data) {
        // Every call copies into a new, longer array, so appending n pieces copies the payload n
        // times; the declared payloadLength stays as it was.
        byte[] joined = Arrays.copyOf(payload, payload.length + data.length);
        System.arraycopy(data, 0, joined, payload.length, data.length);
        payload = joined;
    }

    public void appendPayloads(List<byte[]> data) {
        for (byte[] d : data) {
            appendPayload(d);
        }
    }

    /** A reply to this packet: the same group and sequence (a handshake reply changes the command). */
    public boolean matches(LePacket other) {
        // A null packet never matches, and the command plays no part.
        return other != null && other.group == group && other.sequence == sequence;
    }

    @Override
    public byte[] toBytes() {
        // The frame size is header plus payload: a 4-byte payload gives 17 bytes, with a body
        // length of 5 + 4 = 9 in bytes 2-3 and a payload length of 4 in bytes 11-12.
        byte[] frame = new byte[HEADER_LENGTH + payload.length];
        frame[0] = (byte) 0xBA;
        // Bit 0x20 is always set and every field is masked to its width, so type 1 with nothing
        // else set gives 0x30.
        frame[1] = (byte) ((last ? 0x80 : 0) | (hasMore ? 0x40 : 0) | 0x20 | (type & 1) << 4 | (replyMode & 3) << 2 | (encoding & 3));
        ByteWriter.writeInt16(frame, 2, 5 + payload.length);
        ByteWriter.writeInt16(frame, 6, sequence);
        frame[8] = (byte) group;
        frame[10] = (byte) command;
        ByteWriter.writeInt16(frame, 11, payload.length);
        System.arraycopy(payload, 0, frame, HEADER_LENGTH, payload.length);
        // The CRC is written last because it covers byte 8 to the end, and all of those bytes must
        // be in place first.
        frame[5] = (byte) PacketParser.crc8(Arrays.copyOfRange(frame, 8, frame.length));
        return frame;
    }

    public static class Builder {
        private int group;
        private int command;
        private Integer sequence;
        private int type;
        private boolean hasMore;
        private boolean last;
        private int encoding;
        private int replyMode;
        private byte[] payload;
        private Integer payloadLength;
        private Long timeout;

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setGroup(int group) {
            this.group = group;
            return this;
        }

        public Builder setCommand(int command) {
            this.command = command;
            return this;
        }

        public Builder setSequence(int sequence) {
            this.sequence = sequence;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
            return this;
        }

        public Builder setLast(boolean last) {
            this.last = last;
            return this;
        }

        public Builder setEncoding(int encoding) {
            this.encoding = encoding;
            return this;
        }

        public Builder setReplyMode(int replyMode) {
            this.replyMode = replyMode;
            return this;
        }

        public Builder setPayload(byte[] payload) {
            this.payload = payload;
            return this;
        }

        public LePacket build() {
            // The group alone decides the class, for built and parsed packets alike, so a
            // group-0xFF frame from the watch also becomes a HandshakePacket.
            return group == 0xFF ? new HandshakePacket(this) : group == 0xFD ? new ReplyPacket(this) : new LePacket(this);
        }
    }

    public static final class Parser {
        private Parser() {
        }

        /** A frame, or its header with the first part of its payload. */
        public static LePacket parse(byte[] data) {
            return parse(data, false);
        }

        /** complete: the whole frame must be there. The CRC is checked once the payload is whole. */
        public static LePacket parse(byte[] data, boolean complete) {
            // Fewer than 13 bytes, or a first byte other than 0xBA, is rejected with
            // IllegalArgumentException, which Assembler turns into raw data.
            if (data.length < HEADER_LENGTH || data[0] != (byte) 0xBA) {
                throw new IllegalArgumentException("not a frame");
            }
            int length = ByteWriter.readUInt16(data, 11);
            // The length comes from bytes 11-12, and bytes past it are ignored. For example, 20
            // bytes with a declared length of 30 give 7 present bytes, a payloadLength of 30 and
            // no CRC check.
            int present = Math.min(length, data.length - HEADER_LENGTH);
            if (complete && present < length) {
                throw new IllegalArgumentException("frame incomplete");
            }
            if (present == length && PacketParser.crc8(Arrays.copyOfRange(data, 8, HEADER_LENGTH + length)) != (data[5] & 0xFF)) {
                throw new IllegalArgumentException("frame CRC error");
            }
            Builder b = newBuilder().setGroup(data[8] & 0xFF).setCommand(data[10] & 0xFF).setSequence(ByteWriter.readUInt16(data, 6))
                    .setType(data[1] >> 4 & 1).setHasMore((data[1] & 0x40) != 0).setLast((data[1] & 0x80) != 0)
                    .setReplyMode(data[1] >> 2 & 3).setEncoding(data[1] & 3)
                    .setPayload(Arrays.copyOfRange(data, HEADER_LENGTH, HEADER_LENGTH + present));
            // Set directly because Builder has no setter for it; this is how a partial frame keeps
            // its full declared length.
            b.payloadLength = length;
            return b.build();
        }
    }

    /**
     * Puts frames back together from the notifications: a frame may span several, and what
     * follows a frame in one is the next frame, or padding that is dropped.
     */
    public static class Assembler {
        private final LinkedList<byte[]> input = new LinkedList<>();
        /**
         * Chunks that continue the pending frame, joined once together they hold at least the
         * missing byte count.
         */
        private final LinkedList<byte[]> buffered = new LinkedList<>();
        private int bufferedLength;
        private LePacket pending;

        /**
         * Each non-null result sets exactly one of these three fields.
         */
        public static class Result {
            /** Bytes that are no frame. */
            public byte[] rawData;
            /** A frame that came in one piece. */
            public LePacket completePacket;
            /** A frame put together from several pieces. */
            public LePacket packet;
        }

        /** Takes the next notification (or null) and gives what is complete; null when nothing is. */
        public Result feed(byte[] data) {
            if (data != null) input.offer(data);
            // Only one chunk is taken per call, so a frame left in the queue by keepRest waits for
            // a later call; call feed(null) until it returns null to drain the queue.
            byte[] chunk = input.poll();
            if (chunk == null) return null;
            Result result = new Result();
            if (pending == null) {
                LePacket packet;
                try {
                    packet = Parser.parse(chunk);
                } catch (RuntimeException e) {
                    result.rawData = chunk;
                    return result;
                }
                // When the declared payload is longer than what arrived, the frame waits as
                // pending, and feed(null) goes on with any chunk already queued, or returns null
                // if there is none.
                if (packet.payload.length < packet.payloadLength) {
                    pending = packet;
                    return feed(null);
                }
                // Bytes after the frame are kept only when they start with 0xBA; anything else is
                // treated as padding and dropped.
                keepRest(chunk, HEADER_LENGTH + packet.payloadLength);
                result.completePacket = packet;
                return result;
            }
            buffered.offer(chunk);
            bufferedLength += chunk.length;
            // For example, a declared payload of 300 with 231 bytes arrived leaves 69 missing; a
            // 100-byte chunk completes it, and its last 31 bytes go to keepRest.
            int missing = pending.payloadLength - pending.payload.length;
            // Each level of recursion uses up one queued chunk, so the depth is bounded by the
            // queue.
            if (bufferedLength < missing) return feed(null);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] b : buffered) all.write(b, 0, b.length);
            byte[] bytes = all.toByteArray();
            buffered.clear();
            bufferedLength = 0;
            pending.appendPayload(Arrays.copyOf(bytes, missing));
            keepRest(bytes, missing);
            // Assembled frames come back in packet rather than completePacket, so callers can tell
            // the two cases apart.
            result.packet = pending;
            pending = null;
            return result;
        }

        private void keepRest(byte[] data, int used) {
            if (data.length > used && data[used] == (byte) 0xBA) {
                input.addFirst(Arrays.copyOfRange(data, used, data.length));
            }
        }

        /** The frame whose payload is still arriving. */
        public LePacket getPending() {
            return pending;
        }

        public void reset() {
            input.clear();
            buffered.clear();
            bufferedLength = 0;
            pending = null;
        }

        /**
         * Removes the oldest continuation chunk and keeps bufferedLength in step, so the next
         * completeness check counts only what remains.
         */
        public byte[] pollBuffered() {
            byte[] b = buffered.poll();
            if (b != null) bufferedLength -= b.length;
            return b;
        }

        public int bufferedCount() {
            return buffered.size();
        }
    }
}
