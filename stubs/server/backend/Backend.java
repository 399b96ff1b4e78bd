// Stand-in for the app's PHP backend (it replaces the real server, which can't be had): a small
// HTTPS server on the JDK's com.sun.net.httpserver that keeps its data in memory, loaded from
// stubs/server/seed.json. Every reply is HTTP 200; it is gzip-compressed, with Content-Encoding:
// gzip, when the request's Accept-Encoding names gzip.
//
// Settings (system properties): backend.port (8443), backend.seed (stubs/server/seed.json),
// backend.keystore (target/tls/localhost.p12, PKCS12), backend.keystore.password (changeit).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.AlgorithmConstraints;
import java.security.AlgorithmParameters;
import java.security.CryptoPrimitive;
import java.security.Key;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public final class Backend {
    static final String SUITE = "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256";
    static Store store;
    private static Api api;
    private static Pages pages;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Keeps the X25519/X448 key exchange out of the handshake: when Conscrypt is a security provider
     * (Robolectric), the JDK's server gets its XDH key pair generator from Conscrypt, which fails.
     */
    private static final AlgorithmConstraints NO_XDH = new AlgorithmConstraints() {
        private boolean ok(String algorithm) {
            String a = algorithm == null ? "" : algorithm.toUpperCase();
            return !a.contains("X25519") && !a.contains("X448") && !a.contains("XDH");
        }

        @Override
        public boolean permits(Set<CryptoPrimitive> primitives, String algorithm, AlgorithmParameters parameters) {
            return ok(algorithm);
        }

        @Override
        public boolean permits(Set<CryptoPrimitive> primitives, Key key) {
            return ok(key.getAlgorithm());
        }

        @Override
        public boolean permits(Set<CryptoPrimitive> primitives, String algorithm, Key key, AlgorithmParameters parameters) {
            return ok(algorithm) && ok(key.getAlgorithm());
        }
    };

    private Backend() {}

    public static void main(String[] args) throws Exception {
        start();
    }

    /** Starts the server once per JVM, whatever the class loader (the mark is a system property). */
    public static synchronized void ensureStarted() {
        synchronized ("backend.lock".intern()) {
            if (System.getProperty("backend.started") != null) return;
            try {
                start();
            } catch (Exception e) {
                throw new IllegalStateException("The replacement backend did not start", e);
            }
        }
    }

    private static void start() throws Exception {
        int port = Integer.parseInt(System.getProperty("backend.port", "8443"));
        Path seed = Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json"));
        store = new Store(seed);
        api = new Api(store);
        pages = new Pages(store);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters sp = getSSLContext().getDefaultSSLParameters();
                sp.setProtocols(new String[]{"TLSv1.2"});
                List<String> suites = new ArrayList<>(Arrays.asList(sp.getCipherSuites()));
                if (!suites.contains(SUITE)) suites.add(0, SUITE);
                sp.setCipherSuites(suites.toArray(new String[0]));
                sp.setAlgorithmConstraints(NO_XDH);
                params.setSSLParameters(sp);
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", Backend::handle);
        server.start();
        System.setProperty("backend.started", "https://localhost:" + port + "/");
        System.out.println("Backend stand-in listening on https://localhost:" + port + "/ (seed " + seed + ")");
    }

    /** The server's TLS context from SunJSSE, built with any Conscrypt provider taken out meanwhile. */
    private static SSLContext sslContext() throws Exception {
        Provider[] all = Security.getProviders();
        List<Provider> removed = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < all.length; i++) {
            if (all[i].getName().contains("Conscrypt")) {
                removed.add(all[i]);
                positions.add(i + 1);
                Security.removeProvider(all[i].getName());
            }
        }
        try {
            char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("backend.keystore", "target/tls/localhost.p12")))) {
                ks.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, new SecureRandom());
            ctx.createSSLEngine().getSession(); // runs the JDK's TLS class set-up while Conscrypt is out
            return ctx;
        } finally {
            for (int i = 0; i < removed.size(); i++) Security.insertProviderAt(removed.get(i), positions.get(i));
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
            System.out.println(ex.getRequestMethod() + " " + path + " " + params);
            String type = "application/json; charset=utf-8";
            byte[] out;
            String name = path.startsWith("/") ? path.substring(1) : path;
            if (name.matches("images/[A-Za-z0-9_-]+\\.png") && Files.isRegularFile(store.images.resolve(name.substring(7)))) {
                type = "image/png";
                out = Files.readAllBytes(store.images.resolve(name.substring(7)));
            } else if (name.startsWith("api/") && name.endsWith(".php")) {
                Object reply;
                synchronized (store) {
                    reply = api.call(name.substring(4, name.length() - 4), params);
                }
                if (reply == null) reply = Api.no("Unknown request " + name);
                out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            } else {
                String html;
                synchronized (store) {
                    html = pages.page(name, params);
                }
                if (html == null) {
                    out = GSON.toJson(Api.no("Not found: " + name)).getBytes(StandardCharsets.UTF_8);
                } else {
                    type = "text/html; charset=utf-8";
                    out = html.getBytes(StandardCharsets.UTF_8);
                }
            }
            send(ex, type, out);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, "application/json; charset=utf-8",
                        GSON.toJson(Api.no("Server error: " + t)).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the exchange is closed below
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] data) throws Exception {
        byte[] out = data;
        String accepted = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip")) {
            ByteArrayOutputStream gz = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(gz)) {
                z.write(data);
            }
            out = gz.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Adds the fields of an url-encoded form; the first value of a repeated name wins. */
    private static void parseForm(String form, Map<String, String> into) throws Exception {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!into.containsKey(k)) into.put(k, v);
        }
    }
}
