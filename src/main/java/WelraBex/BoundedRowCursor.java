/*
 * Caps forward movement of a wrapped RowCursor at a fixed number of rows by keeping its own
 * counter next to the wrapped cursor's position. next, previous and seek update that counter and
 * forward the move, while reads, size, position, options and closing pass straight through.
 */
package WelraBex;

class BoundedRowCursor implements RowCursor {
    private RowCursor cursor;
    private int size;
    /**
     * Counts the rows stepped past so far and stays within 0..size, since moveNext stops at size
     * and movePrevious clamps at 0.
     */
    private int position;

    public BoundedRowCursor(RowCursor cursor, int size) {
        // A negative limit becomes 0, so next never succeeds.
        if (size < 0) {
            size = 0;
        }
        this.cursor = cursor;
        this.size = size;
        this.position = 0;
    }

    private boolean movePrevious() {
        position--;
        if (position < 0) {
            position = 0;
        }
        return true;
    }

    private boolean moveNext() {
        if (position >= size) {
            return false;
        }
        position++;
        return true;
    }

    private boolean moveTo(int pos) {
        if (pos < 0) {
            pos = -1;
        }
        if (pos >= size) {
            return false;
        }
        // Seeking to row pos counts pos+1 rows as used, e.g. with size 5 a seek to 2 leaves two
        // more next calls; a negative pos resets the counter to 0.
        position = pos + 1;
        return true;
    }

    /**
     * The wrapped cursor moves first, and the counter is lowered only when that succeeds.
     */
    @Override
    public boolean previous() throws Exception {
        return cursor.previous() && movePrevious();
    }

    /**
     * The limit is checked first, so the wrapped cursor is not advanced once the limit is reached;
     * the counter still rises even if the wrapped next then returns false.
     */
    @Override
    public boolean next() throws Exception {
        return moveNext() && cursor.next();
    }

    @Override
    public boolean seek(int pos) throws Exception {
        return moveTo(pos) && cursor.seek(pos);
    }

    @Override
    public void close() throws Exception {
        cursor.close();
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        return cursor.getColumns();
    }

    @Override
    public Object getValue(int column) throws Exception {
        return cursor.getValue(column);
    }

    @Override
    public Object getValueAt(int row, int column) throws Exception {
        return cursor.getValueAt(row, column);
    }

    /**
     * Reports the smaller of the two, e.g. 100 wrapped rows capped at 10 reports 10.
     */
    @Override
    public int size() {
        return Math.min(cursor.size(), size);
    }

    @Override
    public int getPosition() throws Exception {
        return cursor.getPosition();
    }

    @Override
    public void setOptions(CursorOptions context) {
        cursor.setOptions(context);
    }
}
