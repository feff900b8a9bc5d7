package com.cytemex.maco.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the MACO meter-reading service: a small HTTP server on localhost that answers from a JSON
 * file {"headers": [...], "details": [...]}, where a detail names its header by id in "headerId".
 * POST /headers and POST /details take {"filters": [{"key": "a.b", "operation": "=", "value": v}], "limit": n}
 * and answer the JSON array of the rows that match every filter (at most limit). A dotted key walks nested
 * objects and values are compared as text; every operation is taken as "=". Details are answered with
 * headerId replaced by the whole header, so that keys such as headerId.prmId resolve.
 *
 * <pre>
 * java ... com.cytemex.maco.server.MacoServer &lt;readings.json&gt; &lt;port&gt;
 * </pre>
 */
public class MacoServer {

    private final HttpServer server;

    private MacoServer(Path readings, int port) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(readings)).getAsJsonObject();
        JsonArray headers = data.getAsJsonArray("headers");
        JsonArray details = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("details")) {
            JsonObject detail = element.getAsJsonObject().deepCopy();
            for (JsonElement header : headers) {
                if (detail.has("headerId") && text(header.getAsJsonObject().get("id")).equals(text(detail.get("headerId")))) {
                    detail.add("headerId", header);
                }
            }
            details.add(detail);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/headers", exchange -> answer(exchange, headers));
        server.createContext("/details", exchange -> answer(exchange, details));
        server.start();
    }

    /** Starts the server on this port of localhost (0: any free port, see {@link #getPort()}). */
    public static MacoServer start(Path readings, int port) throws IOException {
        return new MacoServer(readings, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, JsonArray rows) throws IOException {
        int status = 200;
        JsonArray found = new JsonArray();
        try {
            JsonObject query = JsonParser.parseString(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            int limit = query.has("limit") ? query.get("limit").getAsInt() : Integer.MAX_VALUE;
            JsonArray filters = query.has("filters") ? query.getAsJsonArray("filters") : new JsonArray();
            for (JsonElement row : rows) {
                if (found.size() < limit && matches(row, filters)) {
                    found.add(row);
                }
            }
        } catch (RuntimeException e) {
            status = 400;
        }
        byte[] body = (status == 200 ? found.toString() : "bad request").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean matches(JsonElement row, JsonArray filters) {
        for (JsonElement element : filters) {
            JsonObject filter = element.getAsJsonObject();
            JsonElement value = row;
            for (String key : filter.get("key").getAsString().split("\\.")) {
                value = value != null && value.isJsonObject() ? value.getAsJsonObject().get(key) : null;
            }
            if (value == null || !value.isJsonPrimitive() || !text(value).equals(text(filter.get("value")))) {
                return false;
            }
        }
        return true;
    }

    private static String text(JsonElement value) {
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public static void main(String[] args) throws IOException {
        MacoServer server = start(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("MACO stand-in on http://localhost:" + server.getPort());
    }
}
