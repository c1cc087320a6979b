/*
 * Unit checks for the geometry and utility helpers. They cover the model matrix that Position
 * caches, applied through Vector3D, the atan2 approximation and clamp in MathUtils, the map
 * deserializer in GsonUtils that keeps whole numbers integral, ElapsedTimer, and BdvrLogger
 * dropping debug lines according to BDVRConfig.
 */
package com.baidu.vr.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.baidu.vr.phoenix.geometry.Vector3D;
import com.baidu.vr.phoenix.geometry.position.Position;
import com.baidu.vr.phoenix.utils.BdvrLogger;
import com.baidu.vr.phoenix.utils.ElapsedTimer;
import com.baidu.vr.phoenix.utils.GsonUtils;
import com.baidu.vr.phoenix.utils.MathUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Sets x, y and z, transforms the vector in place by the 4x4 matrix, and returns the same
     * vector.
     */
    private static Vector3D transformed(float[] matrix, float x, float y, float z) {
        Vector3D vector = new Vector3D().setX(x).setY(y).setZ(z);
        vector.transform(matrix);
        return vector;
    }

    @Test
    public void positionBuildsItsModelMatrixWhenChanged() {
        Position position = Position.create().setTranslationZ(-2f).setYaw(90f);
        float[] matrix = position.getMatrix();
        // Yaw turns +x onto -z in the object's frame, then the translation applies.
        Vector3D point = transformed(matrix, 1f, 0f, 0f);
        // From (1, 0, 0), the yaw gives (0, 0, -1), and the translation then adds -2, so z is -3.
        assertEquals(0f, point.getX(), 1e-5f);
        assertEquals(-3f, point.getZ(), 1e-5f);
        assertEquals(1f, point.getW(), 1e-6f);
        // A 3-4-5 triangle: sqrt(9 + 16) = 5.
        assertEquals(5f, Vector3D.length(3f, 0f, 4f), 0f);

        // Nothing has changed since the last call, so the same array instance comes back.
        assertSame(matrix, position.getMatrix());
        // Setting the same yaw with zero pitch and roll still gives z -3.
        position.setYaw(90f).setPitch(0f).setRoll(0f);
        assertEquals(-3f, transformed(position.getMatrix(), 1f, 0f, 0f).getZ(), 1e-5f);
        position.setRoll(90f);
        // Roll about z now turns +x onto +y before the yaw.
        assertEquals(1f, transformed(position.getMatrix(), 1f, 0f, 0f).getY(), 1e-5f);
    }

    @Test
    public void mathUtilsApproximateAndClamp() {
        // Points in all four quadrants and on both y half-axes, each required to be within 0.01
        // radian of Math.atan2.
        for (float[] p : new float[][]{{1, 2}, {2, 1}, {-1, 2}, {-2, -1}, {1, -3}, {0, 1}, {0, -1}, {-3, 0.5f}}) {
            assertEquals(Math.atan2(p[1], p[0]), MathUtils.atan2Approx(p[1], p[0]), 0.01);
        }
        // The origin, where the angle is undefined, gives 0.
        assertEquals(0f, MathUtils.atan2Approx(0f, 0f), 0f);
        // The argument order is value, min, max.
        assertEquals(1f, MathUtils.clamp(-5f, 1f, 2f), 0f);
        assertEquals(2f, MathUtils.clamp(5f, 1f, 2f), 0f);
        assertEquals(1.5f, MathUtils.clamp(1.5f, 1f, 2f), 0f);
    }

    @Test
    public void gsonKeepsWholeNumbersIntegral() {
        // Whole numbers serialise without a decimal part.
        assertEquals("{\"a\":[1,2]}", GsonUtils.toJson(Collections.singletonMap("a", Arrays.asList(1, 2))));
        Type type = new TypeToken<Map<String, Object>>() { }.getType();
        Gson gson = new GsonBuilder().registerTypeAdapter(type, new GsonUtils.MapDeserializerDoubleAsIntFix()).create();
        Map<String, Object> map = gson.fromJson(
                "{\"i\":3.0,\"d\":3.5,\"l\":3000000000,\"m\":-3000000000,\"s\":\"x\",\"b\":true,\"n\":null,\"o\":{\"a\":[1,2.5]}}", type);
        // 3.0 becomes Integer 3 and 3.5 stays Double; 3000000000 and -3000000000 lie outside int
        // range and become Long.
        assertEquals(3, map.get("i"));
        assertEquals(3.5, map.get("d"));
        assertEquals(3000000000L, map.get("l"));
        assertEquals(-3000000000L, map.get("m"));
        // Strings, booleans and JSON null pass through unchanged.
        assertEquals("x", map.get("s"));
        assertEquals(true, map.get("b"));
        assertNull(map.get("n"));
        // The nested map and its list are converted too, so [1, 2.5] holds an Integer and a
        // Double.
        assertEquals(Collections.singletonMap("a", Arrays.asList(1, 2.5)), map.get("o"));
    }

    @Test
    public void timerAndDebugLogging() throws InterruptedException {
        ElapsedTimer timer = new ElapsedTimer();
        // A timer that was never started reports 0 ms.
        assertEquals(0, timer.getElapsedMillis());
        timer.start();
        Thread.sleep(30);
        timer.stop();
        // Sleeping 30 ms between start and stop gives at least 30 ms.
        assertTrue(timer.getElapsedMillis() >= 30);

        // Clears captured logs so that only the three calls below are counted.
        ShadowLog.clear();
        BDVRConfig.setDebug(true);
        assertTrue(BDVRConfig.isDebug());
        BdvrLogger.debug("T", "shown");
        BDVRConfig.setDebug(false);
        BdvrLogger.debug("T", "hidden");
        BdvrLogger.warn("T", "warned");
        // The debug line logged while debug was off is dropped, and the warning is kept, giving
        // two entries.
        assertEquals(2, ShadowLog.getLogs().size());
        // Tags get the BDVRLOG-VRPLAYER- prefix.
        assertEquals("BDVRLOG-VRPLAYER-T", ShadowLog.getLogs().get(0).tag);
        assertEquals("shown", ShadowLog.getLogs().get(0).msg);
        assertEquals(Log.WARN, ShadowLog.getLogs().get(1).type);
    }
}
