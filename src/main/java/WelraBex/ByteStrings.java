/*
 * Small static helpers for UTF-8 conversion, literal splitting and byte-array equality.
 */
package WelraBex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Pattern;

class ByteStrings {
    static String[] split(String text, String separator) {
        // Pattern.quote makes the separator literal, so "." splits on dots; String.split drops
        // trailing empty strings.
        return text.split(Pattern.quote(separator));
    }

    static String decode(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, StandardCharsets.UTF_8);
    }

    static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
