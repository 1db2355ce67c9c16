import java.io.UnsupportedEncodingException;

/**
 * Data pack and text decoding. The data pack's cipher (rotate, toByte) is not rebuilt: it passes
 * each byte through unchanged, and the shipped data pack is stored unhidden. The UTF-8 decoding is
 * real.
 */
public final class Cipher {
    public static int rotate(byte value, int key) {
        return value;
    }

    public static byte toByte(int value) {
        return (byte) value;
    }

    /**
     * Text from UTF-8 held as one char 0-255 a byte, as new String(bytes) reads it.
     */
    public static String decode(String text) {
        try {
            return new String(text.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Decodes the resource's content when always is set or when its header's byte 0, now in
     * Config.tokenBytes, says the text is UTF-8 (2).
     */
    public static void decode(TextResource resource, boolean always) {
        if (always || Config.tokenBytes[0] == 2) {
            resource.content = decode(resource.content);
        }
    }

    public static int range(int from, int to) {
        return to - from;
    }
}
