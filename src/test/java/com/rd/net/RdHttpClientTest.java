/*
 * Tests the POST client against an HttpServer on a free loopback port, created before each test
 * and stopped after it. The /echo context records each request's Content-Type and body, joined by
 * '|', together with its Authorization header, then answers 200 with a fixed JSON body. The
 * /missing context answers 404 with no body. Each test sends requests, then checks the replies and
 * the recorded lists against what was sent.
 */
package com.rd.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rd.http.AsyncHttpResponseHandler;
import com.rd.http.NameValuePair;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The live API calls of LiveUtils, against a local server that echoes what it receives. */
@RunWith(RobolectricTestRunner.class)
public class RdHttpClientTest {
    private HttpServer server;
    /**
     * Filled on the server's threads under the lock on this list; each entry is the content type,
     * '|' and the body.
     */
    private final List<String> received = new ArrayList<>();
    /**
     * The Authorization header of each request, null when unsigned, kept in the same order as
     * received.
     */
    private final List<String> signatures = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            synchronized (received) {
                received.add(exchange.getRequestHeaders().getFirst("Content-Type") + "|" + body.toString("UTF-8"));
                signatures.add(exchange.getRequestHeaders().getFirst("Authorization"));
            }
            byte[] reply = "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
            // The exact reply length is declared, so the client reads a fixed-length body.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the 404 with no response body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void postJsonSendsThePairsAndReturnsTheBody() throws Exception {
        String reply = RdHttpClient.PostJson(url("/echo"), new NameValuePair("liveid", "42"));

        assertEquals("{\"code\":200}", reply);
        // A split limit of 2 keeps any '|' inside the body in the second part.
        String[] request = received.get(0).split("\\|", 2);
        assertTrue(request[0].startsWith("application/json"));
        assertEquals("42", new JSONObject(request[1]).getString("liveid"));
        // A 404 makes PostJson return null.
        assertNull(RdHttpClient.PostJson(url("/missing"), new NameValuePair("liveid", "42")));
    }

    @Test
    public void eachSignedRequestHasItsOwnNonceAndSignsItsBody() {
        // The key and secret are static, so resetting them in finally keeps the other tests
        // unsigned.
        RdHttpClient.init("key", "secret");
        try {
            RdHttpClient.PostJson(url("/echo"), new NameValuePair("liveid", "42"));
            RdHttpClient.PostJson(url("/echo"), new NameValuePair("liveid", "42"));
        } finally {
            RdHttpClient.init(null, null);
        }
        // Splitting on '_' gives the Appkey, Nonce, Timestamp and Signature parts.
        String[] first = signatures.get(0).split("_");
        String[] second = signatures.get(1).split("_");
        assertEquals("Appkey:key", first[0]);
        // Two requests with the same body must still differ in nonce.
        assertNotEquals(first[1], second[1]);
        String body = received.get(0).split("\\|", 2)[1];
        // substring(6) drops "Nonce:" and substring(10) drops "Timestamp:", so the signature is
        // rebuilt from the secret, nonce, timestamp and the body the server read.
        assertEquals("Signature:" + SHA1.toSHA1("secret" + first[1].substring(6) + first[2].substring(10) + body), first[3]);
    }

    @Test
    public void asyncPostDeliversTheBodyOnTheHandlersLooper() throws Exception {
        final List<String> replies = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "a b");

        // The handler is given the main looper, and under Robolectric that looper's queued work
        // runs only when the test idles it below.
        RdHttpClient.asyncPost(url("/echo"), new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(String content) {
                replies.add(content);
            }
        }, params);
        // For up to 10 s, idles the main looper every 10 ms, so the reply reaches onSuccess once
        // the pool thread has finished the request.
        long end = System.currentTimeMillis() + 10000;
        while (replies.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("{\"code\":200}", replies.get(0));
        // The space in "a b" is form-encoded as '+'.
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8|uid=a+b", received.get(0));
    }
}
