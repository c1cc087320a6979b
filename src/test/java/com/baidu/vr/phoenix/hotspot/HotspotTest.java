/*
 * Adds two hotspot views to a PanoRenderer drawing onto a 200 by 100 texture, lets frames run on
 * the main looper, and checks each view's translation and visibility before and after the camera
 * turns.
 */
package com.baidu.vr.phoenix.hotspot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.baidu.vr.phoenix.render.PanoRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HotspotTest {
    @Test
    public void framesPutTheViewAtItsProjectedPointPlusOffset() {
        PanoRenderer renderer = new PanoRenderer(RuntimeEnvironment.getApplication());
        View ahead = new View(RuntimeEnvironment.getApplication());
        View behind = new View(RuntimeEnvironment.getApplication());
        // The point (1,0,-1) lies ahead of the starting camera. The offset (5,-5) is added to the
        // projected pixel, so the asserted 155,45 means a projected point of 150,50.
        renderer.addHotspot(HotspotBuilder.create().provider(ahead).position(1, 0, -1).offset(5, -5).build());
        // The point (-1,0,1) is behind the camera and has no offset, so this view must end up
        // hidden.
        renderer.addHotspot(HotspotBuilder.create().provider(behind).position(-1, 0, 1).build());
        renderer.onTextureResize(200, 100);
        renderer.startRendering();
        // Advances looper time so the frame loop runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(155, ahead.getTranslationX(), 0.01);
        assertEquals(45, ahead.getTranslationY(), 0.01);
        assertEquals(View.VISIBLE, ahead.getVisibility());
        assertEquals(View.INVISIBLE, behind.getVisibility());

        // A yaw of -45 turns the point out of view. The view becomes invisible but keeps its last
        // translation of 155.
        renderer.updateCamera().setYaw(-45);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(View.INVISIBLE, ahead.getVisibility());
        assertEquals(155, ahead.getTranslationX(), 0.01);
    }
}
