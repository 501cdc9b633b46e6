/*
 * Stand-in for the two servers that MonitorApp calls and this machine cannot reach: the IP lookup
 * (GET /json) and the maker's monitor server (POST /monitor). It is not the real service. It
 * answers the lookup with the caller's own address as "ip" and nothing else, since it has no
 * location data, and prints each field of a monitor post.
 *
 * Run it with the JDK alone: java stubs/MonitorServer.java [port]   (port 8089 by default)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class MonitorServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/json", exchange -> reply(exchange,
                "{\"ip\":\"" + exchange.getRemoteAddress().getAddress().getHostAddress() + "\"}"));
        server.createContext("/monitor", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("Monitor post:");
            for (String pair : form.split("&")) {
                String[] field = pair.split("=", 2);
                System.out.println("  " + decode(field[0]) + " = " + (field.length > 1 ? decode(field[1]) : ""));
            }
            reply(exchange, "{\"status\":\"ok\"}");
        });
        server.start();
        System.out.println("Monitor stand-in listening on http://localhost:" + port);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
