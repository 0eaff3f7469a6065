package WelraBex;

import java.util.List;

/**
 * A cursor over rows held in memory, each an array of values in the order of the columns.
 */
class ListRowCursor implements RowCursor {
    private final ColumnInfo[] columns;
    private final List<Object[]> rows;
    /**
     * -1 stands before the first row. getValue needs next() or seek() first.
     */
    private int position = -1;

    ListRowCursor(ColumnInfo[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public boolean previous() {
        // This never moves below row 0, so once on a row it cannot go back to before the first.
        if (position <= 0) {
            return false;
        }
        position--;
        return true;
    }

    @Override
    public boolean next() {
        // For example, with 3 rows next() moves to 0, 1 and 2, then gives false.
        if (position + 1 >= rows.size()) {
            return false;
        }
        position++;
        return true;
    }

    @Override
    public boolean seek(int pos) {
        if (pos >= rows.size()) {
            return false;
        }
        // Any pos below size is taken; a negative pos clamps to -1, before the first row.
        position = Math.max(pos, -1);
        return true;
    }

    @Override
    public void close() {
        // Nothing to release: the rows are in memory.
    }

    @Override
    public ColumnInfo[] getColumns() {
        return columns;
    }

    @Override
    public Object getValue(int column) {
        // At position -1 this throws IndexOutOfBoundsException.
        return rows.get(position)[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        // This does not use or move the position.
        return rows.get(row)[column];
    }

    @Override
    public int size() {
        return rows.size();
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setOptions(CursorOptions context) {
        // Rows in memory take no options.
    }
}
