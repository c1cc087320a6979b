package com.baidu.vr.phoenix.pano;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;

import com.baidu.vr.phoenix.render.Camera;
import com.baidu.vr.phoenix.render.PanoRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a PanoView's enter animation and the animators a host starts on it.
 */
class AnimationHelper {
    private final List<Animator> animators = new ArrayList<Animator>();

    /**
     * The planet animations start looking down on a small planet (pitch 90, yaw 90, eyeZ 18) and
     * come back to the view over 2000 ms; planetWithScale also zooms in from the widest fov.
     *
     * @param flag PanoView's enterAnimationFlag, which nothing sets; it is not read here.
     */
    void start(PanoRenderer renderer, PanoView.EnterAnimationType type, boolean flag) {
        if (type == PanoView.EnterAnimationType.none) {
            return;
        }
        final Camera camera = renderer.updateCamera();
        float fov = camera.getFov();
        camera.setPitch(90).setYaw(90).setEyeZ(18);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("pitch", 90, 0),
                PropertyValuesHolder.ofFloat("yaw", 90, 0),
                PropertyValuesHolder.ofFloat("eyeZ", 18, 0),
                PropertyValuesHolder.ofFloat("fov",
                        type == PanoView.EnterAnimationType.planetWithScale ? camera.getMaxFov() : fov, fov))
                .setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                camera.setPitch((float) animation.getAnimatedValue("pitch"))
                        .setYaw((float) animation.getAnimatedValue("yaw"))
                        .setEyeZ((float) animation.getAnimatedValue("eyeZ"))
                        .setFov((float) animation.getAnimatedValue("fov"));
            }
        });
        start(animator);
    }

    void start(Animator animator) {
        animators.add(animator);
        animator.start();
    }

    void stop(Animator animator) {
        if (animator != null) {
            animator.cancel();
            animators.remove(animator);
        }
    }

    void release() {
        for (Animator animator : new ArrayList<Animator>(animators)) {
            stop(animator);
        }
    }
}
