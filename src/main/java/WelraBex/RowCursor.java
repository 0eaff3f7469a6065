package WelraBex;

/**
 * A cursor over the rows of a result. It starts before the first row; seek(pos) moves to row pos,
 * counted from 0, and a negative pos moves before the first row.
 */
public interface RowCursor {
    boolean previous() throws Exception;

    boolean next() throws Exception;

    boolean seek(int pos) throws Exception;

    void close() throws Exception;

    ColumnInfo[] getColumns() throws Exception;

    Object getValue(int column) throws Exception;

    Object getValueAt(int row, int column) throws Exception;

    int size();

    int getPosition() throws Exception;

    void setOptions(CursorOptions context);
}
