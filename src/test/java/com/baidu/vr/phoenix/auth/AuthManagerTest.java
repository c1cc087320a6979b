/*
 * Checks that PhoenixSDK.authorize rejects a blank key or a null secret before any looper work
 * runs. It also checks that a signed app with both keys still gets a failure, delivered later, and
 * that privilege "1001" is left ungranted.
 */
package com.baidu.vr.phoenix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.baidu.vr.phoenix.PhoenixSDK;
import com.baidu.vr.phoenix.TestSupport;
import com.baidu.vr.phoenix.net.HttpClientTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    /**
     * Each listener call appends one word in call order, and the test thread can read the list
     * while callbacks append to it.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final PhoenixSDK.OnAuthorizeListener listener = new PhoenixSDK.OnAuthorizeListener() {
        @Override
        public void onAuthSuccess() {
            results.add("success");
        }

        @Override
        public void onAuthFailed() {
            results.add("failed");
        }
    };

    @Test
    public void authorizeFailsAndGrantsNothing() {
        PhoenixSDK sdk = PhoenixSDK.getInstance();
        sdk.authorize(RuntimeEnvironment.getApplication(), "", "sk", listener);
        sdk.authorize(RuntimeEnvironment.getApplication(), "ak", null, listener);
        // Both failures are already recorded here, so blank or null credentials are turned down
        // synchronously.
        assertEquals("[failed, failed]", results.toString());
        HttpClientTest.signApp();
        sdk.authorize(RuntimeEnvironment.getApplication(), "ak", "sk", listener);
        // The third result only arrives once the main looper runs, so the test idles until a third
        // entry exists.
        TestSupport.idleUntil(() -> results.size() == 3);
        assertEquals("failed", results.get(2));
        assertFalse(AuthManager.getInstance().hasPrivilege("1001"));
    }
}
