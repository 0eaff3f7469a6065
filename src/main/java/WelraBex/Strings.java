/*
 * Static helpers that treat null and empty text alike as missing and fall back to a given default,
 * for plain text, booleans and ints.
 */
package WelraBex;

import java.util.List;

/**
 * Text helpers for metadata values, where a missing value is null or empty.
 */
public class Strings {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String toText(boolean value) {
        return String.valueOf(value);
    }

    public static String orDefault(String value, String fallback) {
        return isEmpty(value) ? fallback : value;
    }

    public static boolean toBoolean(String value, boolean fallback) {
        // Any text other than "true" in some case gives false, not the fallback, so "yes" or "1"
        // reads as false.
        return isEmpty(value) ? fallback : Boolean.parseBoolean(value.trim());
    }

    public static int toInt(String value, int fallback) {
        if (isEmpty(value)) {
            return fallback;
        }
        try {
            // Trims first, so " 12 " gives 12. Text such as "1.5", or a number beyond int range,
            // gives the fallback.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls count as equal; null and any text do not.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static <T> void addAll(List<T> target, List<? extends T> source) {
        target.addAll(source);
    }
}
