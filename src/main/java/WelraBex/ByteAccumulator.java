/*
 * A growable byte buffer over ByteArrayOutputStream: bytes go in singly or by range and come out
 * as a copy, as UTF-8 text or through a prefix test. clear empties it for reuse.
 */
package WelraBex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growing run of bytes.
 */
class ByteAccumulator {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    void append(byte value) {
        bytes.write(value);
    }

    /**
     * Appends source[from] up to, not including, source[to].
     */
    void appendRange(byte[] source, int from, int to) {
        // Writes to minus from bytes; for example, from 2 to 5 writes source[2..4]. A range
        // outside source throws IndexOutOfBoundsException.
        bytes.write(source, from, to - from);
    }

    byte[] toByteArray() {
        return bytes.toByteArray();
    }

    boolean startsWith(byte[] prefix) {
        // Copies the whole buffer on every call.
        byte[] held = bytes.toByteArray();
        // False when fewer bytes are held than the prefix has; an empty prefix always matches.
        return held.length >= prefix.length && Arrays.equals(held, 0, prefix.length, prefix, 0, prefix.length);
    }

    String asText() {
        return bytes.toString(StandardCharsets.UTF_8);
    }

    int size() {
        return bytes.size();
    }

    void clear() {
        bytes.reset();
    }
}
