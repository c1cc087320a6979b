// Stand-in for the VR renderer's shader program (the renderer is not rebuilt here): its attribute slots.
package com.baidu.vr.phoenix.render;

/**
 * The tile program's attribute slots: positions at 0, texture coordinates at 1.
 */
public class Shader {
    public int getPositionHandle() {
        return 0;
    }

    public int getTextureCoordinateHandle() {
        return 1;
    }
}
