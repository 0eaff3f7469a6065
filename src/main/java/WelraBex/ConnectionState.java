package WelraBex;

import java.util.List;

/**
 * What the connection keeps between statements.
 */
public class ConnectionState {
    private List<ResultRow> rows;

    /**
     * The rows that the API answered for the last write: the record written, or the Id deleted.
     */
    public List<ResultRow> getRows() {
        return rows;
    }

    /**
     * Null until the first write sets it.
     */
    void setRows(List<ResultRow> rows) {
        this.rows = rows;
    }
}
