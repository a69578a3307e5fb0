/*
 * Stand-in for the app's backend (the PHP endpoints on the *.example hosts), which is a game's
 * server and is not rebuilt. It answers each request for host H and path P from the file
 * <data>/H/P, or <data>/H/P#<type> when the request carries a `type` field and that file exists;
 * 404 where there is no file. It records every request (host, path, query, form fields, headers, body)
 * and whether it came over https, so that a test can check what the app sent. It listens on port 80 and, when a key store is
 * given, 443 (https) of a loopback address (127.0.0.1 unless told). The hosts file passed as
 * -Djdk.net.hosts.file points the app's host names at that address.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** One request as the app sent it. */
    public static class Recorded {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, String> fields;
        public final Map<String, String> headers;
        public final String body;
        /** True when it came over https. */
        public final boolean secure;

        Recorded(String method, String host, String path, String query, Map<String, String> fields,
                 Map<String, String> headers, String body, boolean secure) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.fields = fields;
            this.headers = headers;
            this.body = body;
            this.secure = secure;
        }

        /** A form field, or a query parameter when the form has no such field. */
        public String field(String name) {
            return fields.get(name);
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query) + " " + fields;
        }
    }

    private final List<HttpServer> servers = new ArrayList<>();
    private final List<Recorded> requests = new ArrayList<>();
    private volatile File data;

    public StandInServer(File data) {
        this.data = data;
    }

    /** Listens on http port httpPort and, with a PKCS12 key store, https port httpsPort. */
    public void start(String address, int httpPort, int httpsPort, File keyStore, char[] password) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(address, httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
        servers.add(http);
        if (keyStore != null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                ks.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ctx));
            https.createContext("/", this::handle);
            https.start();
            servers.add(https);
        }
    }

    public void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
    }

    public void setData(File data) {
        this.data = data;
    }

    public synchronized List<Recorded> requests() {
        return new ArrayList<>(requests);
    }

    /** The last request whose path ends with the given text (e.g. "version.php"), or null. */
    public synchronized Recorded last(String pathEnd) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.endsWith(pathEnd)) {
                return requests.get(i);
            }
        }
        return null;
    }

    public synchronized void clear() {
        requests.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "localhost";
        }
        host = host.replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> fields = new LinkedHashMap<>();
        parseForm(query, fields);
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, fields);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            headers.put(h.getKey(), String.join(",", h.getValue()));
        }
        synchronized (this) {
            requests.add(new Recorded(ex.getRequestMethod(), host, path, query, fields, headers, body, ex instanceof HttpsExchange));
        }

        File file = new File(new File(data, host), URLDecoder.decode(path, "UTF-8"));
        String type = fields.get("type");
        File typed = new File(file.getPath() + "#" + type);
        if (type != null && typed.isFile()) {
            file = typed;
        }
        byte[] reply;
        int status;
        if (file.isFile()) {
            status = 200;
            reply = Files.readAllBytes(file.toPath());
        } else {
            status = 404;
            reply = ("No file for " + host + path).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
