// Stand-in for the two outside servers the app calls, which cannot be reached here: the game
// catalog server (http://api.gamecatalog.example/request_*.php, and its /banners/ images, each
// answered with the placeholder image stubs/server/placeholder.png) and the price server
// (https://www.pricecharting.com/api/product). start() listens on 127.0.0.1 and makes itself the
// JVM's HTTP and HTTPS proxy, so the app's URLs stay unchanged. Answers are computed from the
// request's parameters and the data file stubs/server/catalog.json (read relative to the working
// directory, the project dir under Maven). HTTPS arrives as CONNECT and is served with the key
// store named by System property "stubs.keystore" (default target/stubs.p12, password "changeit").
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServers {
    private static final String CATALOG_HOST = "api.gamecatalog.example";
    private static final String PRICE_HOST = "www.pricecharting.com";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static ServerSocket _server;
    private static JSONObject _data;
    private static SSLContext _ssl;

    /**
     * Starts listening (once) and points the JVM's proxy settings at this server; returns the
     * port.
     */
    public static synchronized int start() throws Exception {
        if (_server != null) {
            return _server.getLocalPort();
        }
        _data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/catalog.json")),
                StandardCharsets.UTF_8));
        _ssl = createSslContext(System.getProperty("stubs.keystore", "target/stubs.p12"));

        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        _server = server;
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket s = server.accept();
                    Thread h = new Thread(() -> handle(s), "stub-server-connection");
                    h.setDaemon(true);
                    h.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stub-server");
        t.setDaemon(true);
        t.start();

        String port = Integer.toString(server.getLocalPort());
        // Java's URL connections read these standard properties, so every HTTP and HTTPS request
        // in the JVM, to any host, comes here. Unlike a real proxy, nothing is forwarded, and
        // hosts other than the two named ones get 404.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        return server.getLocalPort();
    }

    /**
     * Closes the server. The proxy settings stay, so the app's requests now fail as with no
     * network.
     */
    public static synchronized void stop() {
        if (_server != null) {
            try {
                _server.close();
            } catch (IOException e) {
                // already closed
            }
            _server = null;
        }
    }

    private static SSLContext createSslContext(String keyStorePath) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(Socket s) {
        try {
            s.setSoTimeout(15000);
            String[] request = readHead(s.getInputStream());
            if (request == null) {
                return;
            }
            if (request[0].equals("CONNECT")) {
                // https: "CONNECT host:443", then TLS, then the request in origin form
                String host = request[1].split(":")[0];
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                // The TLS layer wraps the socket that is already connected, and the client
                // finishes the handshake only if it trusts the certificate in the key store.
                SSLSocket tls = (SSLSocket) _ssl.getSocketFactory().createSocket(s, host, s.getPort(), true);
                tls.setUseClientMode(false);
                String[] inner = readHead(tls.getInputStream());
                if (inner != null) {
                    answer(tls.getOutputStream(), host, inner[1]);
                }
                tls.close();
            } else {
                // http: absolute form "GET http://host/path?query"
                String target = request[1];
                String host = "";
                if (target.startsWith("http://")) {
                    target = target.substring("http://".length());
                    int slash = target.indexOf('/');
                    host = slash < 0 ? target : target.substring(0, slash);
                    target = slash < 0 ? "/" : target.substring(slash);
                }
                answer(s.getOutputStream(), host.split(":")[0], target);
            }
        } catch (Exception e) {
            // the client gave up or the server was stopped
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    /**
     * Reads the request line and headers up to the blank line, byte by byte so nothing after
     * them is consumed; returns {method, target} or null.
     */
    private static String[] readHead(InputStream in) throws IOException {
        // Headers are read but ignored, and any request body is never read.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        String requestLine = null;
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                String text = new String(line.toByteArray(), StandardCharsets.ISO_8859_1).trim();
                line.reset();
                if (requestLine == null) {
                    requestLine = text;
                } else if (text.isEmpty()) {
                    String[] parts = requestLine.split(" ");
                    return parts.length >= 2 ? new String[]{parts[0], parts[1]} : null;
                }
            } else {
                line.write(b);
            }
        }
        return null;
    }

    private static void answer(OutputStream out, String host, String target) throws IOException {
        String path = target;
        Map<String, String> params = new HashMap<>();
        int q = target.indexOf('?');
        if (q >= 0) {
            path = target.substring(0, q);
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        int status = 200;
        String body;
        byte[] png = null;
        try {
            if (host.equals(CATALOG_HOST) && path.matches("/banners/.+\\.(png|jpe?g)")) {
                png = Files.readAllBytes(Paths.get("stubs/server/placeholder.png"));
                body = "";
            } else if (host.equals(CATALOG_HOST) && path.equals("/request_update_count.php")) {
                body = Integer.toString(gamesUpdatedAfter(Long.parseLong(params.get("time"))).length());
            } else if (host.equals(CATALOG_HOST) && path.equals("/request_games.php")) {
                long now = System.currentTimeMillis() / 1000L;
                body = gamesUpdatedAfter(now - Long.parseLong(params.get("time"))).toString();
            } else if (host.equals(CATALOG_HOST) && path.equals("/request_platforms.php")) {
                body = _data.getJSONArray("platforms").toString();
            } else if (host.equals(CATALOG_HOST) && path.equals("/request_deletes.php")) {
                body = deletedAfter(Long.parseLong(params.get("lastUpdated"))).toString();
            } else if (host.equals(PRICE_HOST) && path.equals("/api/product")) {
                JSONObject product = params.containsKey("t") ? findProduct(params) : null;
                if (product == null) {
                    status = 404;
                    body = new JSONObject().put("status", "error")
                            .put("error-message", "No such product").toString();
                } else {
                    body = new JSONObject().put("status", "success")
                            .put("id", product.getInt("id"))
                            .put("product-name", product.getString("product-name"))
                            .put("console-name", product.getString("console-name"))
                            .put("loose-price", product.getInt("loose-price")).toString();
                }
            } else {
                // anything else
                status = 404;
                body = "Not found";
            }
        } catch (JSONException | NumberFormatException | NullPointerException e) {
            status = 400;
            body = "Bad request";
        }

        byte[] bytes = png != null ? png : body.getBytes(StandardCharsets.UTF_8);
        // Each connection carries one answer and is then closed, unlike HTTP/1.1, where
        // connections stay open by default.
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Bad Request")
                + "\r\nContent-Type: " + (png != null ? "image/png" : (body.startsWith("{") || body.startsWith("[")
                ? "application/json" : "text/plain") + "; charset=utf-8") + "\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private static JSONArray gamesUpdatedAfter(long time) throws JSONException {
        JSONArray games = _data.getJSONArray("games");
        JSONArray result = new JSONArray();
        for (int i = 0; i < games.length(); i++) {
            if (games.getJSONObject(i).getLong("LastUpdated") > time) {
                result.put(games.getJSONObject(i));
            }
        }
        return result;
    }

    private static JSONArray deletedAfter(long time) throws JSONException {
        JSONArray deletes = _data.getJSONArray("deletes");
        JSONArray result = new JSONArray();
        for (int i = 0; i < deletes.length(); i++) {
            if (deletes.getJSONObject(i).getLong("time") > time) {
                result.put(deletes.getJSONObject(i).getInt("GamesDBID"));
            }
        }
        return result;
    }

    /**
     * The product with the "id" or "upc" parameter's value, or null.
     */
    private static JSONObject findProduct(Map<String, String> params) throws JSONException {
        JSONArray products = _data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if ((params.containsKey("id") && params.get("id").equals(Integer.toString(p.getInt("id"))))
                    || (params.containsKey("upc") && params.get("upc").equals(p.getString("upc")))) {
                return p;
            }
        }
        return null;
    }
}
