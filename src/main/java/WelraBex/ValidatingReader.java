package WelraBex;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the reader of a write: an answer that reports a failure in place of a record, the API's
 * errors list or its message, ends in a DriverException that carries it.
 */
public class ValidatingReader implements ResultStream {
    private final ResultStream inner;

    public ValidatingReader(Session session, ResultStream inner, ReadOptions options) {
        this.inner = inner;
    }

    @Override
    public String exchange(String method, String path, Map<String, String> headers, String body) throws Exception {
        String answer = inner.exchange(method, path, headers, body);
        // The answer must be a JSON object; other text makes JSONObject throw a JSONException.
        JSONObject json = new JSONObject(answer);
        JSONArray errors = json.optJSONArray("errors");
        if (errors != null) {
            throw new DriverException("The API refused the " + method + " of " + path + ": " + errors);
        }
        // Checked after errors, so an answer with both reports the list; any message key fails,
        // whatever its value.
        if (json.has("message")) {
            throw new DriverException(json.optString("message"));
        }
        return answer;
    }
}
