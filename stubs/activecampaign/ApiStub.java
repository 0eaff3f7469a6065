// A stand-in for the ActiveCampaign API (version 3), which cannot be had here: a small HTTP server on
// a loopback port that holds records in memory. It is not the real service.
package activecampaign;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves /api/3/{resource} (GET the list, POST one record) and /api/3/{resource}/{id} (GET, PUT,
 * DELETE) to callers that send the key it was started with, as an Api-Token header or a Bearer
 * token. Run alone: ApiStub PORT KEY.
 */
public class ApiStub {
    private final HttpServer server;
    private final String apiKey;
    /**
     * Records live only in this process's memory and vanish when the server stops, unlike the real
     * service, which keeps them.
     */
    private final Map<String, Map<String, JSONObject>> records = new HashMap<>();
    private final Map<String, String> recordKeys = new HashMap<>();
    private int nextId = 1;

    public ApiStub(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/3/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ApiStub stub = new ApiStub(Integer.parseInt(args[0]), args[1]);
        System.out.println("Stand-in ActiveCampaign API at " + stub.getUrl());
    }

    /**
     * The address to give a session as its URL.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/api/3/".length()).split("/");
        String method = exchange.getRequestMethod();
        String resource = path[0];
        Map<String, JSONObject> held = records.computeIfAbsent(resource, r -> new LinkedHashMap<>());
        boolean write = method.equals("POST") || method.equals("PUT");
        JSONObject body = write ? record(exchange) : null;
        int status = 200;
        JSONObject answer;
        if (!authorized(exchange.getRequestHeaders())) {
            status = 403;
            answer = message("You are not authorized to access this resource");
        } else if (path.length == 2 && !held.containsKey(path[1])) {
            status = 404;
            answer = message("No Result found for " + resource + " with id " + path[1]);
        } else if (write && body == null) {
            status = 422;
            answer = new JSONObject().put("errors", new JSONArray().put(new JSONObject()
                    .put("title", "The request body must hold one record under its key")
                    .put("source", new JSONObject().put("pointer", "/data"))));
        } else if (path.length == 1 && method.equals("GET")) {
            answer = new JSONObject().put(resource, new JSONArray(held.values()))
                    .put("meta", new JSONObject().put("total", String.valueOf(held.size())));
        } else if (path.length == 1 && method.equals("POST")) {
            String key = body.keys().next();
            JSONObject record = body.getJSONObject(key).put("id", String.valueOf(nextId++));
            held.put(record.getString("id"), record);
            recordKeys.put(resource, key);
            status = 201;
            answer = new JSONObject().put(key, record);
        } else if (path.length == 2 && method.equals("GET")) {
            answer = new JSONObject().put(recordKeys.get(resource), held.get(path[1]));
        } else if (path.length == 2 && method.equals("PUT")) {
            JSONObject record = held.get(path[1]);
            JSONObject fields = body.getJSONObject(body.keys().next());
            for (String field : fields.keySet()) {
                record.put(field, fields.get(field));
            }
            answer = new JSONObject().put(recordKeys.get(resource), record);
        } else if (path.length == 2 && method.equals("DELETE")) {
            held.remove(path[1]);
            answer = new JSONObject();
        } else {
            status = 405;
            answer = message(method + " is not allowed on " + exchange.getRequestURI().getPath());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean authorized(Headers headers) {
        return apiKey.equals(headers.getFirst("Api-Token"))
                || ("Bearer " + apiKey).equals(headers.getFirst("Authorization"));
    }

    /**
     * The request's body when it is one record under its key, else null.
     */
    private static JSONObject record(HttpExchange exchange) throws IOException {
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            return body.length() == 1 && body.optJSONObject(body.keys().next()) != null ? body : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject message(String text) {
        return new JSONObject().put("message", text);
    }
}
