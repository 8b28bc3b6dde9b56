package codec;

/**
 * Checks text written as hex bytes.
 */
public class HexUtil {
    /** True for a non-empty string of hex digit pairs, e.g. "FBFA003C00". */
    public static boolean isHex(String text) {
        // Odd lengths are rejected because two hex digits make one byte.
        return text != null && text.length() > 0 && text.length() % 2 == 0
                && text.matches("[0-9A-Fa-f]+");
    }
}
