/*
 * Plays a frame animation cut from one sprite-sheet image: the sheet is decoded from a resource,
 * split into imageCount equal strips along the configured axis, and each strip becomes a frame
 * shown for 1000 / fps milliseconds. Settings come from XML attributes, which must be read before
 * the sheet is split, since buildFrames uses fps, orientation, loop and imageCount as they stand
 * at that moment.
 */
package com.baidu.vr.phoenix.widges;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.vr.phoenix.R;

public class ImageFrameAnimView extends ImageView {

    private int fps = 30;
    /**
     * Any value other than 0 is treated as vertical.
     */
    private int orientation = 0; // 0 horizontal 1 vertical
    private boolean loop = true;
    private int imageCount = 30;
    private AnimationDrawable ani;

    /**
     * Reads no attributes, so fps and imageCount keep their defaults of 30.
     */
    public ImageFrameAnimView(Context context) {
        super(context);
    }

    public ImageFrameAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ImageFrameAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ImageFrameAnimView);
        fps = typedArray.getInt(R.styleable.ImageFrameAnimView_fps, 30);
        orientation = typedArray.getInt(R.styleable.ImageFrameAnimView_image_orientation, 0);
        loop = typedArray.getBoolean(R.styleable.ImageFrameAnimView_loop, true);
        imageCount = typedArray.getInt(R.styleable.ImageFrameAnimView_image_count, 30);
        // Without image_set no animation is built until setImageRes is called.
        int res = typedArray.getResourceId(R.styleable.ImageFrameAnimView_image_set, 0);
        typedArray.recycle();
        if (res == 0) {
            return;
        }
        setImageRes(res);
    }

    private void buildFrames(Bitmap bitmap) {
        // Stops the running animation before it is replaced.
        if (ani != null) {
            ani.stop();
        }
        ani = new AnimationDrawable();
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        int segmentLength = 0;
        if (orientation == 0) {
            // Integer division drops leftover pixels: a 610 px wide sheet with 30 frames gives 20
            // px strips, leaving the last 10 px unused. imageCount and fps must be positive, as
            // both are divisors.
            segmentLength = imageWidth / imageCount;
        } else {
            segmentLength = imageHeight / imageCount;
        }
        // At the default 30 fps each frame lasts 1000 / 30 = 33 ms.
        int duration = 1000 / fps;
        for (int i = 0; i < imageCount; i ++) {
            Bitmap segment = null;
            if (orientation == 0) {
                segment = Bitmap.createBitmap(bitmap, i * segmentLength, 0, segmentLength, imageHeight);
            } else {
                segment = Bitmap.createBitmap(bitmap, 0, i * segmentLength, imageWidth, segmentLength);
            }
            ani.addFrame(new BitmapDrawable(null, segment), duration);
        }
        setImageDrawable(ani);
        // With loop false the animation plays once and stops on its last frame.
        ani.setOneShot(!loop);
        ani.start();
    }

    /**
     * Builds the frames from the drawable resource res; one that doesn't decode leaves the view
     * as it is.
     */
    public void setImageRes(int res) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
        if (bitmap != null) {
            buildFrames(bitmap);
        }
    }
}
