package WelraBex;

import java.util.Map;

/**
 * Writes each exchange, its method, path and what came back, to standard error.
 */
public class DiagnosticReader implements ResultStream {
    public static boolean enabled;
    private final ResultStream inner;

    public DiagnosticReader(Session session, ResultStream inner) {
        this.inner = inner;
    }

    @Override
    public String exchange(String method, String path, Map<String, String> headers, String body) throws Exception {
        // Logging follows the inner exchange, so a failed exchange throws before anything is
        // printed.
        String answer = inner.exchange(method, path, headers, body);
        System.err.println(method + " " + path + " -> " + answer);
        return answer;
    }
}
