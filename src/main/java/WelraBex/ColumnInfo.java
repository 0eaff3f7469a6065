/*
 * Pairs a column's index within a cursor row with its name; ListRowCursor rows are arrays read at
 * that index.
 */
package WelraBex;

public class ColumnInfo {
    private final int index;
    private final String name;

    public ColumnInfo(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
