/*
 * Drives a cube panorama set up from a remote config: loadInto fetches the config over HTTP, and
 * ConfigLoadCallback hands it back through a handler to loadConfig, which validates the first
 * scene and sets up the renderer, the cube face URLs and the first view. RendererCallback then
 * loads each face and, once all are done, calls applyCurrentView, then startEntryAnimation or
 * startAutoRotate. Switch hotspots move between views of the same scene by index. Results reach
 * the listener as 300 for success or another code for failure. viewIndex, cubeFaces, scene, the
 * animation flags and state are package-visible because the callback classes read and write them.
 */
package com.baidu.vr.phoenix;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.baidu.vr.phoenix.hotspot.Hotspot;
import com.baidu.vr.phoenix.hotspot.HotspotBuilder;
import com.baidu.vr.phoenix.render.Camera;
import com.baidu.vr.phoenix.render.PanoRenderer;
import com.baidu.vr.phoenix.render.PanoSceneView;
import com.baidu.vr.phoenix.model.bean.VRConfig;
import com.baidu.vr.phoenix.net.HttpClient;
import com.baidu.vr.phoenix.widges.ImageFrameAnimView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

class SceneController {

    /**
     * Registered only while auto-rotation runs. A drag stops the rotation, and stopAutoRotate also
     * unregisters this listener. Fling, click and pinch do nothing.
     */
    private IGestureListener gestureListener = new IGestureListener() {
        @Override
        public void onFling() {
        }

        @Override
        public void onClick(MotionEvent e) {
        }

        @Override
        public void onPinch() {
        }

        @Override
        public void onDrag() {
            stopAutoRotate();
        }
    };

    /**
     * Views of the accepted scene; viewIndex and previousViewIndex index into this list.
     */
    private List<VRConfig.ScenesBean.ViewsBeanX> views;
    VRConfig.ScenesBean scene;
    int viewIndex = 0;
    int previousViewIndex = 0;
    /**
     * Face image URLs by slot, filled by resolveCubeFaces and read by face index when the cubemap
     * loads each face.
     */
    String[] cubeFaces = new String[6];

    /**
     * Set to null by onDestroy; animator updates, jumpToHotspot and the cubemap callbacks check
     * for null before using it.
     */
    BDVRRender renderer;
    private PanoSceneView surface;
    private HttpClient loader;
    /**
     * Pending config request, kept so a new load or onDestroy can cancel it.
     */
    private Call configCall;
    private BDVRRender.RemoteConfigListener listener;

    /**
     * Mirrors the hotspots added to the renderer; clearHotspots empties both together.
     */
    private List<Hotspot> hotspots = new ArrayList<>();
    // 1 resumed, 2 paused, 3 destroyed
    int state = 0;

    public SceneController(BDVRRender renderer) {
        this.renderer = renderer;
        loader = new HttpClient();
        // The HTTP client is built once here and reused by every loadInto call.
        loader.buildClient();
    }

    public void onResume() {
        state = 1;
    }

    public void onPause() {
        state = 2;
    }

    public void onDestroy() {
        state = 3;
        // clearHotspots and cancelEnterAnimator still call the renderer, so they must run before
        // it is set to null below.
        clearHotspots();
        cancelEnterAnimator();
        cancelConfigLoad();
        listener = null;
        surface = null;
        renderer = null;
    }

    /**
     * needsEnterAnimation is set by configureRenderer and cleared by RendererCallback.onComplete
     * just before the entry animation starts.
     */
    private ValueAnimator enterAnimator;
    boolean needsEnterAnimation = false;

    private void cancelEnterAnimator() {
        if (enterAnimator != null) {
            enterAnimator.cancel();
            enterAnimator = null;
        }
        // cancel() on a running Android animator also delivers onAnimationEnd, which may start
        // auto-rotation, so this stop must come after the cancel.
        stopAutoRotate();
    }

    private void cancelConfigLoad() {
        if (configCall != null) {
            configCall.cancel();
            configCall = null;
        }
    }

