package WelraBex;

/**
 * A session with the API. Its settings are a SessionConfig.
 */
public interface Session {
}
