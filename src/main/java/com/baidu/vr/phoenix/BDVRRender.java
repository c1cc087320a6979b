package com.baidu.vr.phoenix;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import com.baidu.vr.phoenix.render.Camera;
import com.baidu.vr.phoenix.render.PanoRenderer;
import com.baidu.vr.phoenix.render.PanoSceneView;
import com.baidu.vr.phoenix.render.texture.CubeFace;
import com.baidu.vr.phoenix.render.scene.CubeScene.CubeProvider;
import com.baidu.vr.phoenix.hotspot.Hotspot;
import com.baidu.vr.phoenix.widges.VRRenderView;

import java.util.ArrayList;
import java.util.List;

/**
 * full vr engine
 */
public class BDVRRender {

    public interface ImageProvider {
        void onImageReady(BitmapCallback bitmap);

        void onImageCleared();
    }

    public interface CubeMutiProvider {
        void onFaceTileLoaded(CubeProvider cubeProvider, int face);

        void onComplete();
    }

    public interface CubemapProvider {
        void onCubeFaceLoaded(CubeFace cubeFace, int faceIndex);

        void onComplete();
    }

    public interface VideoSurfaceListener {
        void onSurfaceReady(Surface surface);
    }

    public interface NotSupportListener {
        void onNotSupported(int displaymode);
    }

    public interface PlayerLifecycle {
        void onReady();

        void onRelease();
    }

    public interface RemoteConfigListener {
        void onConfigLoaded(String viewId, String viewName);

        void onConfigFailed(int code);
    }

    private PanoRenderer renderer;
    private SceneController remoteConfigLoader;
    private List<Hotspot> hotspots = new ArrayList<>();

    public BDVRRender(Context context) {
        renderer = new PanoRenderer(context);
    }

