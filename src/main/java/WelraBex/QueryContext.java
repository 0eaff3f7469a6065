package WelraBex;

/**
 * What a BaseReader needs of its session: the API's address and key.
 */
public class QueryContext {
    private final String url;
    private final String apiKey;

    /**
     * @param definition the query that the reader serves, or null; the address and key do not
     *                   depend on it
     */
    public QueryContext(Session session, QueryDefinition definition) {
        // The session must be a SessionConfig.
        SessionConfig config = (SessionConfig) session;
        this.url = config.getProperty(ConfigKey.URL, "");
        // Defaults to null so that BaseReader leaves out the Api-Token header.
        this.apiKey = config.getProperty(ConfigKey.APIKey, null);
    }

    public String getUrl() {
        return url;
    }

    public String getApiKey() {
        return apiKey;
    }
}
