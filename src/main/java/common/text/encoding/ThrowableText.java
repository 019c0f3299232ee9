package common.text.encoding;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charset of the watch's text packets.
 */
public final class ThrowableText {
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    private ThrowableText() {
    }
}
