package WelraBex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import activecampaign.ApiStub;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReaderChainTest {
    private ApiStub api;

    @BeforeEach
    void start() throws Exception {
        api = new ApiStub(0, "key");
    }

    @AfterEach
    void stop() {
        api.stop();
        DiagnosticReader.enabled = false;
    }

    private SessionConfig session(ConfigKey credential, String value) {
        return new SessionConfig(credential == ConfigKey.APIKey
                ? Map.of(ConfigKey.URL, api.getUrl(), ConfigKey.APIKey, value)
                : Map.of(ConfigKey.URL, api.getUrl(), ConfigKey.UseOAuth, "true", ConfigKey.OAuthAccessToken, value));
    }

    /**
     * What the reader's chain printed to standard error for one GET of tags.
     */
    private static String printedBy(ResultStream reader) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            reader.exchange("GET", "tags", Map.of(), null);
        } finally {
            System.setErr(err);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    void chainReachesTheApiThroughTheCallersWrapper() throws Exception {
        ResultStream reader = MetadataUtils.buildReader(session(ConfigKey.APIKey, "key"), AccessMode.READ,
                new DiagnosticReader(null, null));
        assertEquals("GET tags -> {\"meta\":{\"total\":\"0\"},\"tags\":[]}" + System.lineSeparator(), printedBy(reader));
    }

    @Test
    void diagnosticsPrintEachExchangeWhenEnabled() throws Exception {
        DiagnosticReader.enabled = true;
        assertTrue(printedBy(MetadataUtils.buildReader(session(ConfigKey.APIKey, "key"), AccessMode.READ, null))
                .startsWith("GET tags -> {"));
    }

    @Test
    void oauthTokenReachesTheApi() throws Exception {
        String good = MetadataUtils.buildReader(session(ConfigKey.OAuthAccessToken, "key"), AccessMode.READ, null)
                .exchange("GET", "tags", Map.of(), null);
        assertTrue(good.contains("\"tags\":[]"));
        String refused = MetadataUtils.buildReader(session(ConfigKey.OAuthAccessToken, "wrong"), AccessMode.READ, null)
                .exchange("GET", "tags", Map.of(), null);
        assertTrue(refused.contains("not authorized"));
    }

    @Test
    void rejectedWriteEndsInDriverException() throws Exception {
        ResultStream writer = MetadataUtils.buildReader(session(ConfigKey.APIKey, "key"), AccessMode.WRITE, null);
        DriverException e = assertThrows(DriverException.class,
                () -> writer.exchange("POST", "tags", Map.of(), "{\"tag\": 1}"));
        assertTrue(e.getMessage().contains("one record"));
        assertThrows(DriverException.class, () -> writer.exchange("DELETE", "tags/9", Map.of(), null));
    }

    @Test
    void baseReaderStripsEscapesAcrossChunks() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] body = ("x".repeat(4094) + "\u001b[31my").getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            SessionConfig session = new SessionConfig(Map.of(ConfigKey.URL, "http://127.0.0.1:" + server.getAddress().getPort()));
            assertEquals("x".repeat(4094) + "y", new BaseReader(session, new QueryContext(session, null))
                    .exchange("GET", "any", Map.of(), null));
        } finally {
            server.stop(0);
        }
    }

    private static String filter(EscapeSequenceFilter filter, String chunk) {
        return new String(filter.filterEscapes(chunk.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    @Test
    void filterDropsSequencesAndKeepsText() {
        EscapeSequenceFilter filter = new EscapeSequenceFilter();
        assertEquals("a", filter(filter, "a\u001b[1"));
        assertEquals("bc", filter(filter, "2;5Hb\u001b[0mc"));
        assertEquals("after", filter(filter, "\u001b]0;title with [2J inside\u0007after"));
        assertEquals("z", filter(filter, "\u001b[\"m\"mz"));
        assertArrayEquals(new byte[0], filter.filterEscapes(new byte[] { 0x1b }));
        assertEquals("q", filter(filter, "Dq"));
    }
}
