package WelraBex;

/**
 * A parsed statement as a target of execution.
 */
public class QueryTarget {
    private final ParsedQuery query;

    /**
     * @param index the statement's place in its batch, from 1; statements run one at a time
     */
    public QueryTarget(ParsedQuery query, int index) {
        this.query = query;
    }

    public ParsedQuery getQuery() {
        return query;
    }
}
