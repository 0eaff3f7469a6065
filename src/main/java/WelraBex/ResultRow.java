package WelraBex;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of named text values in order. A name may repeat, and names match ignoring case.
 */
public class ResultRow {
    /**
     * A list of name/value pairs, not a map, so that a name can repeat and the order is kept.
     */
    private final List<String[]> entries = new ArrayList<>();

    public void set(String name, String value) {
        entries.add(new String[] { name, value });
    }

    public String get(String name) {
        return getAt(name, 0);
    }

    public int count(String name) {
        int count = 0;
        for (String[] entry : entries) {
            if (entry[0].equalsIgnoreCase(name)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The value of the index-th entry under name, or null when there are fewer.
     */
    public String getAt(String name, int index) {
        for (String[] entry : entries) {
            // index counts down only on matching entries, so getAt("Tag", 1) gives the second Tag
            // value; a negative index gives null.
            if (entry[0].equalsIgnoreCase(name) && index-- == 0) {
                return entry[1];
            }
        }
        return null;
    }

    /**
     * The distinct names that match pattern, where a trailing '*' matches any rest.
     */
    public List<String> matchingKeys(String pattern) {
        boolean prefix = pattern.endsWith("*");
        // A lone '*' gives an empty start, which every name matches.
        String start = prefix ? pattern.substring(0, pattern.length() - 1) : pattern;
        List<String> keys = new ArrayList<>();
        for (String[] entry : entries) {
            // Matching here is case-sensitive, unlike get and count, so Email and EMAIL come back
            // as two keys.
            boolean match = prefix ? entry[0].startsWith(start) : entry[0].equals(start);
            if (match && !keys.contains(entry[0])) {
                keys.add(entry[0]);
            }
        }
        return keys;
    }
}
