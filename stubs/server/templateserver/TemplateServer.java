// Stand-in for the app's template server (not reachable here): a small HTTP server on 127.0.0.1 that
// serves the template folders kept beside it in stubs/server/templates, and the plain files under
// stubs/server/static. JDK only, so it also runs on its own:
//     java stubs/server/templateserver/TemplateServer.java [port]      (default 8080; 0 for a free one)
// from the project's root (the setting "template.server.data" names another data folder).
//   /templates?page=N[&category=C]  the page JSON the template lists read: page, total, limit and data[]
//                                    of the templates whose listing.json names the category (all without)
//   /templates/<id>.zip              the template folder zipped, without its listing.json and cover.png
//   /templates/<id>/cover.png        its cover
//   /<path>                          static/<path>, for GET and POST; "{server}" in a text file becomes
//                                    this server's address
// Anything else is 404.
package templateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TemplateServer {
    /** Templates a page. */
    public static final int LIMIT = 12;
    private static final List<String> BINARY = Arrays.asList("png", "jpg", "zip", "mp3", "mp4", "wav");

    /** Each request's path and query, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final File templates;
    private final File files;

    private TemplateServer(int port, File data) throws IOException {
        templates = new File(data, "templates");
        files = new File(data, "static");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the port (0 for a free one) over stubs/server under the working folder. */
    public static TemplateServer start(int port) throws IOException {
        TemplateServer s = new TemplateServer(port, new File(System.getProperty("template.server.data", "stubs/server")));
        s.server.start();
        return s;
    }

    /** This server's address, e.g. http://127.0.0.1:8080. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        TemplateServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Template server at " + s.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        requests.add(query == null ? path : path + "?" + query);
        exchange.getRequestBody().readAllBytes();
        byte[] body = null;
        String type = "application/json";
        Matcher item = Pattern.compile("/templates/([\\w-]+)(\\.zip|/cover\\.png)").matcher(path);
        if (path.equals("/templates")) {
            body = page(query).getBytes(StandardCharsets.UTF_8);
        } else if (item.matches() && new File(templates, item.group(1) + "/listing.json").isFile()) {
            File dir = new File(templates, item.group(1));
            boolean zip = item.group(2).equals(".zip");
            body = zip ? zip(dir) : Files.readAllBytes(new File(dir, "cover.png").toPath());
            type = zip ? "application/zip" : "image/png";
        } else {
            File file = new File(files, path);
            if (!path.contains("..") && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                if (BINARY.contains(ext)) {
                    type = ext.equals("png") || ext.equals("jpg") ? "image/" + ext : "application/octet-stream";
                } else {
                    body = new String(body, StandardCharsets.UTF_8).replace("{server}", url()).getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The page JSON: each template's listing.json entries with its file and cover addresses added. */
    private String page(String query) throws IOException {
        String category = null;
        int page = 1;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals("category") && kv.length > 1) category = kv[1];
            if (kv[0].equals("page") && kv.length > 1) page = Integer.parseInt(kv[1]);
        }
        List<String> listed = new ArrayList<>();
        File[] dirs = templates.listFiles(File::isDirectory);
        Arrays.sort(dirs);
        for (File dir : dirs) {
            String listing = new String(Files.readAllBytes(new File(dir, "listing.json").toPath()), StandardCharsets.UTF_8).trim();
            if (category == null || listing.matches("(?s).*\"categories\"\\s*:\\s*\\[[^\\]]*\"" + Pattern.quote(category) + "\".*")) {
                String base = url() + "/templates/" + dir.getName();
                listed.add("{\"file\":\"" + base + ".zip\",\"cover\":\"" + base + "/cover.png\"," + listing.substring(1));
            }
        }
        int from = Math.min(listed.size(), (page - 1) * LIMIT);
        List<String> data = listed.subList(from, Math.min(listed.size(), from + LIMIT));
        return "{\"page\":\"" + page + "\",\"total\":\"" + listed.size() + "\",\"limit\":\"" + LIMIT
                + "\",\"data\":[" + String.join(",", data) + "]}";
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(dir.toPath())) {
            for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile).sorted()::iterator) {
                String name = dir.toPath().relativize(file).toString().replace(File.separatorChar, '/');
                if (!name.equals("listing.json") && !name.equals("cover.png")) {
                    out.putNextEntry(new ZipEntry(name));
                    out.write(Files.readAllBytes(file));
                }
            }
        }
        return bytes.toByteArray();
    }
}
