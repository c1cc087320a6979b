/*
 * Hosts a panorama renderer in a FrameLayout. init builds a fresh renderer and GL view, then picks
 * a scene by resource type ("pano" or "panovideo") and render type (cube-multi, cube-list, cube,
 * sphere), with each pano type gated by its own privilege. The Init* and Switch* provider
 * callbacks load the images and call back into validateContext, cropCubeFace, notifyLoadFinish and
 * onSceneLoaded. updateConfiguration and switchView act only once initialized is true, and then
 * swap scenes on the same renderer. lifecycleState, set by onResume, onPause and onDestroy,
 * decides whether a finished scene starts rendering.
 */
package com.baidu.vr.phoenix.pano;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.baidu.vr.phoenix.IGestureListener;
import com.baidu.vr.phoenix.OnSnapshotListener;
import com.baidu.vr.phoenix.PanoConfiguration;
import com.baidu.vr.phoenix.SurfaceCallback;
import com.baidu.vr.phoenix.VRResource;
import com.baidu.vr.phoenix.auth.AuthManager;
import com.baidu.vr.phoenix.hotspot.Hotspot;
import com.baidu.vr.phoenix.render.PanoGLView;
import com.baidu.vr.phoenix.render.PanoRenderer;
import com.baidu.vr.phoenix.render.PanoSceneView;
import com.baidu.vr.phoenix.render.VrCameraFactory;
import com.baidu.vr.phoenix.model.bean.PanoCubeListModel;
import com.baidu.vr.phoenix.model.bean.PanoCubeMutiOption;
import com.baidu.vr.phoenix.model.bean.PanoVideoModel;
import com.baidu.vr.phoenix.optics.Transform;
import com.baidu.vr.phoenix.utils.BdvrLogger;

import java.util.ArrayList;
import java.util.List;

public class PanoView extends FrameLayout {
    /**
     * With none, onSceneLoaded skips the entry animation; the other two values go to
     * AnimationHelper when the animation privilege is granted.
     */
    public enum EnterAnimationType {
        none, planetWithScale, planetOnly
    }

    /**
     * onLoadStart fires on every init, update and switch. onLoadFinish receives 0 with "success",
     * -1 for each failed image load, or -2 when a render type's privilege is denied.
     */
    public interface OnLoadListener {
        void onLoadFinish(int result, String message);

        void onLoadStart();

        void onLoadTileFailed(String res);
    }

    public interface OnPanoTouchListener {
        void onTouch(View view, MotionEvent event);
    }

    // VR sdk renderer
    PanoRenderer renderer;

    // 0 created, 1 resumed, 2 paused, 3 destroyed
    int lifecycleState = 0;
    private PanoGLView glSurface;
    /**
     * Created by startLoading from glSurface; later scene switches reuse it.
     */
    private PanoSceneView sceneView;
    /**
     * Set false by init, updateConfiguration and switchView, and set true only in onSceneLoaded.
     * While it is false, updateConfiguration and switchView return early.
     */
    private boolean initialized;
    /**
     * Holds only hotspots whose views were attached; removeAllHotspots walks it to detach each
     * view and unregister the hotspot from the renderer.
     */
    private List<Hotspot> hotspots = new ArrayList<Hotspot>();
    /**
     * Nothing in this class changes it, so AnimationHelper always receives false.
     */
    private boolean enterAnimationFlag = false;
    private AnimationHelper animationHelper;
    private OnLoadListener loadListener;
    private EnterAnimationType enterAnimationType = EnterAnimationType.none;
    /**
     * Replaced on every getCamera call.
     */
    private Camera camera;
    /**
     * Nothing in this class reassigns it, so every scene is created or switched with 3.
     */
    private int tileCount = 3;
    private int tileUpdateDuration;
    /**
     * Rebuilt from tileUpdateDuration on every init, update and switch, and passed to the
     * cube-multi scene and to every switchCube call.
     */
    private PanoCubeMutiOption cubeMutiOption;
    /**
     * Kept so that setupRenderer can hand it to each new renderer; the gesture and snapshot
     * listeners are not kept this way.
     */
    private OnPanoTouchListener touchListener;
    /**
     * The provider callbacks read this when the renderer calls them, so they load from whatever
     * the latest init, update or switch stored.
     */
    VRResource resource;

