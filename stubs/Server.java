// Stand-in for the app's status server and its tracker server, on this machine:
//   java stubs/Server.java 8089 stubs/status.json
// POST /status.php answers with the given JSON file; every other path answers 204. Each request
// is printed: method, path, query and form body.
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class Server {
    public static void main(String[] args) throws Exception {
        Path status = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + " query=" + exchange.getRequestURI().getRawQuery() + " body=" + body);
            if ("POST".equals(exchange.getRequestMethod()) && "/status.php".equals(exchange.getRequestURI().getPath())) {
                byte[] reply = Files.readAllBytes(status);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            } else {
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
        System.out.println("listening on 127.0.0.1:" + args[0]);
    }
}
