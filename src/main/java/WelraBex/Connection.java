package WelraBex;

/**
 * A connection to the ActiveCampaign API that the session's settings name.
 */
public class Connection {
    private final QueryExecutor executor;
    /**
     * One state for each connection; each write replaces the rows of the one before.
     */
    private final ConnectionState state = new ConnectionState();

    public Connection(SessionConfig session) {
        // The executor gets this connection so it can list columns and keep write results in this
        // state.
        this.executor = new QueryExecutor(this, session);
    }

    public QueryExecutor getExecutor() {
        return executor;
    }

    public ConnectionState getState() {
        return state;
    }

    /**
     * The catalog that the connection's tables stand in.
     */
    public String getCatalog() {
        // This is fixed and does not depend on the session.
        return "ActiveCampaign";
    }

    /**
     * The schema that the connection's tables stand in.
     */
    public String getSchema() {
        return "ActiveCampaign";
    }
}
