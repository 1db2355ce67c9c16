import java.io.UnsupportedEncodingException;

/**
 * Text resource steps. The resource cipher (mix, permute, substitute) is not rebuilt: each passes
 * its byte through unchanged, and the shipped resources are stored unhidden. The key walk and the
 * UTF-8 encoding are real.
 */
public final class Codec {
    public static int mix(int value, int key) {
        return value;
    }

    public static int permute(int value) {
        return value;
    }

    public static int substitute(int value) {
        return value;
    }

    /**
     * The key index after index, cycling through 1 .. tokenBytes.length - 1; byte 0 is the text
     * encoding byte and never a key byte.
     */
    public static int nextKeyIndex(int index) {
        return index + 1 < Config.tokenBytes.length ? index + 1 : 1;
    }

    /**
     * The UTF-8 bytes of text, one char 0-255 each, so that getBytes() gives them back as they are.
     */
    public static String encodeText(String text) {
        try {
            return new String(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
