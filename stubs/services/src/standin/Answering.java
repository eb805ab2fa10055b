// Base of the stand-in handlers: every exchange gets an answer (500 on a fault) and is closed.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;

abstract class Answering implements HttpHandler {

    @Override
    public final void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (RuntimeException e) {
            Replies.internalError(exchange);
        } finally {
            exchange.close();
        }
    }

    abstract void answer(HttpExchange exchange) throws IOException;
}
