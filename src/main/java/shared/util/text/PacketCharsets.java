package shared.util.text;

import java.nio.charset.Charset;

import common.text.encoding.ThrowableText;

/**
 * The charset of the watch's text packets, as ThrowableText names it.
 */
public final class PacketCharsets {
    public static final Charset DEFAULT = ThrowableText.CHARSET;

    private PacketCharsets() {
    }
}
