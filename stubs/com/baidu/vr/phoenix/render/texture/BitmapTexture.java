// Stand-in for the VR renderer's bitmap texture (the renderer is not rebuilt here).
package com.baidu.vr.phoenix.render.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.baidu.vr.phoenix.BDVRRender;
import com.baidu.vr.phoenix.BitmapCallback;
import com.baidu.vr.phoenix.render.Shader;

/**
 * A texture whose bitmap an image provider hands in: load asks onImageReady, and once the bitmap
 * is in, the provider's onImageCleared follows; a bitmap that comes after a release is dropped.
 */
public class BitmapTexture extends Texture {
    private final BDVRRender.ImageProvider provider;
    private final int[] id = new int[1];
    private boolean created;
    private Bitmap bitmap;
    /** Counts loads and releases; a bitmap for an earlier one is dropped. */
    private int loads;

    public BitmapTexture(BDVRRender.ImageProvider provider) {
        this.provider = provider;
    }

    @Override
    public void create() {
        if (!created) {
            created = true;
            GLES20.glGenTextures(1, id, 0);
        }
    }

    @Override
    public void load() {
        final int load = ++loads;
        provider.onImageReady(new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                if (load != loads) {
                    return;
                }
                BitmapTexture.this.bitmap = bitmap;
                provider.onImageCleared();
            }
        });
    }

    @Override
    public void bind(Shader shader) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
    }

    @Override
    public void release() {
        loads++;
        if (created) {
            created = false;
            GLES20.glDeleteTextures(1, id, 0);
        }
        bitmap = null;
    }

}
