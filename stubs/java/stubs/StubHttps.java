/*
 * Stand-in plumbing, not the product's: an HTTPS server on 127.0.0.1 for the account and licence
 * server stand-ins, with a self-signed certificate that keytool makes once under target/, and a
 * client side that trusts only that certificate. Each stand-in sets the system property the app
 * reads its base URL from.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Binds an ephemeral port, so start must run before any client call, since only then are the URL
 * property set and the process-wide HttpsURLConnection socket factory and host check replaced.
 * handle reads the whole request body as UTF-8 and sends the reply with status 200, or status 404
 * with no body when the reply is null. One keystore serves as both key store and trust store.
 */
public abstract class StubHttps implements HttpHandler {
    private static final File KEYSTORE = new File(System.getProperty("basedir", "."), "target/stub-keystore.p12");
    private static final char[] PASSWORD = "stubpass".toCharArray();

    private final String urlProperty;
    private HttpsServer server;

    protected StubHttps(String urlProperty) {
        this.urlProperty = urlProperty;
    }

    /** Answers one request: returns the JSON body to send, or null for 404. */
    protected abstract String answer(String method, String path, String body);

    public void start() throws Exception {
        SSLContext context = sslContext();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this);
        server.start();
        System.setProperty(urlProperty, "https://127.0.0.1:" + server.getAddress().getPort());
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "127.0.0.1".equals(host));
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String reply = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body);
        byte[] bytes = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized SSLContext sslContext() throws Exception {
        if (!KEYSTORE.exists()) {
            KEYSTORE.getParentFile().mkdirs();
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", KEYSTORE.getPath(),
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD)).inheritIO().start();
            if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }
}
