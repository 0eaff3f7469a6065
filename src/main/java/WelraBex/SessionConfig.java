/*
 * Holds the caller's settings keyed by ConfigKey. getProperty gives the fallback only for an
 * absent key, and returns an empty value as it stands.
 */
package WelraBex;

import java.util.Map;

/**
 * A session's settings, given by the caller.
 */
public class SessionConfig implements Session {
    private final Map<ConfigKey, String> properties;

    public SessionConfig(Map<ConfigKey, String> properties) {
        this.properties = properties;
    }

    public String getProperty(ConfigKey key, String defaultValue) {
        return properties.getOrDefault(key, defaultValue);
    }
}
