/*
 * Exercises BDVRRender under Robolectric, where the main looper's clock moves only when a test
 * advances it. Cubemap, image and video providers are called on a later looper pass, not inside
 * init, and append to events so their order can be checked. The second test places a hotspot view,
 * drives drag and pinch touches into the camera, and checks display and interactive mode switches,
 * unsupported-mode reports, pausing and hotspot removal. frames() and touch() advance the clock so
 * that work the render posts has run before each assertion.
 */
package com.baidu.vr.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.baidu.vr.phoenix.hotspot.Hotspot;
import com.baidu.vr.phoenix.hotspot.HotspotBuilder;
import com.baidu.vr.phoenix.render.PanoSceneView;
import com.baidu.vr.phoenix.render.texture.CubeFace;
import com.baidu.vr.phoenix.widges.VRRenderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BDVRRenderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callback names in arrival order; each test asserts on this list as a sequence, so entry
     * positions matter.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * A 2x2 bitmap handed to every provider callback that asks for one.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);

    /**
     * Advances the paused main looper by 20 ms so that posted loads and frame callbacks due by
     * then run.
     */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void scenesLoadAfterInitAndAgainWhenAsked() {
        BDVRRender cube = new BDVRRender(context).asCubemap(new BDVRRender.CubemapProvider() {
            @Override
            public void onCubeFaceLoaded(CubeFace cubeFace, int target) {
                events.add("face " + target);
                cubeFace.setBitmap(bitmap);
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        });
        cube.init(PanoSceneView.create(new VRRenderView(context).getGLSurfaceView()));
        // init only schedules loading; no provider callback has run yet.
        assertTrue(events.isEmpty());
        frames();
        // One load round is faces 0 to 5 in that order, then onComplete.
        List<String> round = Arrays.asList("face 0", "face 1", "face 2", "face 3", "face 4", "face 5", "complete");
        assertEquals(round, events);
        // After notifyPlayerChanged and a projection switch, the next pass reloads every face, so
        // entries 7 to 13 repeat the round.
        cube.notifyPlayerChanged();
        cube.switchProjectionMode(218);
        frames();
        assertEquals(round, events.subList(7, 14));

        events.clear();
        // This provider answers synchronously through the callback, and the test expects
        // onImageCleared to follow it within the same frames() pass.
        new BDVRRender(context).asImage(new BDVRRender.ImageProvider() {
            @Override
            public void onImageReady(BitmapCallback callback) {
                events.add("image");
                callback.onBitmapReady(bitmap);
            }

            @Override
            public void onImageCleared() {
                events.add("cleared");
            }
        }).init(new SurfaceView(context));
        // The video provider only records whether it received a non-null surface.
        new BDVRRender(context).asVideo(surface -> events.add("surface " + (surface != null)))
                .init(new TextureView(context));
        frames();
        // All three entries come from the single frames() call above, with the image first.
        assertEquals(Arrays.asList("image", "cleared", "surface true"), events);
    }

    @Test
    public void hotspotsCameraGesturesAndModes() {
        VRRenderView host = new VRRenderView(context);
        View surface = host.getGLSurfaceView();
        BDVRRender render = new BDVRRender(context);
        render.init(PanoSceneView.create(surface));
        View label = new View(context);
        // The hotspot sits at (1, 0, 0), the same point the camera is aimed at below.
        Hotspot hotspot = HotspotBuilder.create().provider(label).position(1, 0, 0).build();
        render.addHotspot(hotspot);
        // addHotspot attaches the label directly to the host VRRenderView, not to the surface
        // view.
        assertSame(host, label.getParent());
        // Field of view 60, with 40 and 80 passed alongside; the enabled pinch below stops at 40.
        // The 200x100 texture size puts the screen centre at (100, 50).
        render.setFov(60, 40, 80).setDirectorCameraLookAt(1, 0, 0).onTextureResize(200, 100);
        render.onResume();
        frames();
        // Looking straight at the hotspot puts its label at the centre: 200 / 2 = 100 across and
        // 100 / 2 = 50 down.
        assertEquals(100, label.getTranslationX(), 0.01);
        assertEquals(50, label.getTranslationY(), 0.01);
        // In display mode 102 the label's x drops to 50, a quarter of the 200 px width; mode 101
        // is then set before the gesture checks.
        render.switchDisplayMode(102);
        frames();
        assertEquals(50, label.getTranslationX(), 0.01);
        render.switchDisplayMode(101);

        render.addGestureListener(new IGestureListener() {
            @Override
            public void onFling() {
            }

            @Override
            public void onClick(MotionEvent e) {
            }

            @Override
            public void onPinch() {
                events.add("pinch");
            }

            @Override
            public void onDrag() {
                events.add("drag");
            }
        });
        // A 60 px drag from x 100 to x 160 leaves yaw at -12, which is 0.2 degree per pixel,
        // opposite to the drag direction.
        touch(surface, MotionEvent.ACTION_DOWN, 100);
        touch(surface, MotionEvent.ACTION_MOVE, 160);
        touch(surface, MotionEvent.ACTION_UP, 160);
        assertEquals(-12, render.updateCamera().getYaw(), 0.01);
        // With pinch disabled, the same gesture leaves the fov at 60.
        render.pinchEnabled(false);
        pinch(surface);
        assertEquals(60, render.updateCamera().getFov(), 0);
        render.pinchEnabled(true);
        // Enabled, the fingers spread from 300 px to 700 px apart and the fov narrows to 40, the
        // second value given to setFov.
        pinch(surface);
        assertEquals(40, render.updateCamera().getFov(), 0);
        // The drag reaches the listener first, then the pinch.
        assertEquals(Arrays.asList("drag", "pinch"), events.subList(0, 2));
        render.resetTouch();
        // resetTouch puts yaw back to 0.
        assertEquals(0, render.updateCamera().getYaw(), 0);

        // With no rotation-vector sensor registered yet, interactive mode 1 is reported through
        // ifNotSupport.
        render.ifNotSupport(mode -> events.add("not " + mode)).interactiveMode(1);
        assertEquals("not 1", events.get(events.size() - 1));
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        // Once a rotation-vector sensor is added, switching to mode 3 reports nothing new.
        render.switchInteractiveMode(3);
        assertEquals("not 1", events.get(events.size() - 1));

        render.onPause();
        // While paused, turning the camera to yaw 180 still leaves the label visible after a frame
        // pass.
        render.updateCamera().setYaw(180);
        frames();
        assertEquals(View.VISIBLE, label.getVisibility());
        render.removeHotspot(hotspot);
        // removeHotspot detaches the label from its parent.
        assertNull(label.getParent());
        render.onDestroy();
    }

    /**
     * Dispatches one MotionEvent with a pointer for each x value, pointer ids counting up from 0,
     * all at y 100 with full pressure. It then advances the clock 10 ms so that work posted in
     * response to the event runs.
     */
    private static void touch(View view, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
            coords[i].pressure = 1;
        }
        long time = SystemClock.uptimeMillis();
        // The trailing arguments are meta state 0, button state 0, x and y precision 1, and
        // device, edge flags, source and flags all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Two-finger spread: the fingers start 300 px apart at x 200 and x 500, and each of four moves
     * pushes them 50 px further out, ending at 0 and 700. Then the second pointer lifts, then the
     * first.
     */
    private static void pinch(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 200);
        // Pointer index 1 is packed into the action's index bits so that the second finger is the
        // one going down.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 500);
        for (int step = 1; step <= 4; step++) {
            touch(view, MotionEvent.ACTION_MOVE, 200 - 50 * step, 500 + 50 * step);
        }
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 700);
        touch(view, MotionEvent.ACTION_UP, 0);
    }
}
