/*
 * Runs HttpClient against local servers after signApp has given the app a known certificate. The
 * tests check the headers on signed GETs, including that the Authorization key follows the latest
 * authorize call. They also check that an error answer leaves its connection reusable and that a
 * client seen while getInstance is still running can already take calls. Result codes come through
 * JsonCallback and are awaited on the main looper.
 */
package com.baidu.vr.phoenix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import com.baidu.vr.phoenix.PhoenixSDK;
import com.baidu.vr.phoenix.TestSupport;
import com.baidu.vr.phoenix.report.ReportCollector;
import com.baidu.vr.phoenix.utils.AppSignatureUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /** The MD5 of the bytes 0a 0b, the signing certificate the test gives the app. */
    static final String SIGNATURE_MD5 = "5b1ad04637eedf255ed4f452cd26b3ed";

    /**
     * Overwrites the package's signatures in Robolectric's package manager. It must run before any
     * request or authorize call that reads the signature; AuthManagerTest and ExampleRun call it
     * for that reason.
     */
    public static void signApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
    }

    @Test
    public void enqueueGetSendsSignedHeaders() throws Exception {
        signApp();
        assertEquals(SIGNATURE_MD5, AppSignatureUtils.getSignatureMd5(RuntimeEnvironment.getApplication()));
        final List<Integer> codes = new CopyOnWriteArrayList<>();
        // ReportCollector on port 0 takes a free port and keeps each received request as text: the
        // request line, then one header per line.
        try (ReportCollector server = new ReportCollector(0)) {
            String url = "http://localhost:" + server.getPort() + "/config?v=1";
            // Authorizes with blank credentials first, so the first request carries an empty key
            // before the first slash.
            PhoenixSDK.getInstance().authorize(RuntimeEnvironment.getApplication(), "", "", null);
            for (int i = 0; i < 2; i++) {
                HttpClient.getInstance().enqueueGet(url, new JsonCallback<Map<String, Object>>() {
                    @Override
                    public void onResult(Map<String, Object> result, int code) {
                        codes.add(code);
                    }
                });
                final int n = i + 1;
                TestSupport.idleUntil(() -> codes.size() == n);
                // Authorizing only after the first answer means just the second request is signed
                // with "ak", which the header check below relies on.
                PhoenixSDK.getInstance().authorize(RuntimeEnvironment.getApplication(), "ak", "sk", null);
            }
            assertEquals("[0, 0]", codes.toString());
            for (int i = 0; i < 2; i++) {
                String request = server.received.get(i);
                // Authorization has the form key/digits/64 hex digits; 64 hex digits is the length
                // of a SHA-256 digest. The key is empty for the first request and "ak" for the
                // second.
                assertTrue(request, request.matches("(?s)GET /config\\?v=1\n.*Authorization: "
                        + (i == 0 ? "" : "ak") + "/\\d+/[0-9a-f]{64}\n.*"));
                assertTrue(request.contains("\nApp_signature: " + SIGNATURE_MD5 + "\n"));
                assertTrue(request.contains("\nPackage: " + RuntimeEnvironment.getApplication().getPackageName() + "\n"));
                assertTrue(request.contains("\nOs_type: android\n"));
            }
        }
    }

    @Test
    public void aRefusedAnswerFreesItsConnectionForTheNextCall() throws Exception {
        signApp();
        PhoenixSDK.getInstance().authorize(RuntimeEnvironment.getApplication(), "", "", null);
        final List<Integer> ports = new CopyOnWriteArrayList<>();
        // A bare server that answers every path with a 404 and a nine-byte body, recording the
        // client's source port.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            ports.add(exchange.getRemoteAddress().getPort());
            exchange.sendResponseHeaders(404, 9);
            exchange.getResponseBody().write("not found".getBytes());
            exchange.close();
        });
        server.start();
        try {
            final List<Integer> codes = new CopyOnWriteArrayList<>();
            for (int i = 0; i < 2; i++) {
                HttpClient.getInstance().enqueueGet("http://localhost:" + server.getAddress().getPort() + "/none",
                        new JsonCallback<Map<String, Object>>() {
                            @Override
                            public void onResult(Map<String, Object> result, int code) {
                                codes.add(code);
                            }
                        });
                final int n = i + 1;
                TestSupport.idleUntil(() -> codes.size() == n);
            }
            // Both 404 answers come back as code 1.
            assertEquals("[1, 1]", codes.toString());
            // The second call reuses the first one's connection, so the first answer's body was closed.
            assertEquals(ports.get(0), ports.get(1));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void callsMadeWhileTheFirstGetInstanceRunsHaveAClient() throws Exception {
        signApp();
        // Opening and closing a ServerSocket on port 0 yields a free port with nothing listening
        // on it.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Field instance = HttpClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        final List<Integer> codes = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Clearing the static instance by reflection makes each of the five rounds repeat the
            // first getInstance.
            instance.set(null, null);
            Thread first = new Thread(HttpClient::getInstance);
            first.start();
            Object seen;
            // Spins until the field is published, then uses that object at once, possibly while
            // the other thread is still inside getInstance.
            while ((seen = instance.get(null)) == null) {
                Thread.onSpinWait();
            }
            ((HttpClient) seen).enqueueGet("http://localhost:" + port + "/", new JsonCallback<Map<String, Object>>() {
                @Override
                public void onResult(Map<String, Object> result, int code) {
                    codes.add(code);
                }
            });
            // Joining before the next round means only one creating thread runs at a time.
            first.join();
        }
        // Each of the five calls must still deliver a code through its callback.
        TestSupport.idleUntil(() -> codes.size() == 5);
    }
}
