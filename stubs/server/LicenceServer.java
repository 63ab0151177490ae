/*
 * Stand-in for the content apps' licence server, which can't be had: it always refuses. Served by
 * the store's stand-in (StoreServer) under /app/, in the same encoding. app/signup and app/login are
 * the store's own plain sign-in (the same users, passwords and sessions); app/query_active refuses
 * whatever the user and the session, in the protocol's refusal form (result "message", with an
 * error type) in the app's language, so it hands out no licence code, no product list and no file.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

class LicenceServer implements HttpHandler {
    private static final String REFUSAL = "{\"result\":\"message\",\"message\":\"این دستگاه مجوز فعالی ندارد.\","
            + "\"message_args\":{\"title\":\"مجوز\",\"type\":\"error\"}}";

    private final StoreServer store;

    LicenceServer(StoreServer store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/app/".length());
        switch (endpoint) {
            case "signup":
            case "login":
                store.api(exchange);
                return;
            case "query_active":
                StoreServer.send(exchange, 200, "text/plain; charset=utf-8",
                        StoreServer.encrypted(REFUSAL).getBytes(StandardCharsets.UTF_8));
                return;
            default:
                StoreServer.send(exchange, 404, "text/plain", ("no endpoint " + endpoint).getBytes(StandardCharsets.UTF_8));
        }
    }
}
