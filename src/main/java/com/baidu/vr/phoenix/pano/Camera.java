package com.baidu.vr.phoenix.pano;

import com.baidu.vr.phoenix.optics.Transform;
import com.baidu.vr.phoenix.render.PanoRenderer;

/**
 * The camera of a PanoView's renderer, as PanoView.getCamera hands it out: the pose it had then.
 */
public class Camera {
    private Transform vrCamera;

    /**
     * @param renderer the renderer whose camera this is; its pose comes in by setVrCamera.
     */
    public Camera(PanoRenderer renderer) {
    }

    public void setVrCamera(Transform vrCamera) {
        this.vrCamera = vrCamera;
    }

    /**
     * Pitch and yaw as the rotations about x and y, eyeZ as the z offset.
     */
    public Transform getVrCamera() {
        return vrCamera;
    }
}
