package WelraBex;

/**
 * The session settings: the API's address (without /api/3), its key, and OAuth.
 */
public enum ConfigKey {
    /**
     * QueryContext reads URL and APIKey, and AuthReader reads OAuthAccessToken, all as strings.
     */
    URL, APIKey, UseOAuth, OAuthAccessToken
}
