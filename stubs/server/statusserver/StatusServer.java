/**
 * Stand-in for the app's status video server (the real one cannot be had),
 * for local runs and tests. Serves a catalogue of sample files from disk:
 * POST /&lt;address&gt; lists the videos under &lt;catalogue&gt;/&lt;address&gt; as JSON,
 * GET /&lt;path&gt; returns a file from the catalogue.
 *
 * Run: java stubs/server/statusserver/StatusServer.java [port] [catalogueDir]
 * (defaults 8089 and stubs/catalogue).
 */
package statusserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StatusServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File catalogue = new File(args.length > 1 ? args[1] : "stubs/catalogue");
        start(port, catalogue);
        System.out.println("StatusServer on http://localhost:" + port + "/ serving " + catalogue.getAbsolutePath());
    }

    public static HttpServer start(int port, File catalogue) throws IOException {
        final File root = catalogue.getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    handleRequest(exchange, root);
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task, "status-server");
                thread.setDaemon(true); // lets a test JVM exit after server.stop(0)
                return thread;
            }
        }));
        server.start();
        return server;
    }

    private static void handleRequest(HttpExchange exchange, File root) throws IOException {
        drain(exchange.getRequestBody());
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath(); // already %-decoded
        if ("POST".equals(method)) {
            String address = path.replaceAll("^/+|/+$", "");
            File dir = new File(root, address);
            if (address.isEmpty() || address.contains("/") || address.equals("..") || !dir.isDirectory()) {
                sendEmpty(exchange, 404);
                return;
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "localhost:" + exchange.getLocalAddress().getPort();
            }
            String base = "http://" + host;
            byte[] body = listing(root, dir, base).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } else if ("GET".equals(method)) {
            File file = new File(root, path).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
                sendEmpty(exchange, 404);
                return;
            }
            String name = file.getName().toLowerCase();
            String type = name.endsWith(".mp4") ? "video/mp4"
                    : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, file.length());
            OutputStream out = exchange.getResponseBody();
            Files.copy(file.toPath(), out);
            out.close();
        } else {
            sendEmpty(exchange, 404);
        }
    }

    /** Builds {"Category": [{"id","videourl","thumburl"}, ...], ...} from the folders under dir. */
    private static String listing(File root, File dir, String base) {
        Map<String, List<File>> categories = new LinkedHashMap<String, List<File>>();
        collect(dir, categories);
        StringBuilder sb = new StringBuilder("{");
        boolean firstCategory = true;
        for (Map.Entry<String, List<File>> entry : categories.entrySet()) {
            if (!firstCategory) {
                sb.append(',');
            }
            firstCategory = false;
            sb.append(quote(entry.getKey())).append(":[");
            int id = 1;
            for (File mp4 : entry.getValue()) {
                if (id > 1) {
                    sb.append(',');
                }
                File jpg = new File(mp4.getParentFile(), mp4.getName().replaceAll("\\.mp4$", ".jpg"));
                sb.append("{\"id\":").append(quote(String.valueOf(id++)))
                        .append(",\"videourl\":").append(quote(base + urlPath(root, mp4)))
                        .append(",\"thumburl\":").append(quote(jpg.isFile() ? base + urlPath(root, jpg) : ""))
                        .append('}');
            }
            sb.append(']');
        }
        return sb.append('}').toString();
    }

    private static void collect(File dir, Map<String, List<File>> categories) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        List<File> videos = new ArrayList<File>();
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, categories);
            } else if (child.getName().toLowerCase().endsWith(".mp4")) {
                videos.add(child);
            }
        }
        if (!videos.isEmpty()) {
            categories.put(dir.getName(), videos);
        }
    }

    /** Path of file relative to root, each segment URL-encoded (spaces as %20), with a leading slash. */
    private static String urlPath(File root, File file) {
        StringBuilder sb = new StringBuilder();
        for (java.nio.file.Path segment : root.toPath().relativize(file.toPath())) {
            try {
                sb.append('/').append(URLEncoder.encode(segment.toString(), "UTF-8").replace("+", "%20"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buffer = new byte[4096];
        while (in.read(buffer) != -1) {
            // ignore the form body
        }
        in.close();
    }

    private static void sendEmpty(HttpExchange exchange, int code) throws IOException {
        exchange.sendResponseHeaders(code, -1);
    }
}
