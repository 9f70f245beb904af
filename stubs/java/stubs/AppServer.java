/*
 * Stand-in for the app server (HTTP), on loopback: only getOrgType.do, the request that the
 * unit-type chooser sends. Its unit types come from its own data file, stubs/data/unit_types.json.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AppServer {

    private final HttpServer server;

    private AppServer(HttpServer server) {
        this.server = server;
    }

    /** Serves on 127.0.0.1 at the port given, 0 for any free port. */
    public static AppServer start(int port) throws IOException {
        final String unitTypes = new String(Files.readAllBytes(
                Paths.get(System.getProperty("stubs.dir", "stubs"), "data", "unit_types.json")), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/securityapp/realtimemonitoring/getOrgType.do", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String userId = formValue(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "_user_id");
                String reply = userId == null || userId.isEmpty()
                        ? "{\"success\":\"false\",\"rows\":[]}"
                        : "{\"success\":\"true\",\"rows\":" + unitTypes + "}";
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return new AppServer(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }

    /** The value of name in a form-encoded body, or null. */
    private static String formValue(String body, String name) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }
}
