/*
 * Tests HttpRequest and HttpUpload against a local JDK HTTP or HTTPS server started by serve. The
 * server answers every request with one fixed code and body and records what it received. Each
 * test picks the server, the reply and the declared length, calls the client, then compares the
 * client's return value and response code with what the server recorded. tearDown stops the last
 * server and restores the default SSL factory that the secure test replaces.
 */
package com.rensadex.xybridcommonlibrary.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    /** What the test's server saw of each request: method, query, content type and body. */
    private final List<String[]> requests = new ArrayList<>();
    /**
     * The most recent server. tearDown stops only this one, so a test that starts a second server
     * stops the first one itself.
     */
    private HttpServer server;
    /** The length that the server declares: -1 for the body's own, 0 for a chunked reply. */
    private long declaredLength = -1;
    /**
     * Captured when the test instance is built, before any test swaps it, so tearDown can restore
     * the process-wide default.
     */
    private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    @After
    public void tearDown() {
        server.stop(0);
        // The secure test replaces the JVM-wide factory; restoring it keeps later tests off the
        // test key store.
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
    }

    /** Starts the server on 127.0.0.1; every request is answered with the code and body given. */
    private String serve(HttpServer httpServer, int code, String body) throws IOException {
        server = httpServer;
        // Port 0 asks the system for any free port; the URL below reads back the port that was
        // chosen.
        server.bind(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            // The request body is read fully before replying and is recorded with the method,
            // query and content type.
            try (InputStream in = exchange.getRequestBody()) {
                requests.add(new String[] {exchange.getRequestMethod(), exchange.getRequestURI().getQuery(),
                        exchange.getRequestHeaders().getFirst("Content-Type"),
                        new String(in.readAllBytes(), StandardCharsets.UTF_8)});
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // With the default -1 the declared length is the body's size. A 0 makes the server
            // chunk the reply, and a larger value promises more bytes than are sent.
            exchange.sendResponseHeaders(code, declaredLength < 0 ? bytes.length : declaredLength);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The URL always uses http; the secure flag passed to makeRequest decides whether TLS is
        // used.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/locate";
    }

    @Test
    public void getAndPostReturnTheBody() throws Exception {
        String url = serve(HttpServer.create(), 200, "lat:49.25");
        HttpRequest request = new HttpRequest();

        // A GET carries the parameters as the URL query.
        assertEquals("lat:49.25", request.makeRequest(url, "mcc=310&mnc=260", HttpRequest.REQUEST_METHOD_GET, false));
        assertEquals("GET", requests.get(0)[0]);
        assertEquals("mcc=310&mnc=260", requests.get(0)[1]);

        // A POST carries the same kind of string as the request body.
        assertEquals("lat:49.25", request.makeRequest(url, "ctype:gsm;mcc:310", HttpRequest.REQUEST_METHOD_POST, false));
        assertEquals("POST", requests.get(1)[0]);
        assertEquals("ctype:gsm;mcc:310", requests.get(1)[3]);
        assertEquals(200, request.getResponseCode());
    }

    @Test
    public void secureGetReachesHttpsServer() throws Exception {
        // One key store holds the server key and also serves as the trust store, so the client
        // accepts the server's certificate.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/localhost.p12")) {
            keys.load(in, "testpass".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "testpass".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsServer https = HttpsServer.create();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // The client side picks this factory up as the default for HTTPS connections.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        String url = serve(https, 200, "secure:ok");
        // The flag true alone switches the request to TLS, even though serve returned an http URL.
        assertEquals("secure:ok", new HttpRequest().makeRequest(url, "id=1", HttpRequest.REQUEST_METHOD_GET, true));
        assertEquals("id=1", requests.get(0)[1]);
    }

    @Test
    public void errorBodyIsDiscardedAndServerErrorIsRetried() throws Exception {
        String url = serve(HttpServer.create(), 200, "an error occurred");
        HttpRequest request = new HttpRequest();
        // A 200 reply with this body yields null; the code is still 200 and no retry is made.
        assertNull(request.makeRequest(url, "a=1", HttpRequest.REQUEST_METHOD_GET, false));
        assertEquals(200, request.getResponseCode());
        assertEquals(1, requests.size());
        // Stopped here because tearDown stops only the next server.
        server.stop(0);

        requests.clear();
        url = serve(HttpServer.create(), 500, "busy");
        assertNull(request.makeRequest(url, "a=1", HttpRequest.REQUEST_METHOD_GET, false));
        assertEquals(500, request.getResponseCode());
        // A 500 reply makes HttpRequest send four requests in all before it returns null.
        assertEquals(4, requests.size());
    }

    @Test
    public void bodyIsWholeAndFromThisRequestOnly() throws Exception {
        // 0 gives a chunked reply with no declared length; the body must still come back whole.
        declaredLength = 0;
        String url = serve(HttpServer.create(), 200, "lat:49.25");
        HttpRequest request = new HttpRequest();
        assertEquals("lat:49.25", request.makeRequest(url, "a=1", HttpRequest.REQUEST_METHOD_GET, false));

        server.stop(0);
        // With the server gone the call fails: it returns null and code -1, not the earlier body.
        assertNull(request.makeRequest(url, "a=1", HttpRequest.REQUEST_METHOD_GET, false));
        assertEquals(-1, request.getResponseCode());

        // 20 bytes are declared but only 9 are sent, so the reply ends early and must give null.
        declaredLength = 20;
        url = serve(HttpServer.create(), 200, "lat:49.25");
        assertNull(request.makeRequest(url, "a=1", HttpRequest.REQUEST_METHOD_GET, false));
    }

    @Test
    public void uploadSendsMultipartBody() throws Exception {
        String url = serve(HttpServer.create(), 200, "stored");
        byte[] file = "UTC,LAT\r\n1,2\r\n".getBytes(StandardCharsets.UTF_8);

        // Calls go in this order: connect, each form field, the file part's header, the file
        // bytes, the closing boundary, then disconnect, after which the response code is read.
        HttpUpload upload = new HttpUpload();
        upload.connect(url);
        upload.appendParam("device", "phone-1");
        upload.appendContentHeader("obs.csv");
        upload.write(file, file.length);
        upload.appendBoundary();
        upload.disconnect();

        assertEquals(200, upload.getResponseCode());
        String contentType = requests.get(0)[2];
        // The boundary is generated, so it is taken from the Content-Type header to build the
        // expected body.
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        assertEquals("multipart/form-data; boundary=" + boundary, contentType);
        // Each part opens with --boundary and CRLF. The file goes under the field name textFile as
        // text/plain, and the body ends with CRLF, --boundary-- and CRLF.
        assertEquals("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"device\"\r\n\r\nphone-1\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"textFile\"; filename=\"obs.csv\"\r\n"
                + "Content-Type: text/plain\r\n\r\n"
                + "UTC,LAT\r\n1,2\r\n"
                + "\r\n--" + boundary + "--\r\n", requests.get(0)[3]);

        HttpUpload bad = new HttpUpload();
        // A URL with no scheme makes connect throw IOException and leaves the response code at
        // 400.
        assertThrows(IOException.class, () -> bad.connect("no scheme here"));
        assertEquals(400, bad.getResponseCode());
    }
}
