// Stand-in for the VR renderer's camera factory (the renderer is not rebuilt here).
package com.baidu.vr.phoenix.render;

import com.baidu.vr.phoenix.optics.Transform;

/**
 * Makes the optics transform of a camera's pose.
 */
public final class VrCameraFactory {
    private VrCameraFactory() {
    }

    /**
     * Pitch and yaw as the rotations about x and y, eyeZ as the z offset, at scale 1.
     */
    public static Transform createCamera(Camera source) {
        return new Transform().setRotationX(source.getPitch()).setRotationY(source.getYaw())
                .setOffsetZ(source.getEyeZ()).setScale(1);
    }
}
