// A stand-in for the view server, which is a whole host program that can't be had here.
// Run with the JDK alone: java stubs/ViewServer.java PORT FOLDER USER PASSWORD
// It listens on 127.0.0.1:PORT. Each subfolder of FOLDER is a view and the files below it are the
// view's files. Meta ids and versions are kept in memory for the run: a file gets them when first
// seen, a push or move gives it a new version, and a move keeps its meta id.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ViewServer {

    private static final String FILES = "/p/components/tri_view_components";
    private static final String VIEWS = "/p/components/views/";

    private final Path root;
    private final String user;
    private final String password;
    private final Set<String> sessions = new HashSet<>();
    /** "view/path" to {metaId, version} */
    private final Map<String, long[]> meta = new HashMap<>();
    private long lastMetaId = 1000;

    ViewServer(Path root, String user, String password) {
        this.root = root;
        this.user = user;
        this.password = password;
    }

    public static void main(String[] args) throws IOException {
        ViewServer server = new ViewServer(Paths.get(args[1]).toAbsolutePath().normalize(), args[2], args[3]);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        http.createContext("/", exchange -> {
            try {
                server.handle(exchange);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(exchange, 500, null);
            } finally {
                exchange.close();
            }
        });
        http.start();
        System.out.println("View server stand-in on http://127.0.0.1:" + args[0] + " serving " + server.root);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String uri = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (uri.endsWith("/p/websignon/signon")) {
            String json = new String(body, StandardCharsets.UTF_8);
            if (user.equals(jsonField(json, "userName")) && password.equals(jsonField(json, "password"))) {
                String session = UUID.randomUUID().toString();
                sessions.add(session);
                exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
                send(exchange, 200, null);
            } else {
                send(exchange, 401, null);
            }
            return;
        }
        String session = session(exchange);
        if (!sessions.contains(session)) {
            send(exchange, 401, null);
        } else if (uri.endsWith("/p/websignon/signout")) {
            sessions.remove(session);
            send(exchange, 200, null);
        } else if (uri.endsWith(FILES)) {
            List<String> views;
            try (Stream<Path> list = Files.list(root)) {
                views = list.filter(Files::isDirectory).map(p -> quote(p.getFileName().toString())).sorted()
                        .collect(Collectors.toList());
            }
            send(exchange, 200, "[" + String.join(",", views) + "]");
        } else if (uri.contains(VIEWS)) {
            listView(exchange, uri.substring(uri.indexOf(VIEWS) + VIEWS.length()));
        } else if (uri.contains(FILES + "/")) {
            String viewAndPath = uri.substring(uri.indexOf(FILES + "/") + FILES.length() + 1);
            int slash = viewAndPath.indexOf('/');
            String view = viewAndPath.substring(0, Math.max(slash, 0));
            Path viewDir = root.resolve(view).normalize();
            Path file = viewDir.resolve(viewAndPath.substring(slash + 1)).normalize();
            if (slash < 1 || !file.startsWith(viewDir) || file.equals(viewDir)) {
                send(exchange, 404, null);
            } else {
                handleFile(exchange, method, view, viewAndPath.substring(slash), file, body);
            }
        } else {
            send(exchange, 404, null);
        }
    }

    private void listView(HttpExchange exchange, String view) throws IOException {
        Path viewDir = root.resolve(view).normalize();
        if (view.isEmpty() || view.contains("/") || !Files.isDirectory(viewDir)) {
            send(exchange, 404, null);
            return;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(viewDir)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        StringBuilder json = new StringBuilder("[");
        for (Path file : files) {
            String path = "/" + viewDir.relativize(file).toString().replace(File.separatorChar, '/');
            long[] m = meta(view, path);
            json.append(json.length() > 1 ? "," : "").append("{\"path\":").append(quote(path)).append(",\"metaId\":")
                    .append(m[0]).append(",\"version\":").append(quote(String.valueOf(m[1]))).append("}");
        }
        send(exchange, 200, json.append("]").toString());
    }

    private void handleFile(HttpExchange exchange, String method, String view, String path, Path file,
            byte[] body) throws IOException {
        boolean exists = Files.isRegularFile(file);
        String sentVersion = exchange.getRequestHeaders().getFirst("X-Tri-Version");
        String query = exchange.getRequestURI().getQuery();
        if ("GET".equals(method) && query == null) {
            if (!exists) {
                send(exchange, 404, null);
                return;
            }
            sendFile(exchange, meta(view, path), Files.readAllBytes(file));
        } else if ("POST".equals(method)) {
            if (exists && !String.valueOf(meta(view, path)[1]).equals(sentVersion)) {
                send(exchange, 409, null);
                return;
            }
            Files.createDirectories(file.getParent());
            Files.write(file, body);
            long[] m = meta(view, path);
            if (exists) {
                m[1]++;
            }
            sendFile(exchange, m, null);
        } else if ("GET".equals(method) && query.startsWith("newPath=/")) {
            String newPath = query.substring("newPath=".length());
            Path target = root.resolve(view).resolve(newPath.substring(1)).normalize();
            if (!exists) {
                send(exchange, 404, null);
            } else if (!String.valueOf(meta(view, path)[1]).equals(sentVersion) || Files.exists(target)
                    || !target.startsWith(root.resolve(view))) {
                send(exchange, 409, null);
            } else {
                Files.createDirectories(target.getParent());
                Files.move(file, target);
                long[] m = meta.remove(view + path);
                m[1]++;
                meta.put(view + newPath, m);
                sendFile(exchange, m, null);
            }
        } else if ("DELETE".equals(method)) {
            if (!exists) {
                send(exchange, 404, null);
                return;
            }
            Files.delete(file);
            meta.remove(view + path);
            send(exchange, 200, null);
        } else {
            send(exchange, 405, null);
        }
    }

    private long[] meta(String view, String path) {
        return meta.computeIfAbsent(view + path, k -> new long[] { ++lastMetaId, 1 });
    }

    private static void sendFile(HttpExchange exchange, long[] m, byte[] content) throws IOException {
        exchange.getResponseHeaders().add("X-Tri-Meta-Id", String.valueOf(m[0]));
        exchange.getResponseHeaders().add("X-Tri-Version", String.valueOf(m[1]));
        send(exchange, 200, content);
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body instanceof String ? ((String) body).getBytes(StandardCharsets.UTF_8) : (byte[]) body;
        // -1: no body at all, so the client has nothing to consume before its connection is free again
        exchange.sendResponseHeaders(status, bytes == null || bytes.length == 0 ? -1 : bytes.length);
        if (bytes != null && bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String session(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String cookie : String.join(";", cookies).split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("SESSION")) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static String jsonField(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
