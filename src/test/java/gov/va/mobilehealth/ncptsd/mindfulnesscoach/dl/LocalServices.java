/*
 * Provides the local endpoints the downloadable-tool tests run against, and the looper-pumping
 * helper they share. start builds a TLS context from a keystore made by the JDK's keytool and
 * serves a fixed text page over HTTPS on a loopback port. It then makes that context the default
 * for HttpsURLConnection and sets the system properties for the reachability URL and for Firebase
 * storage, database and remote config. The server is created only once per JVM, but the properties
 * are set again on every call, which undoes any override a previous test made.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.dl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * What the downloadable tools reach outside the app, set up on this machine for a test: an HTTPS
 * page on loopback for the reachability check (its certificate made here with keytool and trusted
 * by this JVM), and the Firebase stand-ins pointed at the sample in src/test/resources/dl.
 */
final class LocalServices {

    /**
     * Used to protect the generated keystore and its key, and again to load the keystore and its
     * key managers.
     */
    private static final char[] PASSWORD = "dl-test".toCharArray();
    /**
     * Null until the first start; kept so that later calls reuse the same server and port.
     */
    private static HttpsServer server;

    private LocalServices() {
    }

    /** Starts the page (once per JVM) and points the app and the stand-ins at this machine. */
    static synchronized void start() throws Exception {
        // Only the first call builds the server; later calls skip straight to the properties.
        if (server == null) {
            KeyStore keys = makeKeyStore();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS");
            // The same keystore supplies both the key and the trust material, so clients using
            // this context trust the self-made certificate.
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

            // Port 0 lets the system pick a free port, which is read back through getAddress when
            // the URL is built.
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", exchange -> {
                byte[] body = "reachable".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "text/plain");
                // The length is sent before the body, so the response uses a fixed Content-Length
                // and is not chunked.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            // This is process-wide: every HttpsURLConnection made afterwards in this JVM uses the
            // loopback trust.
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        }
        System.setProperty("mindfulness.reachability_url", "https://127.0.0.1:" + server.getAddress().getPort() + "/");
        System.setProperty("firebase.storage.root", resource("dl/bucket"));
        System.setProperty("firebase.database.file", resource("dl/database.json"));
        System.setProperty("firebase.remoteconfig.file", resource("dl/remote_config.json"));
    }

    /** A file of the bucket's sample, as the stand-in serves it. */
    static File bucketFile(String path) throws Exception {
        return new File(resource("dl/bucket/tools-bucket.example"), path);
    }

    /** Runs the main looper (and its clock) until the condition holds; background work goes on meanwhile. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            // Each round advances the looper by 20 ms before checking, then sleeps 20 ms of real
            // time so background threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    private static String resource(String name) throws Exception {
        // Resolves a test-classpath resource to an absolute path; a missing resource fails with a
        // NullPointerException.
        return new File(LocalServices.class.getClassLoader().getResource(name).toURI()).getAbsolutePath();
    }

    private static KeyStore makeKeyStore() throws Exception {
        // Each call writes to a fresh temporary directory, so no earlier keystore is reused.
        File dir = Files.createTempDirectory("dl-tls").toFile();
        File store = new File(dir, "loopback.p12");
        Process keytool = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "loopback", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1,dns:localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        // stderr is merged into stdout and the output is drained before waitFor, so keytool cannot
        // block on a full pipe.
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        return keys;
    }
}
