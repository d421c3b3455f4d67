/*
 * Stand-in for the send-to-computer server (not to be had here): keeps each sent text in memory
 * under its id. /smwinsert (form id, content, remark) stores, /smwget?id= gives the text back,
 * /smwdel (form or query id) removes it. Insert and delete answer {"Result":"1"} or {"Result":"0"}.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SmwHandlers {
    public static void register(HttpServer server) {
        Map<String, String> texts = new ConcurrentHashMap<>();
        server.createContext("/smwinsert", ex -> {
            Map<String, String> form = form(ex);
            String id = form.get("id"), content = form.get("content");
            boolean ok = id != null && !id.isEmpty() && content != null && !content.isEmpty();
            if (ok) {
                texts.put(id, content);
            }
            answer(ex, 200, "application/json", "{\"Result\":\"" + (ok ? 1 : 0) + "\"}");
        });
        server.createContext("/smwget", ex -> {
            String text = texts.get(String.valueOf(form(ex).get("id")));
            answer(ex, text == null ? 404 : 200, "text/plain", text == null ? "" : text);
        });
        server.createContext("/smwdel", ex -> {
            boolean ok = texts.remove(String.valueOf(form(ex).get("id"))) != null;
            answer(ex, 200, "application/json", "{\"Result\":\"" + (ok ? 1 : 0) + "\"}");
        });
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> map = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void answer(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
