/*
 * Sends a request to the session's address plus /api/3/ plus the path. It adds JSON Accept and
 * Content-Type headers, adds an Api-Token header when a key is set, and then adds the caller's
 * headers. The response body passes through an EscapeSequenceFilter in chunks of up to 4096 bytes,
 * is collected in a ByteAccumulator and is decoded as UTF-8.
 */
package WelraBex;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.Map;

/**
 * The innermost reader: sends the request to the session's API with its key, and reads the
 * answer, also that of an error status, in chunks with escape sequences stripped.
 */
public class BaseReader implements ResultStream {
    /**
     * One HttpClient is shared by every BaseReader.
     */
    private static final HttpClient client = HttpClient.newHttpClient();
    private final QueryContext context;

    public BaseReader(Session session, QueryContext context) {
        this.context = context;
    }

    @Override
    public String exchange(String method, String path, Map<String, String> headers, String body) throws Exception {
        // For example, address A and path contacts give A/api/3/contacts; a null body sends no
        // body at all.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(context.getUrl() + "/api/3/" + path))
                .method(method, body == null
                        ? HttpRequest.BodyPublishers.noBody()
                        : HttpRequest.BodyPublishers.ofString(body))
                .header("Accept", "application/json")
                .header("Content-Type", "application/json");
        if (!Strings.isEmpty(context.getApiKey())) {
            request.header("Api-Token", context.getApiKey());
        }
        // HttpRequest.Builder.header adds a value rather than replacing one, so a name that
        // repeats a default header is sent twice.
        headers.forEach(request::header);
        HttpResponse<InputStream> response = client.send(request.build(), HttpResponse.BodyHandlers.ofInputStream());
        EscapeSequenceFilter filter = new EscapeSequenceFilter();
        ByteAccumulator text = new ByteAccumulator();
        byte[] chunk = new byte[4096];
        try (InputStream in = response.body()) {
            // The loop ends when read returns -1 at the end of the stream.
            for (int read = in.read(chunk); read > 0; read = in.read(chunk)) {
                // copyOf trims the buffer to the bytes just read, so stale bytes from an earlier,
                // longer chunk never reach the filter.
                byte[] kept = filter.filterEscapes(Arrays.copyOf(chunk, read));
                text.appendRange(kept, 0, kept.length);
            }
        }
        // Decoding happens only after every chunk is joined, so a multi-byte UTF-8 character that
        // spans two chunks still decodes whole.
        return text.asText();
    }
}
