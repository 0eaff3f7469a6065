/*
 * Wraps an inner ResultStream and adds an Authorization header carrying the OAuth access token.
 * The token is read once from the session when the reader is built.
 */
package WelraBex;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the session's OAuth token as a Bearer authorization on each exchange.
 */
public class AuthReader implements ResultStream {
    private final String token;
    private final ResultStream inner;

    public AuthReader(Session session, ResultStream inner) {
        // The session must be a SessionConfig; when no token is set the header is sent as "Bearer
        // " with nothing after it.
        this.token = ((SessionConfig) session).getProperty(ConfigKey.OAuthAccessToken, "");
        this.inner = inner;
    }

    @Override
    public String exchange(String method, String path, Map<String, String> headers, String body) throws Exception {
        // Works on a copy because callers pass Map.of maps, which cannot change; any Authorization
        // header already present is replaced.
        Map<String, String> withToken = new HashMap<>(headers);
        withToken.put("Authorization", "Bearer " + token);
        return inner.exchange(method, path, withToken, body);
    }
}
