/*
 * Exercises PanoView under Robolectric with native graphics, a local file server over a temporary
 * folder, and a MediaPlayer shadow. Each view gets a load listener that appends to the shared
 * events list, so tests compare sequences such as "start", "-2 no privilege" and "0 success". The
 * public entry points init, switchView, updateConfiguration, addHotspot and startAnimation are
 * expected to be refused. The tests therefore reach the private scene, switch and hotspot methods
 * through call. They then drive the main looper with frames or TestSupport.idleUntil until the
 * asynchronous loads report back.
 */
package com.baidu.vr.phoenix.pano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.baidu.vr.phoenix.IGestureListener;
import com.baidu.vr.phoenix.PanoConfiguration;
import com.baidu.vr.phoenix.TestSupport;
import com.baidu.vr.phoenix.hotspot.Hotspot;
import com.baidu.vr.phoenix.hotspot.HotspotBuilder;
import com.baidu.vr.phoenix.model.bean.PanoVideoModel;
import com.baidu.vr.phoenix.render.PanoRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PanoViewTest.PlayerShadow.class)
public class PanoViewTest {
    /**
     * The server created before each test serves the files written under this folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Filled by the load and snapshot listeners; tests clear it before each phase they check.
     */
    private final List<String> events = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private TestSupport.Server server;

