// Response writers shared by the stand-ins: JSON, XML, PNG and short plain-text answers.
package standin;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class Replies {
    static final String JSON = "application/json; charset=UTF-8";
    static final String XML = "text/xml; charset=utf-8";
    static final String TEXT = "text/plain; charset=UTF-8";

    private Replies() {
    }

    static void json(HttpExchange exchange, int status, JsonElement body) throws IOException {
        bytes(exchange, status, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void xml(HttpExchange exchange, int status, String body) throws IOException {
        bytes(exchange, status, XML, body.getBytes(StandardCharsets.UTF_8));
    }

    static void text(HttpExchange exchange, int status, String message) throws IOException {
        bytes(exchange, status, TEXT, (message + "\n").getBytes(StandardCharsets.UTF_8));
    }

    static void bytes(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Answers a request that failed unexpectedly, so the client never waits on a dropped exchange. */
    static void internalError(HttpExchange exchange) {
        try {
            text(exchange, 500, "internal error in stand-in service");
        } catch (IOException | RuntimeException ignored) {
            // headers were probably sent already; closing below is all that is left
        } finally {
            exchange.close();
        }
    }
}
