/*
 * Tests ReportManager's nonce, its city IP lookup and its delivery of reports over HTTP. The
 * http.proxyHost and http.proxyPort properties send the manager's plain-HTTP requests, whatever
 * their host, to a local server or a ReportCollector that keeps each raw request as text. The
 * singleton is initialised with a fixed cip and an app field, so that headers and body can be
 * checked. A report that fails while nothing listens is expected to arrive once a collector opens.
 */
package com.baidu.vr.phoenix.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.vr.phoenix.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The proxy properties are JVM-wide, so they are cleared after every test.
     */
    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Polls the collector's received requests every 100 ms, up to 300 times (about 30 s). Returns
     * the first request containing the text and fails otherwise.
     */
    private static String find(ReportCollector collector, String text) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (String request : collector.received) {
                if (request.contains(text)) {
                    return request;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no report with " + text);
    }

    private static void init(int proxyPort) {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        Map<String, Object> extra = new HashMap<>();
        extra.put("cip", "127.0.0.1");
        Map<String, Object> fields = Collections.<String, Object>singletonMap("app", "demo");
        ReportManager.getInstance().init(RuntimeEnvironment.getApplication(), true, extra, fields);
    }

    @Test
    public void nonceHasEightDigitsAndCityLookupGivesTheCip() throws Exception {
        // randomNonce is private; 100 draws of length 8 must each be exactly eight digits.
        Method nonce = ReportManager.class.getDeclaredMethod("randomNonce", int.class);
        nonce.setAccessible(true);
        for (int i = 0; i < 100; i++) {
            assertTrue(((String) nonce.invoke(ReportManager.getInstance(), 8)).matches("[0-9]{8}"));
        }
        // The served cityjson file holds a script assignment, and the lookup must pull the cip
        // value out of it.
        Files.write(tmp.newFile("cityjson").toPath(),
                "var returnCitySN = {\"cip\": \"10.1.2.3\", \"cid\": \"110000\", \"cname\": \"x\"};\n".getBytes());
        try (TestSupport.Server server = new TestSupport.Server(tmp.getRoot())) {
            System.setProperty("http.proxyHost", "localhost");
            // Through the proxy, the lookup is answered by the local server, which serves cityjson
            // from the temporary folder.
            System.setProperty("http.proxyPort", String.valueOf(new URL(server.url("")).getPort()));
            Method fetch = ReportManager.class.getDeclaredMethod("fetchCityIp");
            fetch.setAccessible(true);
            // Invoked with a null target, so fetchCityIp is static.
            assertEquals("10.1.2.3", fetch.invoke(null));
        }
    }

    @Test
    public void reportsArriveAndFailedOnesAreSentAgain() throws Exception {
        int port;
        // Opens and closes a socket on port 0 to get a free port with nothing listening yet.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        init(port);
        // Sent while nothing listens on that port, so this startup report fails; the collector
        // opens only after a one-second wait.
        ReportEvents.reportStartup();
        Thread.sleep(1000);
        try (ReportCollector collector = new ReportCollector(port)) {
            ReportEvents.reportPosition(1.9f, -1.9f, 3f);
            String position = find(collector, "\"cmd_id\":2");
            assertTrue(position.startsWith("POST http://"));
            for (String header : new String[]{"Content-type: application/json", "Os_type: android",
                    "Cid: ", "Cversion: ", "Os_version: ", "Cip: 127.0.0.1", "X-report-level: 1", "X-report-nouce: "}) {
                assertTrue(header, position.contains("\n" + header));
            }
            // The JSON body starts after the first blank line.
            JSONObject body = new JSONObject(position.substring(position.indexOf("\n\n") + 2));
            assertEquals("demo", body.getJSONObject("c").getString("app"));
            assertTrue(body.getJSONObject("c").getLong("send_ts") > 0);
            // The inputs 1.9, −1.9 and 3 arrive as 1, −1 and 3, truncated toward zero.
            assertEquals("{\"1\":1,\"2\":-1,\"3\":3}", body.getJSONObject("d").toString());
            // The startup report that failed earlier must also reach the collector.
            String startup = find(collector, "\"cmd_id\":1");
            assertEquals(1, new JSONObject(startup.substring(startup.indexOf("\n\n") + 2)).getJSONObject("d").getInt("0"));
        }
    }

    @Test
    public void reportsRejectedOrTakenWithAnother2xxAreNotKept() throws Exception {
        final int[] answer = new int[1];
        // Answers each request with the status in answer[0] and no body, which the −1 length
        // declares.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(answer[0], -1);
            exchange.close();
        });
        server.start();
        try {
            init(server.getAddress().getPort());
            ReportManager manager = ReportManager.getInstance();
            Method post = ReportManager.class.getDeclaredMethod("postReport", Map.class);
            post.setAccessible(true);
            Field pending = ReportManager.class.getDeclaredField("pendingReports");
            pending.setAccessible(true);
            // Neither a rejection (400) nor a 2xx other than 200 (204) may leave the report in
            // pendingReports.
            for (int code : new int[]{400, 204}) {
                answer[0] = code;
                Map<String, Object> report = Collections.<String, Object>singletonMap("code", code);
                post.invoke(manager, report);
                // Reads the list while holding the manager's monitor.
                synchronized (manager) {
                    assertFalse(String.valueOf(code), ((List<?>) pending.get(manager)).contains(report));
                }
            }
        } finally {
            server.stop(0);
        }
    }
}
