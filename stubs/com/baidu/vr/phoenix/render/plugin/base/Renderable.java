// Stand-in for the VR renderer's plug-in base (the renderer is not rebuilt here).
package com.baidu.vr.phoenix.render.plugin.base;

import com.baidu.vr.phoenix.render.Director;

/**
 * Something a renderer calls each frame with the frame's director.
 */
public abstract class Renderable {
    /**
     * @param index the eye drawn: 0, or 1 for the right half in glass display mode.
     */
    public abstract void renderer(int index, int width, int height, Director director);

    public abstract String getTag();
}