    public PanoView(@NonNull Context context) {
        super(context);
    }

    public PanoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PanoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PanoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds a new renderer and GL view, releasing the one from an earlier init. removeAllViews
     * also drops any hotspot views attached earlier. A touch listener set before init is passed on
     * here.
     */
    private void setupRenderer(Context context) {
        if (renderer != null) {
            renderer.onDestroy();
        }
        hotspots.clear();
        renderer = new PanoRenderer(context);

        if (touchListener != null) {
            renderer.setTouchListener(touchListener);
        }

        glSurface = renderer.createGLView(getContext());
        animationHelper = new AnimationHelper();

        removeAllViews();
        addView(glSurface);
    }

    private void initSphereScene() {
        // initialize a new scene
        renderer.createScene(201).tileCount(tileCount).callback(new InitSphereCallback
                (this)).start
                (sceneView);
    }

    /**
     * Cube, cube-list and cube-multi all use scene type 219. They differ only in the provider and
     * the extra arguments passed to callback.
     */
    private void initCubeScene() {
        // initialize a new scene
        renderer
                .createScene(219)
                .tileCount(tileCount)
                .callback(new InitCubeCallback(this), resource)
                .start(sceneView);
    }

    /**
     * The hotspot is registered with the renderer and remembered only if its view could be
     * attached; otherwise the call does nothing.
     */
    private void attachHotspot(Hotspot hotspot) {
        if (attachViewToRoot(hotspot.getAttachedView())) {
            renderer.addHotspot(hotspot);
            hotspots.add(hotspot);
        }
    }

    /**
     * Adds the view at wrap-content size, shifted 1000 pixels left of its layout position with its
     * vertical offset reset, and reports whether a root was found.
     */
    private boolean attachViewToRoot(View attachedView) {
        if (getViewRoot() != null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            attachedView.setTranslationX(-1000f);
            attachedView.setTranslationY(0f);
            getViewRoot().addView(attachedView, layoutParams);
            return true;
        }

        return false;
    }

    /**
     * Returns the parent of the renderer's scene view only when that parent is a PanoView; it
     * returns null when there is no scene view or view.
     */
    private ViewGroup getViewRoot() {
        PanoSceneView sceneView;
        if ((sceneView = renderer.getSceneView()) != null && sceneView.getView() != null) {
            ViewParent parent = sceneView.getView().getParent();
            return parent instanceof PanoView ? (ViewGroup) parent : null;
        } else {
            return null;
        }
    }

    /**
     * Without a root, the view is left attached wherever it is.
     */
    private void detachViewFromRoot(View view) {
        ViewGroup viewRoot = getViewRoot();

        if (viewRoot == null) return;

        viewRoot.removeView(view);
    }

    /**
     * The scene view must exist before enableRenderer and the scene start, because every scene's
     * start call takes sceneView.
     */
    private void startLoading() {
        // prepare the scene view
        sceneView = PanoSceneView.create(glSurface);

        sceneView.getView().setVisibility(VISIBLE);

        enableRenderer();

        startSceneByType();
    }

    // Start a new scene by type
    private void startSceneByType() {
        // onLoadStart is sent before the type is checked, so an unknown resource type gets a start
        // event and nothing more.
        notifyLoadStart();
        if (resource.getResourceType().equals("pano")) {
            startPanoScene();
        } else if (resource.getResourceType().equals("panovideo")) {
            startVideoScene();
        }
    }

    /**
     * Video needs no image load: the renderer hands back a Surface, which becomes the player's
     * output, and rendering starts then if the view is resumed. This path never calls
     * onSceneLoaded, so initialized stays false and no finish event is sent.
     */
    private void startVideoScene() {
        PanoVideoModel videoModel = (PanoVideoModel) resource.getResource();
        final MediaPlayer player = videoModel.getMediaPlayer();

        // set player
        renderer.beginScene(PanoRenderer.DISPLAY_MODE_NORMAL)
                .tileCount(tileCount)
                .createScene(201)
                .callback(new SurfaceCallback() {
                    @Override
                    public void onSurfaceAvailable(Surface surface) {
                        // With no player, the surface is not attached, but rendering can still
                        // start.
                        if (player != null) {
                            player.setSurface(surface);
                        }
                        if (lifecycleState == 1) {
                            renderer.startRendering();
                        }
                    }
                }).start(sceneView);
    }

