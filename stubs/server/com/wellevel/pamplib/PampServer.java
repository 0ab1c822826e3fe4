// Stand-in for the push library's server (com.wellevel.pamplib), which is not part of this tree.
// It serves HTTPS on 127.0.0.1 (the library reports with HttpsURLConnection only) with the
// self-signed key in stubs/server/pamp-server.p12, and records what it gets: each token
// registration (POST /register, FirebaseReceiver.sendRegistrationToServer) and each report (GET of
// the openReportUrl/rejectReportUrl a push message carries). Every record is printed and kept for
// next(). The calling JVM trusts the key through -Djavax.net.ssl.trustStore=stubs/server/pamp-server.p12
// (surefire sets it; main prints the ./start settings). Run: ./serve com.wellevel.pamplib.PampServer [port]
package com.wellevel.pamplib;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PampServer {
    // made with: keytool -genkeypair -alias pamp -keyalg EC -groupname secp256r1 -validity 36500
    //   -dname CN=127.0.0.1 -ext san=ip:127.0.0.1 -storetype PKCS12 -keystore ... -storepass changeit
    static final String KEYSTORE = "stubs/server/pamp-server.p12";
    static final String PASSWORD = "changeit";

    private final HttpsServer server;
    private final BlockingQueue<String> records = new LinkedBlockingQueue<>();

    public static void main(String[] args) throws Exception {
        PampServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("PAMP stand-in on " + s.url() + "; try it with:");
        System.out.println("  ./start -Dpamp.server.url=" + s.url() + " -Djavax.net.ssl.trustStore=" + KEYSTORE
                + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port). */
    public static PampServer start(int port) throws Exception {
        return new PampServer(port);
    }

    private PampServer(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String record;
            if (exchange.getRequestURI().getPath().equals("/register")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                record = "register " + URLDecoder.decode(body, "UTF-8").replace('&', ' ');
            } else {
                record = "report " + exchange.getRequestURI();
            }
            System.out.println("pamp-server: " + record);
            records.add(record);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next registration or report received, waiting up to 5 s; null if none came. */
    public String next() throws InterruptedException {
        return records.poll(5, TimeUnit.SECONDS);
    }

    public void stop() {
        server.stop(0);
    }
}
