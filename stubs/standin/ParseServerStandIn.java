// Stand-in for the Parse backend (a hosted Parse server), which can't be had here: a small HTTP
// server on loopback that answers the REST call the Parse Android SDK makes for a query,
// POST <base>classes/<Class>, with every object of that class, and serves the files they name.
// Objects are <root>/<Class>/*.json (sorted by file name); "${BASE}" in them becomes the live
// base URL (http://127.0.0.1:<port>/parse/). Files are <root>/files/<name>, at <base>files/<name>.
// Anything else is a 404 with a Parse error body.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class ParseServerStandIn {
    private static final String PATH = "/parse/";

    private final File root;
    private final HttpServer server;
    private final String base;

    public ParseServerStandIn(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        ex.getRequestBody().readAllBytes();
        byte[] body = null;
        String type = "application/json";
        if (ex.getRequestMethod().equals("POST") && path.startsWith(PATH + "classes/")) {
            body = query(path.substring((PATH + "classes/").length()));
        } else if (ex.getRequestMethod().equals("GET") && path.startsWith(PATH + "files/")) {
            body = file(new File(root, "files"), path.substring((PATH + "files/").length()));
            type = "application/octet-stream";
        }
        int code = 200;
        if (body == null) {
            code = 404;
            type = "application/json";
            body = "{\"code\":101,\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private byte[] query(String className) throws IOException {
        File[] list = new File(root, className).listFiles((dir, name) -> name.endsWith(".json"));
        if (className.contains("/") || className.startsWith(".") || list == null) {
            return null;
        }
        Arrays.sort(list);
        StringBuilder sb = new StringBuilder("{\"results\":[");
        for (int i = 0; i < list.length; i++) {
            String obj = new String(Files.readAllBytes(list[i].toPath()), StandardCharsets.UTF_8);
            sb.append(i > 0 ? "," : "").append(obj.trim().replace("${BASE}", base));
        }
        return sb.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] file(File dir, String name) throws IOException {
        File f = new File(dir, name);
        if (name.contains("/") || name.startsWith(".") || !f.isFile()) {
            return null;
        }
        return Files.readAllBytes(f.toPath());
    }

    // Runs alone: ParseServerStandIn [root folder] [port]
    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/parse-data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 1337;
        new ParseServerStandIn(root, port).start();
        System.out.println("Parse stand-in on http://127.0.0.1:" + port + PATH + " serving " + root.getAbsolutePath());
    }
}
