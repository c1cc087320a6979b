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

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /** The MD5 of the bytes 0a 0b, the signing certificate the test gives the app. */
    static final String SIGNATURE_MD5 = "5b1ad04637eedf255ed4f452cd26b3ed";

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
        try (ReportCollector server = new ReportCollector(0)) {
            String url = "http://localhost:" + server.getPort() + "/config?v=1";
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
                PhoenixSDK.getInstance().authorize(RuntimeEnvironment.getApplication(), "ak", "sk", null);
            }
            assertEquals("[0, 0]", codes.toString());
            for (int i = 0; i < 2; i++) {
                String request = server.received.get(i);
                assertTrue(request, request.matches("(?s)GET /config\\?v=1\n.*Authorization: "
                        + (i == 0 ? "" : "ak") + "/\\d+/[0-9a-f]{64}\n.*"));
                assertTrue(request.contains("\nApp_signature: " + SIGNATURE_MD5 + "\n"));
                assertTrue(request.contains("\nPackage: " + RuntimeEnvironment.getApplication().getPackageName() + "\n"));
                assertTrue(request.contains("\nOs_type: android\n"));
            }
        }
    }
}