    /**
     * A denied privilege logs the error and reports -2 "no privilege" instead of building a scene.
     * A render type matching none of the four does neither.
     */
    private void startPanoScene() {
        String renderType = resource.getRenderType();
        if (renderType.equals("cube-multi")) {
            if (AuthManager.getInstance().hasPrivilege("1001")) {
                initCubeMultiScene();
            } else {
                BdvrLogger.error("PanoView", "no privilege!");
                notifyLoadFinish(-2, "no privilege");
            }
        } else if (renderType.equals("cube-list")) {
            if (AuthManager.getInstance().hasPrivilege("1002")) {
                PanoCubeListModel cubeListModel = (PanoCubeListModel) resource.getResource();
                // The cube-list URLs are placed into face slots before the scene starts, so the
                // providers can index them by face.
                String[] cubeMaps = orderCubeImages(cubeListModel);
                initCubeListScene(cubeMaps);
            } else {
                BdvrLogger.error("PanoView", "no privilege!");
                notifyLoadFinish(-2, "no privilege");
            }
        } else if (renderType.equals("cube")) {
            if (AuthManager.getInstance().hasPrivilege("1003")) {
                initCubeScene();
            } else {
                BdvrLogger.error("PanoView", "no privilege!");
                notifyLoadFinish(-2, "no privilege");
            }
        } else if (renderType.equals("sphere")) {
            if (AuthManager.getInstance().hasPrivilege("1004")) {
                initSphereScene();
            } else {
                BdvrLogger.error("PanoView", "no privilege!");
                notifyLoadFinish(-2, "no privilege");
            }
        }
    }

    private void initCubeListScene(final String[] maps) {
        // initialize a new scene
        renderer
                .createScene(219)
                .tileCount(tileCount)
                .callback(new InitCubeListCallback(this, maps), resource)
                .start(sceneView);
    }

    private void initCubeMultiScene() {
        renderer
                .createScene(219)
                .tileCount(tileCount)
                .callback(new InitMultiCubeCallback(this), resource, cubeMutiOption)
                .start(sceneView);
    }

    /**
     * Uses the same dispatch as startSceneByType, but reuses the current renderer and scene view
     * and passes setDefaultRotation down to the renderer's switch calls.
     */
    private void switchScene(boolean setDefaultRotation) {
        notifyLoadStart();
        if (resource.getResourceType().equals("pano")) {
            switchPanoScene(setDefaultRotation);
        } else if (resource.getResourceType().equals("panovideo")) {
            switchVideoScene();
        }
    }

    private void switchVideoScene() {
    }

    /**
     * There is no per-type privilege check here; the "1301" check in updateConfiguration and
     * switchView is the only gate on this path.
     */
    private void switchPanoScene(boolean setDefaultRotation) {
        String renderType = resource.getRenderType();
        if (renderType.equals("cube-multi")) {
            switchCubeMultiScene(setDefaultRotation);
        } else if (renderType.equals("cube-list")) {
            PanoCubeListModel cubeListModel = (PanoCubeListModel) resource.getResource();
            String[] cubeMaps = orderCubeImages(cubeListModel);
            switchCubeListScene(cubeMaps, setDefaultRotation);
        } else if (renderType.equals("cube")) {
            switchCubeScene(setDefaultRotation);
        } else if (renderType.equals("sphere")) {
            switchSphereScene(setDefaultRotation);
        }
    }

    /**
     * switchSphere receives no resource; SwitchSphereCallback reads it from this view when the
     * renderer asks for the image.
     */
    private void switchSphereScene(boolean setDefaultRotation) {
        renderer.switchSphere(new SwitchSphereCallback(this), tileCount, setDefaultRotation);
    }

    private void switchCubeScene(boolean setDefaultRotation) {
        renderer.switchCube(new SwitchCubeCallback(this), resource, cubeMutiOption, tileCount, setDefaultRotation);
    }

    /**
     * Cube-list switches also go through switchCube with cubeMutiOption; only the provider differs
     * from the cube case.
     */
    private void switchCubeListScene(final String[] maps, boolean setDefaultRotation) {
        renderer.switchCube(new SwitchCubeListCallback(this, maps), resource, cubeMutiOption, tileCount,
                setDefaultRotation);
    }

