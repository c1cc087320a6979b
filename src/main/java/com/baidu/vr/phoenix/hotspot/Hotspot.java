/*
 * Keeps an Android View floating over a fixed 3D point as the camera moves. On each frame
 * renderer() projects the point to screen pixels and measures its angle from the head's forward
 * direction, storing both in mViewPoint and mGazeAngle; a task posted to the main-thread handler
 * then reads them to show, hide or move the view.
 */
package com.baidu.vr.phoenix.hotspot;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.View;

import com.baidu.vr.phoenix.render.Director;
import com.baidu.vr.phoenix.geometry.Vector3D;
import com.baidu.vr.phoenix.render.geometry.VectorMath;
import com.baidu.vr.phoenix.render.plugin.base.Renderable;
import com.baidu.vr.phoenix.utils.ThreadUtils;

public class Hotspot extends Renderable {

    private HotspotBuilder.Params mParam;
    private PointF                mViewPoint;
    /**
     * Reused every frame for projection × view, so no matrix is allocated per draw.
     */
    private float[]               mMatrix;

    private float mGazeAngle;

    public Hotspot(HotspotBuilder.Params params) {
        mViewPoint = new PointF(0f, 0f);
        mMatrix = new float[16];
        mGazeAngle = 0;
        mParam = params;
    }

    @Override
    public void renderer(int index, int width, int height, Director director) {
        Matrix.multiplyMM(mMatrix, 0, director.getProjectionMatrix(), 0, director.getViewMatrix(), 0);
        Vector3D vector3d = new Vector3D()
                .setX(mParam.getX())
                .setY(mParam.getY())
                .setZ(mParam.getZ());
        vector3d.transform(mMatrix);
        // Perspective divide, then [-1, 1] mapped to [0, 1]: a clip x/w of 0 gives 0.5, the
        // horizontal centre.
        float v0 = (vector3d.getFirst() / vector3d.getW() + 1.0f) / 2.0f;
        // Y is flipped because screen pixels grow downward: a y/w of 1 gives 0, the top edge.
        float v1 = (1.0f - vector3d.getSecond() / vector3d.getW()) / 2.0f;
        mViewPoint.set(director.getWidth() * v0, director.getHeight() * v1);
        mGazeAngle = calculateGazeAngle(director);

        // View properties are only changed through the main-thread handler. The posted task reads
        // mViewPoint and mGazeAngle when it runs, so it may see values from a later frame.
        ThreadUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                updateViewPosition();
            }
        });
    }

    @Override
    public String getTag() {
        return mParam.getTag();
    }

    public View getAttachedView() {
        return mParam.getView();
    }

    /**
     * Treats the point's position as a direction from the origin and returns, in degrees, its
     * angle to (0, 0, -1) after the head matrix turns that vector.
     */
    private float calculateGazeAngle(Director director) {
        Vector3D vector3D0 = new Vector3D().setX(0f).setY(0f).setZ(-1f);
        vector3D0.transform(director.getHeadMatrix());
        float[] v0 = new float[]{
                vector3D0.getX(),
                vector3D0.getY(),
                vector3D0.getZ()
        };
        float[] v1 = new float[]{
                mParam.getX(),
                mParam.getY(),
                mParam.getZ()
        };
        double radians = VectorMath.angleBetween(v0, v1);
        return (float) Math.toDegrees(radians);
    }


    private void updateViewPosition() {
        View view = mParam.getView();
        if (view == null) return;

        // Only angles strictly above 60 hide the view; exactly 60 stays visible.
        if (mGazeAngle > 60) {
            // 超过视角范围， 隐藏hotspot
            if (view.getVisibility() != View.INVISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
            return;
        } else {
            // 设置可见
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
        // Offsets are pixels added after projection, so they shift the view by a fixed amount
        // whatever the point's depth.
        mParam.getView().setTranslationX(
                mViewPoint.x + mParam.getOffsetX());
        mParam.getView().setTranslationY(
                mViewPoint.y + mParam.getOffsetY());
        mParam.getView().requestLayout();
    }
}
