// Stand-in for the error-report collector, the server that ErrorReporter posts crash reports to
// (string error_server_url): a small HTTP server on loopback that accepts the form POST at
// /ertrack/, decodes its fields and keeps what it got.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ErrorCollectorStandIn {
    /** Every report received, as its decoded form fields, in arrival order. */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public ErrorCollectorStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ertrack/", this::handle);
    }

    public void start() {
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            Map<String, String> fields = new HashMap<>();
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            received.add(fields);
            System.out.println("error collector: report from " + fields.get("package_name") + " "
                    + fields.get("package_ver_code") + ", " + String.valueOf(fields.get("report")).length() + " chars");
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the collector on its own: port 1338 unless given. */
    public static void main(String[] args) throws IOException {
        new ErrorCollectorStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 1338).start();
    }
}
