// Stand-in for the VR renderer's texture (the renderer is not rebuilt here).
package com.baidu.vr.phoenix.render.texture;

import com.baidu.vr.phoenix.render.Shader;

/**
 * A GL texture: made once, loaded, bound for drawing, released; it may load again after release.
 */
public abstract class Texture {
    public abstract void create();

    public abstract void load();

    public abstract void bind(Shader shader);

    public abstract void release();
}
