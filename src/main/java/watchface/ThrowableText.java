package watchface;

/**
 * A throwable as one line of text.
 */
public final class ThrowableText {
    private ThrowableText() {
    }

    public static String describe(Throwable t) {
        return t == null ? "null" : t.getClass().getSimpleName() + ": " + t.getMessage();
    }
}