    private void switchCubeMultiScene(boolean setDefaultRotation) {
        renderer.switchCube(new SwitchMultiCubeCallback(this), resource, cubeMutiOption, tileCount,
                setDefaultRotation);
    }

    /**
     * startLoading calls this before any scene is created, putting the renderer into normal
     * display mode and enabling it.
     */
    private void enableRenderer() {
        renderer.beginScene(PanoRenderer.DISPLAY_MODE_NORMAL).setEnabled(true);
    }

    /**
     * Every pano provider calls this on completion. initialized is set before the listener hears
     * "success", so listener code can already call updateConfiguration or switchView.
     */
    final void onSceneLoaded() {
        initialized = true;

        notifyLoadFinish(0, "success");

        // trying to start animation
        if (enterAnimationType != EnterAnimationType.none) {
            if (AuthManager.getInstance().hasPrivilege("1402")) {
                animationHelper.start(renderer, enterAnimationType, enterAnimationFlag);
            } else {
                BdvrLogger.error("PanoView", "no privilege!");
            }
        }
    }

    /**
     * Package-visible so the cover callbacks can report -1; without a listener, results are
     * dropped.
     */
    void notifyLoadFinish(int result, String message) {
        if (loadListener != null) {
            loadListener.onLoadFinish(result, message);
        }
    }

    private void notifyLoadStart() {
        if (loadListener != null) {
            loadListener.onLoadStart();
        }
    }

    /**
     * Maps each letter of order to a face slot (l 0, f 1, r 2, b 3, u 4, d 5), and the i-th image
     * goes to the slot named by the i-th letter. With the default "fblrud", images [A,B,C,D,E,F]
     * become [C,A,D,B,E,F].
     */
    private String[] orderCubeImages(PanoCubeListModel model) {
        List<String> images = model.getImage();
        String order = model.getOrder();
        // TextUtils.isEmpty treats null and "" alike, so both fall back to the default order.
        if (TextUtils.isEmpty(order)) {
            order = "fblrud";
        }

        // Sized by the image count rather than the order length; slots that no letter names stay
        // null.
        String[] faces = new String[images.size()];
        int index = 0;
        for (int i = 0; i < order.length(); i++) {
            char code = order.charAt(i);
            // an unknown face letter keeps the previous index
            switch (code) {
                case 'f':
                    index = 1;
                    break;
                case 'b':
                    index = 3;
                    break;
                case 'l':
                    index = 0;
                    break;
                case 'r':
                    index = 2;
                    break;
                case 'u':
                    index = 4;
                    break;
                case 'd':
                    index = 5;
                    break;
            }
            faces[index] = images.get(i);
        }
        return faces;
    }

    /**
     * Treats the bitmap as six equal strips stacked vertically and returns the strip numbered face
     * at full width. For 1024x6144, each strip is 1024 high and face 3 starts at y 3072. For a
     * height of 6147, integer division still gives 1024 and the last 3 rows are never used.
     */
    Bitmap cropCubeFace(Bitmap bitmap, int face) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight() / 6;

