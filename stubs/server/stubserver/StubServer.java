// Part of the stand-in for the app's back-end server (see StubServer): not the real server.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Stand-in for the app's back-end servers: the account API ("/v1/"), the quiz API ("V3/..." and "Interface/..."),
 * the karaoke API, the STS token issuer, the OSS bucket and the file/image hosts. JDK HttpServer on 127.0.0.1:80 and
 * (self-signed, stubs/server/stub-keystore.p12) 127.0.0.1:443. Requests are dispatched on the Host header and the path;
 * every answer is computed from the request and the in-memory state in {@link Store}. The test JVM resolves the app's
 * hosts to 127.0.0.1 through -Djdk.net.hosts.file=stubs/hosts.
 */
public final class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String KEYSTORE_PASSWORD = "stubpass";

    static final Set<String> LINKER_HOSTS = set("account.karaoke.example", "linker.example", "sign.example",
            "avatar.example", "api.example", "api.service.example");
    static final Set<String> WHEAT_HOSTS = set("wheat.example", "api.karaoke.example", "app.example", "quiz-app.example",
            "rank.example", "app.wordsite.example", "wheat.app.example", "app.wheat.example", "app.company.example");
    static final Set<String> IMAGE_HOSTS = set("images.example", "images.wordsite.example", "static.example",
            "static.wordsite.example", "word-assets.example", "cdn.wordsite.example");
    static final Set<String> PAGE_HOSTS = set("passport.example", "passport.company.example", "www.maker.example",
            "www.qrmember.example", "www.dictionary-portal.example");

    private static boolean started;
    static File dir;
    static boolean log = !"false".equals(System.getProperty("stubserver.log"));
    private static final Map<String, byte[]> images = new HashMap<>();
    private static byte[] apk;

    private StubServer() {
    }

    /** Starts the stand-in once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        dir = findDir();
        Store.load(dir);
        // Bound from a daemon thread: the server's own threads inherit that, so they never keep a JVM alive.
        Throwable[] failure = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                bind();
            } catch (Throwable e) {
                failure[0] = e;
            }
        }, "stub-server-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] instanceof BindException) {
            System.err.println("[stub-server] port 80/443 busy, using the stand-in that already runs there: " + failure[0]);
        } else if (failure[0] != null) {
            throw new IllegalStateException("stub server failed to start", failure[0]);
        }
        started = true;
    }

    private static void bind() throws Exception {
        // The address that the hosts file gives the app's hosts (127.0.0.1 in stubs/hosts).
        InetAddress lo = InetAddress.getByName("wheat.example");
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("stubserver.port", 80)), 64);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("stubserver.sslport", 443)), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(8, run -> {
                Thread w = new Thread(run, "stub-server");
                w.setDaemon(true);
                return w;
            }));
            s.start();
        }
        System.out.println("[stub-server] listening on " + lo.getHostAddress() + ":80 and :443, data in " + dir);
    }

    /** The last SMS verification code sent to this phone number (what a user would read on the phone). */
    public static String smsCode(String phone) {
        synchronized (Store.class) {
            return Store.lastCode.get(phone);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    private static File findDir() {
        String p = System.getProperty("stubserver.dir");
        if (p != null) {
            return new File(p);
        }
        for (File f = new File(System.getProperty("user.dir")).getAbsoluteFile(); f != null; f = f.getParentFile()) {
            File d = new File(f, "stubs/server");
            if (new File(d, "data").isDirectory()) {
                return d;
            }
        }
        throw new IllegalStateException("stubs/server not found; set -Dstubserver.dir");
    }

    /**
     * The server's TLS. Under Robolectric, Conscrypt becomes the first security provider, and the JDK's own TLS server
     * then fails its handshakes (binary EC curves); so each new connection uses Conscrypt when it is installed at that
     * time, else the JDK's SunJSSE.
     */
    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "stub-keystore.p12"))) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        KeyManager[] keys = kmf.getKeyManagers();
        SSLContext jdk = SSLContext.getInstance("TLS", "SunJSSE");
        jdk.init(keys, null, null);
        SSLContext[] conscrypt = new SSLContext[1];
        SSLContextSpi spi = new SSLContextSpi() {
            private SSLContext pick() {
                Provider p = Security.getProvider("Conscrypt");
                if (p == null) {
                    return jdk;
                }
                synchronized (conscrypt) {
                    try {
                        if (conscrypt[0] == null || conscrypt[0].getProvider() != p) {
                            conscrypt[0] = SSLContext.getInstance("TLS", p);
                            conscrypt[0].init(keys, null, null);
                        }
                        return conscrypt[0];
                    } catch (Exception e) {
                        return jdk;
                    }
                }
            }

            // Whatever is passed to init is ignored here, because the key managers were fixed when
            // sslContext() built the wrapped contexts; a JDK SSLContext from getInstance would
            // instead use the key and trust managers and the random source handed to init.
            @Override
            protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) {
            }

            @Override
            protected SSLSocketFactory engineGetSocketFactory() {
                return pick().getSocketFactory();
            }

            @Override
            protected SSLServerSocketFactory engineGetServerSocketFactory() {
                return pick().getServerSocketFactory();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine() {
                return pick().createSSLEngine();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine(String host, int port) {
                return pick().createSSLEngine(host, port);
            }

            @Override
            protected SSLSessionContext engineGetServerSessionContext() {
                return pick().getServerSessionContext();
            }

            @Override
            protected SSLSessionContext engineGetClientSessionContext() {
                return pick().getClientSessionContext();
            }

            @Override
            protected SSLParameters engineGetDefaultSSLParameters() {
                return pick().getDefaultSSLParameters();
            }

            @Override
            protected SSLParameters engineGetSupportedSSLParameters() {
                return pick().getSupportedSSLParameters();
            }
        };
        // getProvider() on this context always reports SunJSSE, even when pick() hands out
        // Conscrypt engines and factories; an SSLContext from getInstance reports the provider
        // that actually backs it.
        return new SSLContext(spi, jdk.getProvider(), "TLS") {
        };
    }

    // ------------------------------------------------------------------ dispatch

    private static void handle(HttpExchange ex) throws IOException {
        Res res;
        Req r = null;
        try {
            r = new Req(ex);
            synchronized (Store.class) {
                res = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(500, o("message", String.valueOf(e)));
        }
        if (log) {
            System.out.println("[stub-server] " + ex.getRequestMethod() + " " + (r == null ? "?" : r.host) + ex.getRequestURI()
                    + (r == null || r.p.isEmpty() ? "" : " " + r.p.keySet()) + " -> " + res.status);
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        for (Map.Entry<String, String> h : res.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean noBody = res.body.length == 0 || res.status == 204 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(res.status, noBody ? -1 : res.body.length);
        if (!noBody) {
            ex.getResponseBody().write(res.body);
        }
        ex.close();
    }

    static Res route(Req r) throws Exception {
        String h = r.host;
        String p = r.path;
        if (h.endsWith(".aliyuncs.com")) {
            return Store.oss(r);
        }
        if (IMAGE_HOSTS.contains(h)) {
            return Res.bytes(200, "image/png", image(p));
        }
        if (h.equals("sts.karaoke.example") && p.equals("/sts.php")) {
            return Store.sts();
        }
        if (LINKER_HOSTS.contains(h) && p.startsWith("/v1/")) {
            return AccountApi.handle(r, p.substring(4));
        }
        if (WHEAT_HOSTS.contains(h)) {
            if (p.startsWith("/V3/")) {
                return QuizApi.handle(r, p.substring(4));
            }
            if (p.startsWith("/Interface/")) {
                return KtvApi.handle(r, p.substring(11));
            }
            if (p.startsWith("/files/")) {
                return file(p.substring(7));
            }
            if (p.startsWith("/Webapp/") || p.equals("/apps")) {
                return page(p + (r.query == null ? "" : "?" + r.query));
            }
        }
        if (PAGE_HOSTS.contains(h)) {
            return page(h + p);
        }
        return Res.json(404, o("message", "no such path on the stand-in: " + h + p));
    }

    /** Downloads: songs/<id>.mp3, songs/<id>_acc.mp3, voice/<word>[_us|_uk|_exN].mp3, wheat-<version>.apk. */
    private static Res file(String p) throws IOException {
        if (p.startsWith("voice/") && p.endsWith(".mp3")) {
            String w = p.substring(6, p.length() - 4).replaceAll("_(us|uk|ex\\d+)$", "");
            if (Store.wordByName(w) != null) {
                return Res.bytes(200, "audio/mpeg", Files.readAllBytes(new File(dir, "data/voice.mp3").toPath()));
            }
        } else if (p.matches("songs/\\d+(_acc)?\\.mp3")) {
            File f = new File(dir, "data/" + p);
            if (f.isFile()) {
                return Res.bytes(200, "audio/mpeg", Files.readAllBytes(f.toPath()));
            }
        } else if (p.equals("wheat-" + AccountApi.LATEST_VERSION + ".apk")) {
            return Res.bytes(200, "application/vnd.android.package-archive", apk());
        }
        return Res.json(404, o("message", "no such file"));
    }

    private static synchronized byte[] apk() throws IOException {
        if (apk == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                // The package built here is a zip with a single plain-text AndroidManifest.xml
                // entry; a real Android package stores its manifest as binary XML and also carries
                // compiled code and a signature, so Android cannot install this one.
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"com.weltavia.wheat\" android:versionName=\""
                        + AccountApi.LATEST_VERSION + "\"/>").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            apk = out.toByteArray();
        }
        return apk;
    }

    /** A small PNG whose colour follows from the path, so different images look different. */
    static byte[] image(String path) throws IOException {
        byte[] b = images.get(path);
        if (b == null) {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            b = out.toByteArray();
            images.put(path, b);
        }
        return b;
    }

    private static Res page(String what) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + what + "</title></head><body><h1>" + what
                + "</h1><p>Page of the stand-in server.</p></body></html>";
        return Res.bytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ helpers

    static Set<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request: host, path, and the parameters of the query, a form, JSON or multipart body, merged. */
    static final class Req {
        final String method;
        final String host;
        final String path;
        final String query;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final byte[] body;
        final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = (h == null ? "" : h.replaceAll(":\\d+$", "")).toLowerCase();
            URI uri = ex.getRequestURI();
            path = uri.getPath();
            query = uri.getRawQuery();
            form(query);
            body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (host.endsWith(".aliyuncs.com")) {
                return;
            }
            if (type.startsWith("multipart/form-data")) {
                // the boundary as sent: it is case-sensitive
                String raw = ex.getRequestHeaders().getFirst("Content-Type");
                multipart(raw.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", ""));
            } else if (text.startsWith("{")) {
                json(JsonParser.parseString(text).getAsJsonObject());
            } else {
                form(text);
            }
        }

        private void form(String s) throws IOException {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
                }
            }
        }

        private static String dec(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        /** Flat or nested (e.g. {"profile":{"gender":1}}) objects; numbers and booleans become text. */
        private void json(JsonObject obj) {
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonObject()) {
                    json(v.getAsJsonObject());
                } else if (v.isJsonPrimitive()) {
                    String s = v.getAsString();
                    p.put(e.getKey(), s.matches("-?\\d+\\.0") ? s.substring(0, s.length() - 2) : s);
                }
            }
        }

        private void multipart(String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) {
                    continue;
                }
                String headers = part.substring(0, head);
                String name = attr(headers, "name");
                String data = part.substring(head + 4);
                if (data.endsWith("\r\n")) {
                    data = data.substring(0, data.length() - 2);
                }
                if (name == null) {
                    continue;
                }
                if (attr(headers, "filename") != null) {
                    files.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    p.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private static String attr(String headers, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(get(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String header(String k) {
            String v = ex.getRequestHeaders().getFirst(k);
            return v == null ? "" : v.trim();
        }

        /** The token of "Authorization: Bearer x" or a token parameter; "" for none or "null". */
        String token() {
            String a = header("Authorization");
            String t = a.startsWith("Bearer ") ? a.substring(7).trim() : get("token");
            return t.equals("null") ? "" : t;
        }

        boolean en() {
            return get("lang").equalsIgnoreCase("en-us");
        }

        /** Picks the message in the request's language. */
        String t(String zh, String en) {
            return en() ? en : zh;
        }
    }

    /** An answer: status, content type, body and extra headers. */
    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res json(int status, Object o) {
            return new Res(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        static Res ok(Object o) {
            return json(200, o);
        }

        static Res bytes(int status, String type, byte[] b) {
            return new Res(status, type, b);
        }

        static Res empty(int status) {
            return new Res(status, "text/plain", new byte[0]);
        }

        /** The app's error answer: 422 with {message}. */
        static Res error(String message) {
            return json(422, o("message", message));
        }
    }
}
