/*
 * Stand-in for the servers the app talks to, on this machine (127.0.0.1). The app's HTTP reaches
 * it through the JVM's proxy settings, so the URLs in the code stay as written:
 *   - weather (www.weather.com.cn/data/cityinfo/<id>.html): the cities of stubs/start/weather.properties,
 *     404 for any other id;
 *   - the big-data collector (any host, path /fj): prints each posted batch and answers 200; the
 *     hosts listed in COLLECTOR_REFUSE (comma separated) answer 503 instead;
 *   - files: any other path is served from the folder FILES_DIR (default: the working folder).
 * Port: STUB_PORT (default 18080).
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class StubServer {
    private final HttpServer server;
    private final Properties cities = new Properties();
    private final List<String> refused;
    private final File files;
    /** What the collector accepted, "host body" each, for a test to read. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private StubServer(int port, String refuse, File files) throws IOException {
        this.refused = Arrays.asList(refuse == null ? new String[0] : refuse.split(","));
        this.files = files;
        try (InputStream in = StubServer.class.getResourceAsStream("/weather.properties")) {
            cities.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Starts it as the environment says, and points the app's HTTP at it. */
    public static StubServer start() throws IOException {
        String port = System.getenv("STUB_PORT");
        String dir = System.getenv("FILES_DIR");
        StubServer stub = new StubServer(port == null ? 18080 : Integer.parseInt(port), System.getenv("COLLECTOR_REFUSE"),
                new File(dir == null ? "." : dir));
        System.out.println("stand-in servers on 127.0.0.1:" + stub.port());
        return stub;
    }

    /** For tests: a free port, the hosts that refuse, the folder served. */
    public static StubServer start(String refuse, File files) throws IOException {
        return new StubServer(0, refuse, files);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (path.startsWith("/data/cityinfo/") && path.endsWith(".html")) {
            String city = cities.getProperty(path.substring("/data/cityinfo/".length(), path.length() - 5));
            answer(exchange, city == null ? 404 : 200, city == null ? "no such city" : city);
        } else if (path.equals("/fj")) {
            boolean refuse = refused.contains(host);
            System.out.println("collector " + host + (refuse ? " refused: " : " received: ") + new String(body, StandardCharsets.UTF_8));
            if (!refuse) received.add(host + " " + new String(body, StandardCharsets.UTF_8));
            answer(exchange, refuse ? 503 : 200, refuse ? "refused" : "ok");
        } else {
            File file = new File(files, path);
            if (file.isFile() && file.getCanonicalPath().startsWith(files.getCanonicalPath())) {
                answer(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                answer(exchange, 404, "not found");
            }
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        answer(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