    /**
     * Returns false and adds nothing when the scene view has no VRRenderView parent. The view is
     * added with a fixed horizontal offset of -1000 px.
     */
    private boolean attachView(View view) {
        if (getRenderParent() == null) {
            return false;
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setTranslationX(-1000);
        view.setTranslationY(0);
        getRenderParent().addView(view, params);
        return true;
    }

    /**
     * Only a VRRenderView parent is accepted. A scene view inside any other container gives null,
     * so hotspots can be neither attached nor detached.
     */
    private ViewGroup getRenderParent() {
        PanoSceneView sceneView = renderer.getSceneView();

        if (sceneView == null || sceneView.getView() == null) {
            return null;
        }

        ViewParent parent = sceneView.getView().getParent();
        if (!(parent instanceof VRRenderView)) {
            return null;
        }
        return (ViewGroup) parent;
    }

    /**
     * No-op without a VRRenderView parent, so the view stays where it is.
     */
    private void detachView(View view) {
        ViewGroup renderView = getRenderParent();
        if (renderView == null) {
            return;
        }
        renderView.removeView(view);
    }

    /**
     * 用GLSurfaceView渲染，参见{@link #init(TextureView)}.
     *
     * @param surfaceView the view to render into.
     */
    public void init(SurfaceView surfaceView) {
        renderer.init(surfaceView);
    }

    /**
     * 用GLTextureView渲染，参见{@link #init(SurfaceView)}.
     *
     * @param textureView the view to render into.
     */
    public void init(TextureView textureView) {
        renderer.init(textureView);
    }

    /**
     * @param sceneView the scene view to render into.
     */
    public void init(PanoSceneView sceneView) {
        renderer.init(sceneView);
    }

    public Context getContext() {
        return renderer.getContext();
    }

    /**
     * Set the video surface callback, which receives the Surface to render video into.
     *
     * @param callback {@link VideoSurfaceListener}.
     * @return current object.
     */
    public BDVRRender asVideo(final VideoSurfaceListener callback) {
        // The wrapper checks the listener when the surface arrives, so passing null is allowed and
        // just drops the event.
        renderer.setSurfaceCallback(new SurfaceCallback() {
            @Override
            public void onSurfaceAvailable(Surface surface) {
                if (callback != null) {
                    callback.onSurfaceReady(surface);
                }
            }
        });
        return this;
    }

    /**
     * Set the image provider.
     *
     * @param bitmapProvider  {@link ImageProvider}.
     * @return current object.
     */
    public BDVRRender asImage(ImageProvider bitmapProvider) {
        renderer.setImageProvider(bitmapProvider);
        return this;
    }

    /**
     * Set the cubemap provider.
     *
     * @param cubemapProvider {@link CubemapProvider}.
     * @return current object.
     */
    public BDVRRender asCubemap(CubemapProvider cubemapProvider) {
        renderer.setCubemapProvider(cubemapProvider);
        return this;
    }

    /**
     * Set the cube mutiprovider.
     *
     * @param cubeProvider {@link CubeMutiProvider}.
     * @return current object.
     */
    public BDVRRender asCubeMuti(CubeMutiProvider cubeProvider) {
        renderer.setCubeMutiProvider(cubeProvider);
        return this;
    }

    /**
     * Set the remoteconfig provider.
     *
     * @param url remote config url
     * @param renderView {@link VRRenderView}.
     * @param callback {@link RemoteConfigListener}.
     */
    public void asRemoteConfig(String url, VRRenderView renderView, @NonNull RemoteConfigListener callback) {
        // The loader is created once on first use and reused for later URLs. renderView must be
        // non-null.
        if (remoteConfigLoader == null) {
            remoteConfigLoader = new SceneController(this);
        }
        remoteConfigLoader.load(url, renderView.getGLSurfaceView(), callback);
    }

    /**
     * Add an hotspot on panorama.
     *
     * @param hotspot {@link Hotspot}.
     */
    public void addHotspot(Hotspot hotspot) {
        // A hotspot is registered with the renderer and tracked only if its view was attached.
        // Otherwise it is silently dropped. A null hotspot throws here.
        if (attachView(hotspot.getAttachedView())) {
            renderer.addHotspot(hotspot);
            hotspots.add(hotspot);
        }
    }

    /**
     * Remove a signgle hotspot.
     *
     * @param hotspot {@link Hotspot}.
     */
    public void removeHotspot(Hotspot hotspot) {
        // Null is ignored. Detaching may do nothing, but the renderer and the list are updated
        // either way.
        if (hotspot == null) {
            return;
        }
        detachView(hotspot.getAttachedView());
        renderer.removeHotspot(hotspot);
        hotspots.remove(hotspot);
    }

    /**
     * Remove all hotspots.
     */
    public void removeAllHotspot() {
        for (Hotspot hotspot : hotspots) {
            if (hotspot == null) {
                return;
            }
            detachView(hotspot.getAttachedView());
            renderer.removeHotspot(hotspot);
        }
        hotspots.clear();
    }

    public void notifyPlayerChanged() {
        renderer.notifyPlayerChanged();
    }
    /**
     * Set non-support callback.
     *
     * @param callback {@link NotSupportListener}.
     * @return
     */
    public BDVRRender ifNotSupport(final NotSupportListener callback) {
        // As in asVideo, a null listener is accepted and the callback then does nothing.
        renderer.setNotSupportCallback(new NotSupportCallback() {
            @Override
            public void onNotSupport(int displaymode) {
                if (callback != null) {
                    callback.onNotSupported(displaymode);
                }
            }
        });
        return this;
    }

    /**
     * Enable pinch gesture.
     *
     * @param enabled
     * @return current object.
     */
    public BDVRRender pinchEnabled(boolean enabled) {
        renderer.setPinchEnabled(enabled);
        return this;
    }

    /**
     * Set display mode.
     *
     * @param mode display mode.
     * @return current object.
     */
    public BDVRRender displayMode(int mode) {
        renderer.setDisplayMode(mode);
        return this;
    }

    public void switchDisplayMode(int displaymode) {
        renderer.switchDisplayMode(displaymode);
    }

    /**
     * Set interactive mode.
     *
     * @param mode interactive mode.
     * @return current object.
     */
    public BDVRRender interactiveMode(int mode) {
        renderer.setInteractiveMode(mode);
        return this;
    }

    public void switchInteractiveMode(int mode) {
        renderer.switchInteractiveMode(mode);
    }

    /**
     * Set the projection mode.
     *
     * @param mode projection mode.
     * @return current object.
     */
    public BDVRRender projectionMode(int mode) {
        renderer.setProjectionMode(mode);
        return this;
    }

    /**
     * Set the fovy of perspective camera.
     *
     * @param defFov initial fov.
     * @param minFov minimum fov
     * @param maxFov maximum fov.
     * @return current object.
     */
    public BDVRRender setFov(float defFov, float minFov, float maxFov) {
        renderer.setFov(defFov, minFov, maxFov);
        return this;
    }

    /**
     * Set the look-at point of the director camera.
     *
     * @param x x coordinate.
     * @param y y coordinate.
     * @param z z coordinate.
     * @return current object.
     */
    public BDVRRender setDirectorCameraLookAt(float x, float y, float z) {
        renderer.setDirectorCameraLookAt(x, y, z);
        return this;
    }

    public BDVRRender addGestureListener(IGestureListener gestureListener) {
        renderer.addGestureListener(gestureListener);
        return this;
    }

    public BDVRRender removeGestureListener(IGestureListener gestureListener) {
        renderer.removeGestureListener(gestureListener);
        return this;
    }

    /**
     * Reset touch events, cancel touch.
     *
     * @return current object.
     */
    public BDVRRender resetTouch() {
        renderer.resetTouch();
        return this;
    }

    public void switchProjectionMode(int mode) {
        renderer.switchProjectionMode(mode);
    }

    /**
     * Notify the provider that the viewport with width and height changed.
     *
     * @param width texture width
     * @param height texture height
     */
    public void onTextureResize(float width, float height) {
        renderer.onTextureResize(width, height);
    }

    public Camera updateCamera() {
        return renderer.updateCamera();
    }

    public void onResume() {
        // The loader exists only after asRemoteConfig has been called.
        if (remoteConfigLoader != null) {
            remoteConfigLoader.onResume();
        }
        renderer.startRendering();
    }

    public void onPause() {
        if (remoteConfigLoader != null) {
            remoteConfigLoader.onPause();
        }
        renderer.onPause();
    }

    /**
     * Order matters: hotspot views are detached through the renderer's scene view, so they must go
     * before the renderer is destroyed. Afterwards renderer is null and any further call on this
     * object throws NullPointerException.
     */
    public void onDestroy() {
        if (remoteConfigLoader != null) {
            remoteConfigLoader.onDestroy();
            remoteConfigLoader = null;
        }
        removeAllHotspot();
        renderer.onDestroy();
        renderer = null;
    }

    public void onOrientationChanged() {
        renderer.onOrientationChanged();
    }
}
