/*
 * Stand-in for the app's own server (/hw/...Service/....action), which can't be had here. It
 * listens on 127.0.0.1 on a free port. /hw/{name}Service/{method}.action works on the table of
 * entity {Name}: find... gives the rows that match the request's fields naming a column, get...
 * one of them, set... inserts or updates a row, del... removes the matching rows; a named handler
 * takes over where a caller needs more than one table. Files are served under
 * /hw/fileService/download/ from stubs/server/files and from the uploads. A call that carries a
 * token must carry one that the login issued; it stands for the user who logged in, whom a handler
 * takes where it needs the caller and the app sends no userId (Tables.caller). A find filters only
 * on the fields that the app sends.
 */
package hwserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class StubServer {
    private final HttpServer http;
    public final Tables tables;
    final File filesDir;
    final File uploadDir;
    private final Map<String, Function<Map<String, String>, String>> handlers = new HashMap<>();

    private StubServer(File root) throws IOException {
        tables = new Tables(new File(root, "data"));
        filesDir = new File(root, "files");
        uploadDir = Files.createTempDirectory("hw-uploads").toFile();
        new Pages(this).register();
        new Accounts(this).register();
        new Addresses(this).register();
        new Library(this).register();
        new Dictionary(this).register();
        new Media(this).register();
        new Shop(this).register();
        new Vip(this).register();
        new Classes(this).register();
        new Teaching(this).register();
        new Exams(this).register();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/hw/", this::handle);
        http.start();
    }

    /** Starts a server on the data under root (stubs/server) and gives back its address. */
    public static StubServer start(File root) throws IOException {
        return new StubServer(root);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A handler for "/hw/{service}/{method}.action", keyed "{service}/{method}". */
    void on(String key, Function<Map<String, String>, String> handler) {
        handlers.put(key, handler);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body;
        int status = 200;
        try {
            String path = ex.getRequestURI().getRawPath();
            String token = ex.getRequestHeaders().getFirst("token");
            List<JsonObject> session = token == null ? List.of() : tables.find("Session", Tables.where("token", token));
            if (token != null && session.isEmpty()) {
                throw new SecurityException("unknown token");
            }
            if (path.startsWith("/hw/fileService/download/")) {
                String name = URLDecoder.decode(URLDecoder.decode(
                        path.substring("/hw/fileService/download/".length()).replaceAll("\\.action$", ""), "UTF-8"), "UTF-8");
                File file = new File(uploadDir, name);
                body = Files.readAllBytes((file.isFile() ? file : new File(filesDir, name)).toPath());
            } else {
                Map<String, String> params = params(ex);
                if (!session.isEmpty()) {
                    params.put(Tables.SESSION_USER, Tables.text(session.get(0), "userId"));
                }
                String[] parts = path.substring(4).replaceAll("\\.action$", "").split("/");
                Function<Map<String, String>, String> handler = handlers.get(parts[0] + "/" + parts[1]);
                body = (handler != null ? handler.apply(params) : generic(parts[0], parts[1], params))
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = e instanceof java.nio.file.NoSuchFileException ? 404 : e instanceof SecurityException ? 401 : 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String generic(String service, String method, Map<String, String> params) {
        String table = Character.toUpperCase(service.charAt(0)) + service.substring(1).replaceAll("Service$", "");
        Map<String, String> columns = tables.columns(table, params);
        if (method.startsWith("set")) {
            return tables.set(table, values(params)).toString();
        }
        if (method.startsWith("del")) {
            return String.valueOf(tables.delete(table, columns));
        }
        List<JsonObject> rows = tables.find(table, columns);
        if (method.startsWith("get")) {
            return rows.isEmpty() ? "" : rows.get(0).toString();
        }
        return Tables.array(rows).toString();
    }

    /**
     * The request's fields that a set... call stores: all but the headers HttpUtilTask adds and the
     * session's user, who owns a new row (userId) where the app sends none.
     */
    static Map<String, String> values(Map<String, String> params) {
        Map<String, String> values = new LinkedHashMap<>(params);
        values.keySet().removeAll(List.of("token", "moduleId", "clientTypeId", Tables.SESSION_USER));
        if (Tables.id(values, "id") == 0 && params.containsKey(Tables.SESSION_USER)) {
            values.putIfAbsent("userId", params.get(Tables.SESSION_USER));
        }
        return values;
    }

    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String form = type.startsWith("multipart/form-data") ? multipart(body, type, params) : new String(body, StandardCharsets.UTF_8);
        for (String pairs : new String[]{query, form}) {
            if (pairs == null || pairs.isEmpty()) {
                continue;
            }
            for (String pair : pairs.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        for (String header : new String[]{"clientTypeId", "token", "moduleId"}) {
            String value = ex.getRequestHeaders().getFirst(header);
            if (value != null) {
                params.putIfAbsent(header, value);
            }
        }
        return params;
    }

    /**
     * The parts of a multipart upload (HttpUtilTask.doUpload): a text part becomes a field; a file
     * part is saved under uploadDir, its path kept under the part's name and its file name under
     * that name + "Name". Gives back no form.
     */
    private String multipart(byte[] body, String type, Map<String, String> params) throws IOException {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (int at = s.indexOf(boundary), next; at >= 0 && (next = s.indexOf(boundary, at + boundary.length())) > 0; at = next) {
            int start = s.indexOf("\r\n\r\n", at) + 4;
            String head = s.substring(at, start);
            byte[] data = java.util.Arrays.copyOfRange(body, start, next - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("; name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            if (file.find()) {
                File saved = File.createTempFile("part", "", uploadDir);
                Files.write(saved.toPath(), data);
                params.put(name.group(1), saved.getPath());
                params.put(name.group(1) + "Name", new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
        }
        return "";
    }
}
