/*
 * Uses Robolectric with native graphics, so that resources decode to real bitmaps that can be
 * compared pixel by pixel. It checks that a VRRenderView holds its own GL surface view. It then
 * checks that ImageFrameAnimView turns one image into animation frames when it is set up from
 * attributes, inflated from a layout, or built in code.
 */
package com.baidu.vr.phoenix.widges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;

import com.baidu.vr.phoenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    /**
     * Assumes the view's drawable is an AnimationDrawable whose frames are BitmapDrawables; any
     * other drawable makes the test fail with a ClassCastException.
     */
    private static Bitmap frame(ImageFrameAnimView view, int index) {
        return ((BitmapDrawable) ((AnimationDrawable) view.getDrawable()).getFrame(index)).getBitmap();
    }

    @Test
    public void renderViewHoldsItsSurfaceAndArrowsPlayTheirStrips() {
        Application app = RuntimeEnvironment.getApplication();
        VRRenderView renderView = new VRRenderView(app);
        assertSame(renderView, renderView.getGLSurfaceView().getParent());

        ImageFrameAnimView strip = new ImageFrameAnimView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.image_count, "4")
                .addAttribute(R.attr.image_orientation, "vertical")
                .addAttribute(R.attr.image_set, "@mipmap/hotspot_link_front").build());
        // The image is cut into 4 vertical frames, and frame 3 is expected to be 48 by 12 pixels.
        assertEquals(4, ((AnimationDrawable) strip.getDrawable()).getNumberOfFrames());
        assertEquals(48, frame(strip, 3).getWidth());
        assertEquals(12, frame(strip, 3).getHeight());

        ImageFrameAnimView arrow = LayoutInflater.from(app).inflate(R.layout.hotspot_switch, null).findViewById(R.id.arrow);
        Bitmap left = BitmapFactory.decodeResource(app.getResources(), R.mipmap.hotspot_link_left);
        // The inflated arrow starts with a different image, so its first frame differs from the
        // decoded left image until setImageRes replaces it.
        assertFalse(frame(arrow, 0).sameAs(left));
        arrow.setImageRes(R.mipmap.hotspot_link_left);
        assertTrue(frame(arrow, 0).sameAs(left));

        ImageFrameAnimView plain = new ImageFrameAnimView(app);
        plain.setImageRes(R.mipmap.hotspot_link_left);
        // A view built without attributes is expected to cut the same image into 30 frames, its
        // default count.
        assertEquals(30, ((AnimationDrawable) plain.getDrawable()).getNumberOfFrames());
    }
}
