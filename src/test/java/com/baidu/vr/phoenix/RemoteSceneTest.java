/*
 * Runs remote-config scenes end to end. Six solid PNG faces and a JSON config are served from a
 * local TestSupport.Server, loaded with asRemoteConfig into a VRRenderView, and reported through a
 * listener that appends the view id and name or the failure code to results. The tests check
 * hotspot views, the enter animation, auto rotation, a drag stopping rotation, switching views,
 * reloading into the same view, gyro sensor registration, each error code, and how cube faces are
 * ordered. The choreographer is paused, so frames advance only through idleFor.
 */
package com.baidu.vr.phoenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.vr.phoenix.model.bean.VRConfig.ScenesBean.ViewsBeanX.SourceBean;
import com.baidu.vr.phoenix.widges.VRRenderView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteSceneTest {
    /**
     * One view of the config: fov 90 within 60 to 120, plus six cube-list face URLs and a hotspot
     * list filled in by String.format. Single quotes become double quotes after formatting.
     */
    private static final String VIEW = "{'id':'%s','name':'%s','fov':90,'fovRange':[60,120],'rotation':{'x':0,'y':0,'z':-1},"
            + "'source':{'type':'cube-list','order':'rludfb','image':[%s]},'hotspots':[%s]}";
    /**
     * A plain label named Door and a switch hotspot whose target is view v2.
     */
    private static final String HOTSPOTS = "{'id':'h1','type':'label','name':'Door','pos':{'x':0,'y':0,'z':-1}},"
            + "{'id':'h2','type':'switch','name':'Go','className':'link-left','pos':{'x':1,'y':0,'z':-1},'target':{'id':'v2'}}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> results = new CopyOnWriteArrayList<>();
    private TestSupport.Server server;
    private String config;
    private VRRenderView view;
    private BDVRRender render;

    @Before
    public void setUp() throws Exception {
        // Six 8x8 solid PNGs with distinct colours are written into the folder the server serves.
        File web = tmp.newFolder("web");
        StringBuilder faces = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            TestSupport.solidPng(new File(web, "f" + i + ".png"), 8, 8, 0xff000000 | (i * 0x203040));
        }
        server = new TestSupport.Server(web);
        for (int i = 0; i < 6; i++) {
            // Joins the six face URLs, quoted and comma-separated, for the image list.
            faces.append(i == 0 ? "" : ",").append('\'').append(server.url("f" + i + ".png")).append('\'');
        }
        // One scene with gyro off, enter animation 1 and auto rotation at speed 10 with no delay;
        // view v1 carries both hotspots and v2 carries none.
        config = ("{'scenes':[{'gyro':false,'enterAnimation':1,'autoRotate':{'enable':true,'delay':0,'speed':10},'views':["
                + String.format(VIEW, "v1", "Hall", faces, HOTSPOTS) + ","
                + String.format(VIEW, "v2", "Room", faces, "") + "]}]}").replace('\'', '"');
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Each load starts from a new VRRenderView and a new BDVRRender, resumed before the config is
     * requested.
     */
    private void load(String json) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        view = new VRRenderView(app);
        render = new BDVRRender(app);
        render.onResume();
        loadAgain(json);
    }

    private void loadAgain(String json) throws Exception {
        // The JSON is rewritten to web/c.json each time, so the server hands out the latest
        // config.
        Files.write(new File(tmp.getRoot(), "web/c.json").toPath(), json.getBytes("UTF-8"));
        // An empty string requests none.json, a file that is never written; the bad-config test
        // expects code 301 for it.
        render.asRemoteConfig(server.url(json.isEmpty() ? "none.json" : "c.json"), view, new BDVRRender.RemoteConfigListener() {
            @Override
            public void onConfigLoaded(String id, String name) {
                results.add(id + " " + name);
            }

            @Override
            public void onConfigFailed(int code) {
                results.add(String.valueOf(code));
            }
        });
        // Waits until the listener has reported either a loaded view or a failure code.
        TestSupport.idleUntil(() -> !results.isEmpty());
    }

    /** Runs the frames of ms milliseconds, one vsync each 16 ms while the choreographer is paused. */
    private static void idleFor(long ms) {
        // One 16 ms looper step per simulated vsync, so 2100 ms runs 132 steps.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private void drag() {
        View surface = view.getGLSurfaceView();
        long t = SystemClock.uptimeMillis();
        float[] xs = {100, 140, 180};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Three events 20 ms apart, dragging from x 100 to x 180 at y 100.
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], 100, 0));
        }
    }

    @Test
    public void remoteSceneLoadsShowsHotspotsSwitchesAndRotates() throws Exception {
        ShadowChoreographer.setPaused(true);
        load(config);
        // Loading reports the first view's id and name.
        assertEquals("[v1 Hall]", results.toString());
        // The test expects one recorded path beyond the six face images.
        assertEquals(6, server.paths.size() - 1);
        assertEquals(View.VISIBLE, view.getGLSurfaceView().getVisibility());
        // Three children, with the Door label at index 1 and the switch hotspot at index 2, whose
        // arrow is clicked below.
        assertEquals(3, view.getChildCount());
        assertEquals("Door", ((TextView) view.getChildAt(1)).getText().toString());
        // The enter animation starts the eye at z 18, and after 2100 ms it has reached 0 with
        // pitch 0.
        assertEquals(18f, render.updateCamera().getEyeZ(), 0.01f);
        idleFor(2100);
        assertEquals(0f, render.updateCamera().getEyeZ(), 0.01f);
        assertEquals(0f, render.updateCamera().getPitch(), 0.01f);
        // Auto rotation keeps changing yaw after the enter animation.
        float yaw = render.updateCamera().getYaw();
        idleFor(500);
        assertNotEquals(yaw, render.updateCamera().getYaw(), 0.01f);
        // A drag stops auto rotation: yaw stays put for the next 500 ms.
        drag();
        yaw = render.updateCamera().getYaw();
        idleFor(500);
        assertEquals(yaw, render.updateCamera().getYaw(), 0.01f);

        // Clicking the switch hotspot's arrow loads v2, which has no hotspots, leaving one child.
        view.getChildAt(2).findViewById(R.id.arrow).performClick();
        TestSupport.idleUntil(() -> results.size() == 2);
        assertEquals("v2 Room", results.get(1));
        assertEquals(1, view.getChildCount());
        render.onPause();
        render.onDestroy();

        results.clear();
        // Without the enter animation, 200 ms of auto rotation already turns yaw negative.
        load(config.replace("\"enterAnimation\":1", "\"enterAnimation\":0"));
        idleFor(200);
        assertTrue(render.updateCamera().getYaw() < 0);
    }

    @Test
    public void loadingAgainDropsTheShownSceneAndGyroTurnsOnTheSensor() throws Exception {
        ShadowChoreographer.setPaused(true);
        String still = config.replace("\"enterAnimation\":1", "\"enterAnimation\":0");
        load(still);
        idleFor(200);
        // Three children once v1 and its two hotspots are shown.
        assertEquals(3, view.getChildCount());
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        // With gyro false, no sensor listener is registered, even though a rotation-vector sensor
        // now exists.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        results.clear();
        // Reloads into the same view and render with gyro on and auto rotation off.
        loadAgain(still.replace("\"gyro\":false", "\"gyro\":true").replace("\"enable\":true", "\"enable\":false"));
        assertEquals("[v1 Hall]", results.toString());
        // Still three children, so the earlier scene's hotspot views were replaced rather than
        // added to.
        assertEquals(3, view.getChildCount());
        float yaw = render.updateCamera().getYaw();
        idleFor(200);
        // With auto rotation off, yaw holds over 200 ms.
        assertEquals(yaw, render.updateCamera().getYaw(), 0.01f);
        // With gyro true, a sensor listener is registered.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void badConfigsReportTheirCodes() throws Exception {
        String face = server.url("f0.png");
        // Each case pairs a config with the code the listener must report, and replaceFirst edits
        // only view v1. The codes are: config file missing 301, empty scenes 302, empty views 303,
        // no source 304, a sphere source type or none 305, a five-letter order 306, only five face
        // URLs 307, a face that cannot be fetched 308.
        String[][] cases = {
                {"", "301"},
                {"{\"scenes\":[]}", "302"},
                {"{\"scenes\":[{\"views\":[]}]}", "303"},
                {config.replaceFirst("\"source\"", "\"nosource\""), "304"},
                {config.replaceFirst("cube-list", "sphere"), "305"},
                {config.replaceFirst("\"type\":\"cube-list\",", ""), "305"},
                {config.replaceFirst("rludfb", "rludf"), "306"},
                {config.replaceFirst(Pattern.quote("\"" + face + "\","), ""), "307"},
                {config.replaceFirst(Pattern.quote(face), server.url("missing.png")), "308"},
        };
        for (String[] c : cases) {
            results.clear();
            load(c[0]);
            // The config text is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], results.get(0));
        }
    }

    @Test
    public void resolveCubeFacesPutsEachImageInItsLettersSlot() throws Exception {
        // resolveCubeFaces is private, so it is reached by reflection with a parsed SourceBean.
        Method resolve = SceneController.class.getDeclaredMethod("resolveCubeFaces", SourceBean.class);
        resolve.setAccessible(true);
        SceneController controller = new SceneController(new BDVRRender(RuntimeEnvironment.getApplication()));
        String images = "'image':['A','B','C','D','E','F']";
        // Each image goes to the slot its letter selects: r to 3, l to 2, u to 4, d to 5, f to 1
        // and b to 0, so A to F become F, E, B, A, C, D. With x in place of b, F overwrites E in
        // f's slot 1 and slot 0 stays null.
        assertArrayEquals(new String[]{"F", "E", "B", "A", "C", "D"}, (String[]) resolve.invoke(controller,
                new Gson().fromJson("{'order':'rludfb'," + images + "}", SourceBean.class)));
        // An unknown letter reuses the slot before it.
        assertArrayEquals(new String[]{null, "F", "B", "A", "C", "D"}, (String[]) resolve.invoke(controller,
                new Gson().fromJson("{'order':'rludfx'," + images + "}", SourceBean.class)));
    }
}
