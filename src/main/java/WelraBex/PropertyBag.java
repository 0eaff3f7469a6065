package WelraBex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects one row of values by key at a time; commit() closes the row and keeps it in getRows().
 */
public class PropertyBag {
    private Map<String, Object> current = new LinkedHashMap<>();
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public Object get(String key) {
        // Only the open row is visible, not committed ones.
        return current.get(key);
    }

    public void put(String key, Object value) {
        current.put(key, value);
    }

    public void commit() {
        rows.add(current);
        // A new map is started so that later puts do not change the committed row. Committing with
        // nothing put adds an empty row.
        current = new LinkedHashMap<>();
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }
}