        return Bitmap.createBitmap(bitmap, 0, face * height, width, height);
    }

    /**
     * Any non-Activity context passes. An Activity fails when it is finishing, or on API 17 and
     * later when it is destroyed. The providers skip loading when this returns false.
     */
    boolean validateContext(Context context) {
        if (context == null) {
            BdvrLogger.debug("PanoView", "validateContext context == null");
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (context == null || activity.isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                BdvrLogger.debug("PanoView", "validateContext activity false!");
                return false;
            }
        }
        BdvrLogger.debug("PanoView", "validateContext return true");
        return true;
    }

    /**
     * animationHelper exists only between init and onDestroy, so this needs a prior init.
     */
    public void startAnimation(Animator animator) {
        if (AuthManager.getInstance().hasPrivilege("1401")) {
            animationHelper.start(animator);
        } else {
            BdvrLogger.error("PanoView", "no privilege!");
        }
    }

    /**
     * Each call starts over: the old renderer is destroyed and replaced, hotspots are dropped, and
     * the resource, entry animation and tile duration are read again. A null configuration leaves
     * the view as it was.
     */
    public void init(PanoConfiguration configuration) {
        if (configuration == null) return;

        initialized = false;

        setupRenderer(getContext());

        resource = configuration.getVrResource();

        enterAnimationType = configuration.getEnterAnimationType();

        tileUpdateDuration = configuration.getTileUpdateDuration();
        cubeMutiOption = new PanoCubeMutiOption(tileUpdateDuration);

        // Must come last, because loading reads resource and cubeMutiOption, which are set just
        // above.
        startLoading();
    }

    /**
     * Swaps to a new configuration's scene on the same renderer, keeping hotspots and passing
     * false for setDefaultRotation. Without the privilege, or before an earlier load has
     * completed, it returns and nothing changes.
     */
    public void updateConfiguration(PanoConfiguration configuration) {
        // PERMISSION
        if (AuthManager.getInstance().hasPrivilege("1301")) {
            if (!initialized) {
                BdvrLogger.debug("PanoView", "updateConfiguration return: before process not inited");
                return;
            }
        } else {
            BdvrLogger.error("PanoView", "no privilege!");
            return;
        }

        // Cleared before switching, so further calls are refused until the new scene completes.
        initialized = false;

        resource = configuration.getVrResource();

        enterAnimationType = configuration.getEnterAnimationType();

        tileUpdateDuration = configuration.getTileUpdateDuration();
        cubeMutiOption = new PanoCubeMutiOption(tileUpdateDuration);

        switchScene(false);
    }

    /**
     * Works like updateConfiguration, but removes every hotspot first and passes true for
     * setDefaultRotation.
     */
    public void switchView(PanoConfiguration configuration) {
        // PERMISSION
        if (AuthManager.getInstance().hasPrivilege("1301")) {
            if (!initialized) {
                BdvrLogger.debug("PanoView", "switchView return: before process not inited");
                return;
            }
        } else {
            BdvrLogger.error("PanoView", "no privilege!");
            return;
        }

        initialized = false;

        resource = configuration.getVrResource();

        enterAnimationType = configuration.getEnterAnimationType();

        tileUpdateDuration = configuration.getTileUpdateDuration();
        cubeMutiOption = new PanoCubeMutiOption(tileUpdateDuration);
        // Done before the switch so that no hotspot from the old scene stays attached over the new
        // one.
        removeAllHotspots();

        switchScene(true);
    }

    /**
     * These toggles and getters do nothing before init or after onDestroy; in that case the
     * getters return false.
     */
    public void pinchEnabled(boolean enabled) {
        if (renderer == null) {
            return;
        }
        renderer.setPinchEnabled(enabled);
    }

    public boolean isPinchEnabled() {
        return renderer != null && renderer.isPinchEnabled();
    }

    public void requestSnapshot() {
        if (renderer == null) {
            return;
        }
        renderer.takeSnapshot();
    }

    public void pitchEnabled(boolean enabled) {
        if (renderer == null) {
            return;
        }
        renderer.setPitchEnabled(enabled);
    }

    public boolean isPitchEnabled() {
        return renderer != null && renderer.isPitchEnabled();
    }

    public void panEnabled(boolean enabled) {
        if (renderer == null) {
            return;
        }
        renderer.setPanEnabled(enabled);
    }

    public boolean isPanEnabled() {
        return renderer != null && renderer.isPanEnabled();
    }

    public void sensorEnabled(boolean enabled) {
        if (renderer == null) {
            return;
        }
        renderer.setSensorEnabled(enabled);
    }

    public boolean isSensorEnabled() {
        return renderer != null && renderer.isSensorEnabled();
    }

    /**
     * The privilege is checked first. The hotspot is kept only if its view could be attached; see
     * attachHotspot.
     */
    public void addHotspot(Hotspot hotspot) {
        if (AuthManager.getInstance().hasPrivilege("1201")) {
            if (renderer == null) {
                return;
            }
        } else {
            BdvrLogger.error("PanoView", "no privilege!");
            return;
        }

        attachHotspot(hotspot);
    }

    public void removeHotspot(Hotspot hotspot) {
        if (AuthManager.getInstance().hasPrivilege("1201")) {
            // A null hotspot is ignored here, and so is any call made without a renderer.
            if (hotspot == null || renderer == null) return;
        } else {
            BdvrLogger.error("PanoView", "no privilege!");
            return;
        }

        detachViewFromRoot(hotspot.getAttachedView());
        renderer.removeHotspot(hotspot);
        hotspots.remove(hotspot);
    }

    public void removeAllHotspots() {
        if (AuthManager.getInstance().hasPrivilege("1201")) {
            if (renderer == null) {
                return;
            }
        } else {
            BdvrLogger.error("PanoView", "no privilege!");
            return;
        }
        for (Hotspot hotspot : hotspots) {
            if (hotspot == null) return;

            detachViewFromRoot(hotspot.getAttachedView());
            renderer.removeHotspot(hotspot);
        }
        hotspots.clear();
    }

    /**
     * Builds a new Camera on every call, wrapping the renderer and a Transform made from its
     * current camera source. Returns null without a renderer.
     */
    public Camera getCamera() {
        if (renderer == null) {
            return null;
        }
        camera = new Camera(renderer);
        Transform vrCamera = VrCameraFactory.createCamera(renderer.getVrCameraSource());
        camera.setVrCamera(vrCamera);
        return camera;
    }

    public void stopAnimation(Animator animator) {
        if (animationHelper == null) {
            return;
        }
        animationHelper.stop(animator);
    }

    /**
     * Stored even when there is no renderer, so setupRenderer applies it at the next init.
     */
    public void setPanoTouchListener(OnPanoTouchListener listener) {
        touchListener = listener;
        if (renderer == null) {
            return;
        }
        renderer.setTouchListener(listener);
    }

    /**
     * Add a gesture listener
     *
     * @param gestureListener
     */
    public void addGestureListener(IGestureListener gestureListener) {
        // Not stored on this view, so it must be added again after each init, which creates a new
        // renderer.
        if (renderer == null) {
            return;
        }
        renderer.addGestureListener(gestureListener);
    }

    /**
     * Remove a gesture listener
     *
     * @param gestureListener
     */
    public void removeGestureListener(IGestureListener gestureListener) {
        if (renderer == null) {
            return;
        }
        renderer.removeGestureListener(gestureListener);
    }

    /**
     * Set pano size (pixel).
     *
     * @param width
     * @param height
     */
    public void onTextureResize(float width, float height) {
        if (renderer == null) {
            return;
        }
        renderer.onTextureResize(width, height);
    }

    /**
     * Like the gesture listeners, this is not stored here, so it is lost when init replaces the
     * renderer.
     */
    public void setOnSnapshotListener(OnSnapshotListener snapshotListener) {
        if (renderer == null) {
            return;
        }
        renderer.setSnapshotListener(snapshotListener);
    }

    /**
     * Kept on the view, so it survives init; onDestroy clears it.
     */
    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    /**
     * Should be called when the hosting activity of this view enters the resumed-state.
     */
    public void onResume() {
        // Scene callbacks that complete later also start rendering while this value is 1.
        lifecycleState = 1;
        if (renderer != null) {
            renderer.startRendering();
        }
    }

    /**
     * Should be called when the hosting activity of this view enters the paused-state.
     */
    public void onPause() {
        // While the state is 2, provider callbacks that complete later leave rendering stopped
        // until onResume.
        lifecycleState = 2;
        if (renderer != null) {
            renderer.onPause();
        }
    }

    /**
     * Should be called when the hosting activity of this view enters the destroyed-state.
     */
    public void onDestroy() {
        lifecycleState = 3;
        if (animationHelper != null) {
            animationHelper.release();
        }

        // Must run while renderer is still set, because removeAllHotspots returns early without a
        // renderer.
        removeAllHotspots();

        //remove GLSurfaceView
        this.removeView(glSurface);

        if (renderer != null) {
            renderer.onDestroy();
        }

        // With every reference dropped, the view shows nothing until init is called again.
        glSurface = null;

        sceneView = null;

        loadListener = null;
        touchListener = null;

        if (animationHelper != null) {
            animationHelper.release();
            animationHelper = null;
        }
        camera = null;
        renderer = null;
    }

    public void onOrientationChanged() {
        if (renderer == null) {
            return;
        }
        renderer.onOrientationChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching from the window fully destroys the view, so a reattached PanoView needs init
        // again.
        onDestroy();
        super.onDetachedFromWindow();
    }

    /**
     * Null before init and after onDestroy.
     */
    public GLSurfaceView getGLSurfaceView() {
        return glSurface;
    }

}