    /**
     * Runs on the ThreadUtils handler. Each failed check reports its own code and returns: 301
     * when from is 1 or 2, 302 no scenes, 303 no views, 304 no source or image list, 305 type not
     * cube-list in any case, 306 order not exactly six letters, 307 not exactly six images.
     */
    void loadConfig(VRConfig responseData, int from) {
        // A response reaching a destroyed controller is dropped here, since renderer is null after
        // onDestroy.
        if (renderer == null || surface.getView() == null) {
            return;
        }
        if (from == 1 || from == 2) {
            notifyResult(301);
            return;
        }
        List<VRConfig.ScenesBean> scenes = responseData.getScenes();
        if (scenes == null || scenes.isEmpty()) {
            notifyResult(302);
            return;
        }

        // Only the first scene and its first view go through these checks; other views are used
        // later without them.
        List<VRConfig.ScenesBean.ViewsBeanX> sceneViews = scenes.get(0).getViews();
        if (sceneViews == null || sceneViews.isEmpty()) {
            notifyResult(303);
            return;
        }

        VRConfig.ScenesBean.ViewsBeanX.SourceBean source = sceneViews.get(0).getSource();
        if (source == null || source.getImage() == null) {
            notifyResult(304);
            return;
        }

        String type = source.getType();
        if (!"cube-list".equalsIgnoreCase(type)) {
            notifyResult(305);
            return;
        }

        String order = source.getOrder();
        if (TextUtils.isEmpty(order) || order.length() != 6) {
            notifyResult(306);
            return;
        }

        List<String> images = source.getImage();
        if (images.size() != 6) {
            notifyResult(307);
            return;
        }

        // scene and views change only after every check passes, so a rejected config keeps the
        // earlier scene data.
        scene = scenes.get(0);
        views = sceneViews;
        enterScene();
    }

    private void enterScene() {
        // Always starts at the first view. updateCubeFaces fills the URLs the cubemap provider
        // reads by face index, and the surface becomes visible only here.
        viewIndex = 0;
        configureRenderer();
        setupCubemap();
        updateCubeFaces();
        surface.getView().setVisibility(View.VISIBLE);
    }

    /**
     * The entry animation is requested only when the scene sets enterAnimation to 1; otherwise
     * auto-rotation waits for the faces. RendererCallback.onComplete consumes the flags.
     */
    private void configureRenderer() {
        // Gyro scenes combine motion and touch control; others use touch alone.
        int interactiveMode = scene.isGyro() ? PanoRenderer.INTERACTIVE_MODE_MOTION_WITH_TOUCH
                : PanoRenderer.INTERACTIVE_MODE_TOUCH;
        renderer.displayMode(PanoRenderer.DISPLAY_MODE_NORMAL)
                .interactiveMode(interactiveMode)
                .projectionMode(218)
                .pinchEnabled(true);
        if (scene.getEnterAnimation() == 1) {
            needsEnterAnimation = true;
        } else {
            autoRotatePending = true;
        }
    }

    private void setupCubemap() {
        renderer.asCubemap(new RendererCallback(this)).init(surface);
    }

    /**
     * Called from RendererCallback.onComplete once the faces have loaded.
     */
    void applyCurrentView() {
        applyCamera();
        addHotspots();
    }

    private void updateCubeFaces() {
        VRConfig.ScenesBean.ViewsBeanX view = currentView();
        VRConfig.ScenesBean.ViewsBeanX.SourceBean source = view.getSource();
        cubeFaces = resolveCubeFaces(source);
    }

    /**
     * Throws if views is unset or viewIndex is out of range; callers rely on loadConfig having set
     * views.
     */
    private VRConfig.ScenesBean.ViewsBeanX currentView() {
        return views.get(viewIndex);
    }