    /**
     * A new server for each test, over the temporary root, so png URLs reach only this test's
     * files; tearDown closes it.
     */
    @Before
    public void setUp() throws Exception {
        server = new TestSupport.Server(tmp.getRoot());
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Records the surface a player is given. */
    @Implements(MediaPlayer.class)
    public static class PlayerShadow extends ShadowMediaPlayer {
        /**
         * Stays null until the view hands the player a surface; the video test reads it before and
         * after the first frame.
         */
        Surface surface;

        /**
         * Replaces the real call, so the player only keeps the surface for the test to inspect.
         */
        @Implementation
        protected void setSurface(Surface surface) {
            this.surface = surface;
        }
    }

    /**
     * Resumes the view before init, and builds the configuration JSON by concatenation. The
     * resource argument goes in as raw JSON, so callers pass an object literal, and no string in
     * it is escaped.
     */
    private PanoView view(String resourceType, String renderType, String resource) {
        PanoView view = new PanoView(context);
        view.setOnLoadListener(new PanoView.OnLoadListener() {
            @Override
            public void onLoadFinish(int result, String name) {
                events.add(result + " " + name);
            }

            @Override
            public void onLoadStart() {
                events.add("start");
            }

            @Override
            public void onLoadTileFailed(String res) {
            }
        });
        view.onResume();
        view.init(new PanoConfiguration("{\"resource_type\":\"" + resourceType + "\",\"render_type\":\""
                + renderType + "\",\"resource\":" + resource + "}"));
        return view;
    }

    private PanoView pano(String renderType, String resource) {
        return view("pano", renderType, resource);
    }

    /**
     * Writes a solid red image of the given size into the served folder and returns its URL; names
     * may include a subfolder.
     */
    private String png(String name, int width, int height) throws Exception {
        TestSupport.solidPng(new File(tmp.getRoot(), name), width, height, Color.RED);
        return server.url(name);
    }

    /**
     * Invokes the first method declared on the target's own class with this name, whatever its
     * parameters, after making it accessible. Inherited methods are not searched, and an exception
     * from the method comes back wrapped in InvocationTargetException. An unknown name ends in
     * NoSuchMethodException.
     */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Advances the main looper's clock by the given time and runs whatever falls due; the tests
     * use 20 ms to let a rendered frame post its results.
     */
    static void frames(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns a sphere view whose public init was refused and which was then loaded through the
     * private scene method. It returns once the success event has arrived, with the refusal events
     * still in the list.
     */
    private PanoView loadedSphere() throws Exception {
        PanoView view = pano("sphere", "{\"image\":\"" + png("face.png", 4, 4) + "\"}");
        call(view, "initSphereScene");
        TestSupport.idleUntil(() -> events.contains("0 success"));
        return view;
    }

    @Test
    public void panoScenesAreRefusedThenLoadBehindTheirChecks() throws Exception {
        String face = png("face.png", 4, 4);
        // Placed under multi/ for the cube-multi case, whose resource URL is that folder.
        png("multi/preview.jpg", 4, 24);
        // A 4x24 strip holds six 4x4 squares stacked vertically. The cube-list case has no single
        // private entry, so a null method name marks that its image array is ordered first.
        String[][] cases = {
                {"cube", "{\"image\":\"" + png("strip.png", 4, 24) + "\"}", "initCubeScene"},
                {"cube-list", "{\"image\":[\"" + String.join("\",\"", Arrays.asList(face, face, face, face, face, face))
                        + "\"]}", null},
                {"cube-multi", "{\"url\":\"" + server.url("multi/") + "\"}", "initCubeMultiScene"},
                {"sphere", "{\"image\":\"" + face + "\"}", "initSphereScene"}};
        for (String[] each : cases) {
            events.clear();
            PanoView view = pano(each[0], each[1]);
            // The public init reports the start and then a refusal; the snapshot requested next
            // has to wait for the scene.
            assertEquals(Arrays.asList("start", "-2 no privilege"), events);
            view.setOnSnapshotListener(bitmap -> events.add("snapshot"));
            view.requestSnapshot();
            if (each[2] == null) {
                // The ordered array comes back typed as Object, so varargs wraps it and
                // initCubeListScene receives it as one argument.
                call(view, "initCubeListScene", call(view, "orderCubeImages", view.resource.getResource()));
            } else {
                call(view, each[2]);
            }
            TestSupport.idleUntil(() -> events.contains("0 success"));
            // The case name is the assertion message. Success is the third event, after start and
            // refusal, and the pending snapshot follows one frame later as the fourth.
            assertEquals(each[0], "0 success", events.get(2));
            frames(20);
            assertEquals(each[0], "snapshot", events.get(3));
        }
    }

    @Test
    public void coversArePickedCroppedAndFailuresReported() throws Exception {
        // six.png is 2x12 with each colour filling two rows, so face i spans rows 2i and 2i + 1.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA, Color.YELLOW};
        File file = new File(tmp.getRoot(), "six.png");
        Bitmap six = Bitmap.createBitmap(2, 12, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 12; y++) {
            six.setPixel(0, y, colors[y / 2]);
            six.setPixel(1, y, colors[y / 2]);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            six.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PanoView cube = pano("cube", "{\"image\":\"" + server.url("six.png") + "\"}");
        Bitmap[] face = new Bitmap[1];
        // Face 3 must come back 2 pixels tall and cyan, which is colors[3], so the strip is cut by
        // face index.
        new InitCubeCallback(cube).onFaceTileLoaded(bitmap -> face[0] = bitmap, 3);
        TestSupport.idleUntil(() -> face[0] != null);
        assertEquals(2, face[0].getHeight());
        assertEquals(Color.CYAN, face[0].getPixel(1, 1));

        String[] images = new String[6];
        for (int i = 0; i < 6; i++) {
            // Image i is i + 1 pixels wide, so a face's width tells which URL it came from.
            images[i] = png("w" + i + ".png", i + 1, 1);
        }
        PanoView list = pano("cube-list", "{\"order\":\"rludfb\",\"image\":[\"" + String.join("\",\"", images) + "\"]}");
        InitCubeListCallback faces = new InitCubeListCallback(list,
                (String[]) call(list, "orderCubeImages", list.resource.getResource()));
        int[] got = new int[6];
        for (int i = 0; i < 6; i++) {
            final int slot = i;
            faces.onFaceTileLoaded(bitmap -> got[slot] = bitmap.getWidth(), slot);
        }
        TestSupport.idleUntil(() -> Arrays.stream(got).allMatch(width -> width > 0));
        // With order rludfb, slot 0 receives image 1 (width 2), slot 1 image 4, slot 2 image 0,
        // slot 3 image 5, slot 4 image 2 and slot 5 image 3.
        assertEquals("[2, 5, 1, 6, 3, 4]", Arrays.toString(got));

        events.clear();
        // none.png is never written, so the third event, after start and refusal, is a cover
        // failure.
        call(pano("sphere", "{\"image\":\"" + server.url("none.png") + "\"}"), "initSphereScene");
        TestSupport.idleUntil(() -> events.size() == 3);
        assertEquals("-1 load cover failed", events.get(2));
    }

    @Test
    public void videoHandsTheRendererSurfaceToThePlayerAndRendersWhileResumed() {
        // A panovideo resource given as an empty object; its model supplies the MediaPlayer.
        PanoView view = view("panovideo", "video", "{}");
        view.setOnSnapshotListener(bitmap -> events.add("snapshot"));
        view.requestSnapshot();
        MediaPlayer player = ((PanoVideoModel) view.resource.getResource()).getMediaPlayer();
        PlayerShadow shadow = Shadow.extract(player);
        // There is no surface before the first frame. After 20 ms the renderer's surface has
        // reached the player, and the snapshot requested earlier has been taken.
        assertNull(shadow.surface);
        frames(20);
        assertNotNull(shadow.surface);
        assertEquals(Arrays.asList("start", "snapshot"), events);
        // While paused, a new snapshot request produces nothing; resuming renders again and
        // delivers it.
        view.onPause();
        view.requestSnapshot();
        frames(20);
        assertEquals(2, events.size());
        view.onResume();
        frames(20);
        assertEquals(Arrays.asList("start", "snapshot", "snapshot"), events);
    }

    @Test
    public void switchesAreRefusedThenSwitchTheSameRenderer() throws Exception {
        PanoView view = loadedSphere();
        PanoConfiguration cube = new PanoConfiguration("{\"resource_type\":\"pano\",\"render_type\":\"cube\","
                + "\"resource\":{\"image\":\"" + png("strip.png", 4, 24) + "\"}}");
        events.clear();
        // Both public calls are refused without any event, even after 20 ms.
        view.updateConfiguration(cube);
        view.switchView(cube);
        frames(20);
        assertTrue(events.isEmpty());

        // Kept to show that both switches reuse the same renderer instance.
        Object renderer = view.renderer;
        view.renderer.updateCamera().setYaw(30);
        // Sets the resource directly, as the refused update would have. switchScene(false) keeps
        // the yaw of 30, while switchScene(true) returns it to 0. Each switch adds a start and a
        // success event.
        view.resource = cube.getVrResource();
        call(view, "switchScene", false);
        TestSupport.idleUntil(() -> events.size() == 2);
        assertEquals(30, view.renderer.updateCamera().getYaw(), 0);
        call(view, "switchScene", true);
        TestSupport.idleUntil(() -> events.size() == 4);
        assertEquals(Arrays.asList("start", "0 success", "start", "0 success"), events);
        assertEquals(0, view.renderer.updateCamera().getYaw(), 0);
        assertSame(renderer, view.renderer);
    }

    @Test
    public void hotspotsAreRefusedThenFollowTheCamera() throws Exception {
        PanoView view = loadedSphere();
        TextView label = new TextView(context);
        // A point straight ahead on the negative z axis, shifted on screen by (3, 4) pixels.
        Hotspot hotspot = HotspotBuilder.create().provider(label).position(0, 0, -1).offset(3, 4).build();
        view.addHotspot(hotspot);
        // addHotspot is refused, so the child count stays at one.
        assertEquals(1, view.getChildCount());

        call(view, "attachHotspot", hotspot);
        assertSame(view, label.getParent());
        // With a 200x100 texture the point ahead lands at the centre (100, 50), and the offset
        // moves it to (103, 54).
        view.onTextureResize(200, 100);
        frames(20);
        assertEquals(103, label.getTranslationX(), 0.01);
        assertEquals(54, label.getTranslationY(), 0.01);
        view.renderer.updateCamera().setYaw(90);
        frames(20);
        // A 90° yaw turns the point out of view, so the label is hidden rather than detached.
        assertEquals(View.INVISIBLE, label.getVisibility());
        view.removeHotspot(hotspot);
        // removeHotspot is refused too, leaving the label attached.
        assertSame(view, label.getParent());
    }

    @Test
    public void controlsTurnAndReportGestures() throws Exception {
        PanoView view = loadedSphere();
        events.clear();
        // Logs each touch the view passes to this listener.
        view.setPanoTouchListener((v, event) -> events.add("touch"));
        IGestureListener listener = new IGestureListener() {
            @Override
            public void onFling() {
            }

            @Override
            public void onClick(MotionEvent e) {
                events.add("click");
            }

            @Override
            public void onPinch() {
            }

            @Override
            public void onDrag() {
                events.add("drag");
            }
        };
        view.addGestureListener(listener);
        // The drag below moves 60 px right and 50 px down; with pitch off only the yaw turns, past
        // −5, and the X rotation stays 0.
        view.pitchEnabled(false);
        drag(view.getGLSurfaceView(), 60);
        assertTrue(events.contains("drag"));
        assertTrue(view.getCamera().getVrCamera().getRotationY() < -5);
        assertEquals(0, view.getCamera().getVrCamera().getRotationX(), 0);
        assertFalse(view.isPitchEnabled());
        view.panEnabled(false);
        // With panning also off, the same drag leaves the yaw unchanged.
        float yaw = view.getCamera().getVrCamera().getRotationY();
        drag(view.getGLSurfaceView(), 60);
        assertEquals(yaw, view.getCamera().getVrCamera().getRotationY(), 0);

        events.clear();
        // Without the gesture listener only the touch listener reports, once for the down and once
        // for the up of a zero-distance drag.
        view.removeGestureListener(listener);
        drag(view.getGLSurfaceView(), 0);
        assertEquals(Arrays.asList("touch", "touch"), events);

        // Enabling the sensor fails until a rotation vector sensor exists in the shadow
        // SensorManager.
        view.sensorEnabled(true);
        assertFalse(view.isSensorEnabled());
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        view.sensorEnabled(true);
        assertTrue(view.isSensorEnabled());
    }

    /**
     * Sends a down at (100, 100), an optional move after 20 ms to (100 + distance, 150), and an up
     * after 40 ms at that point. A zero distance sends no move, but the up still lands 50 px
     * lower.
     */
    private static void drag(View view, int distance) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        if (distance > 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 100 + distance, 150, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 100 + distance, 150, 0));
    }

    @Test
    public void snapshotAnimationsAndDestroy() throws Exception {
        PanoView view = loadedSphere();
        // The snapshot takes its size from the texture, 64x32.
        view.onTextureResize(64, 32);
        view.setOnSnapshotListener(bitmap -> events.add(bitmap.getWidth() + "x" + bitmap.getHeight()));
        view.requestSnapshot();
        frames(20);
        assertEquals("64x32", events.get(events.size() - 1));

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(100);
        // The public call is refused and leaves the animator idle; AnimationHelper starts and
        // stops it directly.
        view.startAnimation(animator);
        assertFalse(animator.isStarted());
        AnimationHelper helper = new AnimationHelper();
        helper.start(animator);
        assertTrue(animator.isStarted());
        view.stopAnimation(animator);
        helper.stop(animator);
        assertFalse(animator.isStarted());

        PanoConfiguration planet = new PanoConfiguration("{\"resource_type\":\"pano\",\"render_type\":\"sphere\","
                + "\"resource\":{\"image\":\"" + png("face.png", 4, 4) + "\"}}");
        // A second configuration, with the planetWithScale enter animation, loaded into the same
        // view.
        planet.setEnterAnimationType(PanoView.EnterAnimationType.planetWithScale);
        PanoRenderer first = view.renderer;
        // The first renderer is asked for a snapshot just before the new scene loads, and its
        // listener must never fire.
        first.setSnapshotListener(bitmap -> events.add("first"));
        events.clear();
        view.init(planet);
        first.takeSnapshot();
        call(view, "initSphereScene");
        TestSupport.idleUntil(() -> events.contains("0 success"));
        // Loading alone leaves the pitch at 0. Starting the enter animation by hand sets pitch 90
        // and fov 120, and after 2100 ms the camera has settled at eyeZ 0 and fov 90.
        assertEquals(0, view.renderer.updateCamera().getPitch(), 0);
        helper.start(view.renderer, PanoView.EnterAnimationType.planetWithScale, false);
        assertEquals(90, view.renderer.updateCamera().getPitch(), 0);
        assertEquals(120, view.renderer.updateCamera().getFov(), 0);
        frames(2100);
        assertEquals(0, view.renderer.updateCamera().getEyeZ(), 0);
        assertEquals(90, view.renderer.updateCamera().getFov(), 0);
        assertFalse(events.contains("first"));

        // Destroy removes the children and clears the GL view and the camera; a later orientation
        // change must not throw.
        view.onDestroy();
        assertEquals(0, view.getChildCount());
        assertNull(view.getGLSurfaceView());
        assertNull(view.getCamera());
        view.onOrientationChanged();
    }
}
