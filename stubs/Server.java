import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the game's server, not the real one: it keeps what it is sent in memory, on
 * localhost, and answers in UTF-8 with the reply between [ndge] and [/ndge].
 * GET ?act=getcomments: the comments, one a line. POST ?act=addpost (name, msg): stores one.
 * POST ?act=get (number): the names added under the number, one a line. POST ?act=add (name,
 * number): stores one, empty 200. Any other GET serves that file from stubs/.
 * Run from the project's folder: java stubs/Server.java [port], 8765 by default.
 */
public class Server {
    static final List<String> comments = new ArrayList<>();
    static final Map<String, List<String>> entries = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", Server::handle);
        server.start();
        System.out.println("game server stand-in on http://localhost:" + port + "/");
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String act = parse(exchange.getRequestURI().getRawQuery()).getOrDefault("act", "");
        String reply = null;
        if (act.equals("getcomments")) {
            reply = String.join("\n", comments);
        } else if (act.equals("addpost")) {
            comments.add(form.get("name") + ": " + form.get("msg"));
            reply = "Comment from " + form.get("name") + " added";
        } else if (act.equals("get")) {
            reply = String.join("\n", entries.getOrDefault(form.get("number"), new ArrayList<>()));
        } else if (act.equals("add")) {
            entries.computeIfAbsent(form.get("number"), number -> new ArrayList<>()).add(form.get("name"));
            send(exchange, 200, new byte[0]);
            return;
        }

        if (reply != null) {
            send(exchange, 200, ("[ndge]" + reply + "[/ndge]").getBytes(StandardCharsets.UTF_8));
            return;
        }

        Path file = Paths.get("stubs", exchange.getRequestURI().getPath()).normalize();
        if (file.startsWith("stubs") && Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }

        return values;
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