    private void applyCamera() {
        VRConfig.ScenesBean.ViewsBeanX view = views.get(viewIndex);
        // The fov range list must hold at least two entries, with the minimum at 0 and the maximum
        // at 1.
        renderer.setFov(view.getFov(), view.getFovRange()
                .get(0), view.getFovRange().get(1))
                .setDirectorCameraLookAt(view.getRotation().getX(), view.getRotation().getY(),
                        view.getRotation().getZ())
                .resetTouch();
        // Before the entry animation the camera is pushed to pitch 90, yaw 90 and eyeZ 18 as a
        // start pose. onComplete clears the flag only after this has run.
        if (needsEnterAnimation) {
            renderer.updateCamera().setPitch(90).setYaw(90).setEyeZ(18);
        }
    }

    /**
     * Animates eyeZ, pitch, yaw and roll from the camera's current values to 0 over 2000 ms. With
     * the pose set by applyCamera, that is eyeZ 18 to 0, pitch 90 to 0 and yaw 90 to 0.
     */
    void startEntryAnimation() {
        final Camera camera = renderer.updateCamera();
        final PropertyValuesHolder eyeZHolder = PropertyValuesHolder
                .ofFloat("eyeZ", camera.getEyeZ(), 0);
        final PropertyValuesHolder pitchHolder = PropertyValuesHolder
                .ofFloat("pitch", camera.getPitch(), 0);
        final PropertyValuesHolder yawHolder = PropertyValuesHolder
                .ofFloat("yaw", camera.getYaw(), 0);
        final PropertyValuesHolder rollHolder = PropertyValuesHolder
                .ofFloat("roll", camera.getRoll(), 0);
        enterAnimator = ValueAnimator.ofPropertyValuesHolder(
                eyeZHolder,
                pitchHolder,
                yawHolder,
                rollHolder
        ).setDuration(2000);
        enterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The values are read before the null check, then written only while the renderer
                // and its camera still exist.
                float eyeZ = (float) animation.getAnimatedValue("eyeZ");
                float pitch = (float) animation.getAnimatedValue("pitch");
                float yaw = (float) animation.getAnimatedValue("yaw");
                float roll = (float) animation.getAnimatedValue("roll");
                if (renderer == null) {
                    return;
                }
                Camera camera = renderer.updateCamera();
                if (camera != null) {
                    renderer.updateCamera().setEyeZ(eyeZ).setPitch(pitch).setYaw(yaw).setRoll(roll);
                }
            }
        });
        enterAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android animators call this on a normal end and also after cancel, so
                // auto-rotation can start here unless whoever cancelled stops it afterwards.
                if (scene.getAutoRotate().isEnable()) {
                    startAutoRotate();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        enterAnimator.start();
    }

    private ValueAnimator autoRotateAnimator;
    boolean autoRotatePending = false;

    void startAutoRotate() {
        // The drag listener is registered first so a user drag can stop the rotation.
        registerGestures();
        // The animated int is never read; the animator only serves as an endless frame tick. The
        // start delay is the scene's auto-rotate delay in milliseconds.
        autoRotateAnimator = ValueAnimator.ofInt(1);
        autoRotateAnimator.setInterpolator(new LinearInterpolator());
        autoRotateAnimator.setStartDelay(scene.getAutoRotate().getDelay());
        autoRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        autoRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (renderer == null) {
                    return;
                }
                Camera camera = renderer.updateCamera();
                if (camera != null) {
                    // Each tick moves yaw by minus the speed times a fixed factor, so a positive
                    // speed lowers yaw; speed 10 gives about -0.262 per tick. A yaw above 359.9
                    // resets to 0.
                    float yaw = (float) (renderer.updateCamera().getYaw() + -scene.getAutoRotate()
                            .getSpeed() * 0.02617993877991494);
                    if (yaw > 359.9f) {
                        yaw = 0;
                    }
                    renderer.updateCamera().setYaw(yaw);
                }
            }
        });
        autoRotateAnimator.start();
    }

    private void stopAutoRotate() {
        // Unregisters the gesture listener even when no rotation is running; the cancelled
        // animator is dropped so a later start builds a new one.
        unregisterGestures();
        if (autoRotateAnimator != null) {
            autoRotateAnimator.cancel();
            autoRotateAnimator = null;
        }
    }

    private void registerGestures() {
        renderer.addGestureListener(gestureListener);
    }

    private void unregisterGestures() {
        renderer.removeGestureListener(gestureListener);
    }

    private void addHotspots() {
        VRConfig.ScenesBean.ViewsBeanX view = views.get(viewIndex);
        List<VRConfig.ScenesBean.ViewsBeanX.HotspotsBean> hotspots = view.getHotspots();
        // A view without hotspots adds nothing.
        if (hotspots == null || hotspots.isEmpty()) {
            return;
        }
        addHotspotList(hotspots);
    }

    private void addHotspotList(List<VRConfig.ScenesBean.ViewsBeanX.HotspotsBean> hotspots) {
        for (final VRConfig.ScenesBean.ViewsBeanX.HotspotsBean bean : hotspots) {
            // The type match ignores case; types other than label and switch are skipped.
            if (bean.getType().equalsIgnoreCase("label")) {
                addLabelHotspot(bean);
            } else if (bean.getType().equalsIgnoreCase("switch")) {
                addSwitchHotspot(bean);
            }
        }
    }

    private void addLabelHotspot(VRConfig.ScenesBean.ViewsBeanX.HotspotsBean bean) {
        LayoutInflater inflater = LayoutInflater.from(renderer.getContext());
        View view = inflater.inflate(R.layout.hotspot_label, null);
        TextView text = view.findViewById(R.id.label_text);
        text.setText(bean.getName());
        // The inflated view becomes the hotspot's content, placed at the bean's x, y, z position.
        Hotspot hotspot = HotspotBuilder.create()
                .provider(view)
                .position(bean.getPos().getX(), bean.getPos().getY(), bean.getPos().getZ())
                .build();
        renderer.addHotspot(hotspot);
        hotspots.add(hotspot);
    }

    private void addSwitchHotspot(final VRConfig.ScenesBean.ViewsBeanX.HotspotsBean bean) {
        LayoutInflater inflater = LayoutInflater.from(renderer.getContext());
        View view = inflater.inflate(R.layout.hotspot_switch, null);
        TextView text = view.findViewById(R.id.label_text);
        text.setText(bean.getName());
        ImageFrameAnimView arrow = view.findViewById(R.id.arrow);
        // Class names other than the three link classes leave the arrow image as the layout gives
        // it.
        if (bean.getClassName().equalsIgnoreCase("link-front")) {
            arrow.setImageRes(R.mipmap.hotspot_link_front);
        } else if (bean.getClassName().equalsIgnoreCase("link-right")) {
            arrow.setImageRes(R.mipmap.hotspot_link_right);
        } else if (bean.getClassName().equalsIgnoreCase("link-left")) {
            arrow.setImageRes(R.mipmap.hotspot_link_left);
        }

        // Only the arrow is clickable; a click switches to the view the hotspot targets.
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToHotspot(bean.getId());
            }
        });

        Hotspot hotspot = HotspotBuilder.create()
                .provider(view)
                .position(bean.getPos().getX(), bean.getPos().getY(), bean.getPos().getZ())
                .build();
        renderer.addHotspot(hotspot);
        hotspots.add(hotspot);
    }

    private void jumpToHotspot(String id) {
        if (renderer == null) {
            return;
        }
        // The current hotspots and animations are dropped first. findHotspot still searches the
        // current view, because viewIndex changes only in switchToView.
        clearHotspots();
        cancelEnterAnimator();
        VRConfig.ScenesBean.ViewsBeanX.HotspotsBean hotspot = findHotspot(id);
        if (hotspot != null && hotspot.getTarget() != null) {
            switchToView(hotspot.getTarget().getId());
        }
    }

    private void switchToView(String viewId) {
        int index = indexOfView(viewId);
        if (index < 0) {
            // Unknown view id.
            return;
        }
        // previousViewIndex lets FaceLoadCallback roll back when a face of the new view fails to
        // load.
        previousViewIndex = viewIndex;
        viewIndex = index;
        // cubeFaces is refreshed before the renderer is notified, since the face callbacks read
        // URLs from it.
        updateCubeFaces();
        renderer.notifyPlayerChanged();
    }

    /**
     * Returns the first hotspot of the current view whose id equals the given one ignoring case,
     * or null.
     */
    private VRConfig.ScenesBean.ViewsBeanX.HotspotsBean findHotspot(String id) {
        List<VRConfig.ScenesBean.ViewsBeanX.HotspotsBean> hotspots = views.get(viewIndex)
                .getHotspots();
        if (hotspots == null) {
            return null;
        }
        for (VRConfig.ScenesBean.ViewsBeanX.HotspotsBean bean : hotspots) {
            if (bean.getId().equalsIgnoreCase(id)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Returns the first case-insensitive id match, or -1; ids [a, B] and id b give 1.
     */
    private int indexOfView(String id) {
        int index = -1;
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i).getId().equalsIgnoreCase(id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void clearHotspots() {
        // Uses the renderer, so this cannot run after onDestroy.
        renderer.removeAllHotspot();
        hotspots.clear();
    }

    /**
     * Cancels any earlier request so only one config response is pending, and drops the hotspots
     * and animations of the scene shown before. The view stays invisible until enterScene.
     */
    public void loadInto(String url, PanoSceneView panoSceneView,
                  BDVRRender.RemoteConfigListener listener) {
        cancelConfigLoad();
        // Must be called while the renderer is set, since clearHotspots and cancelEnterAnimator
        // use it.
        clearHotspots();
        cancelEnterAnimator();
        panoSceneView.getView().setVisibility(View.INVISIBLE);
        this.listener = listener;
        surface = panoSceneView;
        // The callback hands the response back through the ThreadUtils handler to loadConfig.
        configCall = loader.enqueueGet(url, new ConfigLoadCallback(this));
    }

    /**
     * The view must be a GLSurfaceView, or the cast throws ClassCastException.
     */
    public void load(String url, SurfaceView surfaceView, BDVRRender.RemoteConfigListener listener) {
        loadInto(url, PanoSceneView.create((GLSurfaceView) surfaceView), listener);
    }

    /**
     * Results are dropped when no listener is set, as after onDestroy. Code 300 reports the
     * current view's id and name; any other code goes to onConfigFailed unchanged.
     */
    void notifyResult(int code) {
        if (listener == null) {
            return;
        }
        if (code == 300) {
            VRConfig.ScenesBean.ViewsBeanX view = currentView();
            listener.onConfigLoaded(view.getId(), view.getName());
        } else {
            listener.onConfigFailed(code);
        }
    }

    /**
     * Places each image by the letter at the same position in order: with order rludfb and images
     * i0 to i5, faces becomes [i5, i4, i1, i0, i2, i3].
     */
    private String[] resolveCubeFaces(VRConfig.ScenesBean.ViewsBeanX.SourceBean source) {
        List<String> images = source.getImage();
        String order = source.getOrder();
        // An empty order falls back to rludfb, though loadConfig already rejects an empty order
        // for the first view.
        if (TextUtils.isEmpty(order)) {
            order = "rludfb";
        }
        int size = images.size();
        // Sized by the image count. A slot that no letter names stays null, and when a letter
        // repeats, the later image wins.
        String[] faces = new String[size];
        int index = 0;
        for (int i = 0; i < order.length(); i++) {
            char code = order.charAt(i);
            // Face slots: back 0, front 1, left 2, right 3, up 4, down 5.
            // An unknown letter reuses the previous slot.
            switch (code) {
                case 'r':
                    index = 3;
                    break;
                case 'l':
                    index = 2;
                    break;
                case 'u':
                    index = 4;
                    break;
                case 'd':
                    index = 5;
                    break;
                case 'f':
                    index = 1;
                    break;
                case 'b':
                    index = 0;
                    break;
                default:
                    break;
            }
            faces[index] = images.get(i);
        }
        return faces;
    }
}
