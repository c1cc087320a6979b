// Stand-in for the VR renderer (no renderer is rebuilt here): it draws nothing, but runs the scenes,
// camera, touch, hotspots and frames that the SDK's code waits for.
package com.baidu.vr.phoenix.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.baidu.vr.phoenix.BDVRRender;
import com.baidu.vr.phoenix.IGestureListener;
import com.baidu.vr.phoenix.NotSupportCallback;
import com.baidu.vr.phoenix.OnSnapshotListener;
import com.baidu.vr.phoenix.SurfaceCallback;
import com.baidu.vr.phoenix.VRResource;
import com.baidu.vr.phoenix.model.bean.PanoCubeMutiModel;
import com.baidu.vr.phoenix.model.bean.PanoCubeMutiOption;
import com.baidu.vr.phoenix.pano.PanoView;
import com.baidu.vr.phoenix.render.plugin.base.Renderable;
import com.baidu.vr.phoenix.render.scene.CubeScene;
import com.baidu.vr.phoenix.render.texture.BitmapTexture;
import com.baidu.vr.phoenix.utils.ThreadUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Renders one scene into a scene view. The scene is chosen by the provider last set: an image
 * (ImageProvider), a cube (CubemapProvider or CubeMutiProvider) or a video (SurfaceCallback); it
 * loads after the call that starts it has returned. While rendering, a frame runs on the main
 * thread about every 16 ms: the camera makes the director's matrices, the cube's tiles are drawn
 * and every added Renderable is called.
 */
public class PanoRenderer {
    /** Interactive modes: the rotation sensor, touch, or both. */
    public static final int INTERACTIVE_MODE_MOTION = 1;
    public static final int INTERACTIVE_MODE_TOUCH = 2;
    public static final int INTERACTIVE_MODE_MOTION_WITH_TOUCH = 3;
    /** Display modes: one view, or one per eye side by side. */
    public static final int DISPLAY_MODE_NORMAL = 101;
    public static final int DISPLAY_MODE_GLASS = 102;
    /** Degrees the camera turns for a pixel dragged. */
    private static final float DEGREES_PER_PIXEL = 0.2f;

    private final Context context;
    private final Handler handler = ThreadUtils.getHandler();
    private final Camera camera = new Camera();
    private final Director director = new Director();
    private final Shader shader = new Shader();
    private final List<Renderable> renderables = new CopyOnWriteArrayList<>();
    private final List<IGestureListener> gestureListeners = new CopyOnWriteArrayList<>();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private PanoSceneView sceneView;
    private Object provider;
    private VRResource resource;
    private PanoCubeMutiOption cubeMutiOption;
    private NotSupportCallback notSupportCallback;
    private OnSnapshotListener snapshotListener;
    private PanoView.OnPanoTouchListener touchListener;

    private CubeScene cubeScene;
    private BitmapTexture imageScene;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    private int displayMode = DISPLAY_MODE_NORMAL;
    private int interactiveMode = INTERACTIVE_MODE_TOUCH;
    private int projectionMode;
    private boolean pinchEnabled = true;
    private boolean panEnabled = true;
    private boolean pitchEnabled = true;
    private boolean sensorEnabled;
    private boolean enabled = true;
    private boolean rendering;
    private boolean snapshotRequested;
    private float textureWidth;
    private float textureHeight;
    private int displayRotation;

    private final Runnable loadScene = new Runnable() {
        @Override
        public void run() {
            loadScene();
        }
    };

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            drawFrame();
            handler.postDelayed(this, 16);
        }
    };

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] device = new float[16];
            float[] remapped = new float[16];
            SensorManager.getRotationMatrixFromVector(device, event.values);
            // Screen axes of the display's rotation; the sensor's world has z up, the scene's y.
            int[][] axes = {{SensorManager.AXIS_X, SensorManager.AXIS_Y},
                    {SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X},
                    {SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y},
                    {SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X}};
            SensorManager.remapCoordinateSystem(device, axes[displayRotation][0], axes[displayRotation][1], remapped);
            Matrix.rotateM(remapped, 0, 90, 1, 0, 0);
            camera.setSensorMatrix(remapped);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public PanoRenderer(Context context) {
        this.context = context;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                if (panEnabled) {
                    camera.setYaw(camera.getYaw() + distanceX * DEGREES_PER_PIXEL);
                }
                if (pitchEnabled) {
                    camera.setPitch(Math.max(-90, Math.min(90, camera.getPitch() + distanceY * DEGREES_PER_PIXEL)));
                }
                for (IGestureListener listener : gestureListeners) {
                    listener.onDrag();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (IGestureListener listener : gestureListeners) {
                    listener.onClick(e);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                for (IGestureListener listener : gestureListeners) {
                    listener.onFling();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!pinchEnabled) {
                    return false;
                }
                camera.setFov(camera.getFov() / detector.getScaleFactor());
                for (IGestureListener listener : gestureListeners) {
                    listener.onPinch();
                }
                return true;
            }
        });
        onOrientationChanged();
    }

    public Context getContext() {
        return context;
    }

    public PanoGLView createGLView(Context context) {
        return new PanoGLView(context);
    }

    public void init(SurfaceView surfaceView) {
        init(PanoSceneView.create(surfaceView));
    }

    public void init(TextureView textureView) {
        init(PanoSceneView.create(textureView));
    }

    /**
     * Renders into the scene view and takes its touch; the scene loads once this has returned.
     */
    public void init(PanoSceneView sceneView) {
        this.sceneView = sceneView;
        sceneView.getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return handleTouch(view, event);
            }
        });
        reload();
    }

    public PanoSceneView getSceneView() {
        return sceneView;
    }

    /**
     * Builds a scene: the display mode here, the projection mode, callback and view after.
     */
    public SceneBuilder beginScene(int displayMode) {
        setDisplayMode(displayMode);
        return new SceneBuilder();
    }

    public SceneBuilder createScene(int projectionMode) {
        return new SceneBuilder().createScene(projectionMode);
    }

    /**
     * The steps of starting a scene.
     */
    public class SceneBuilder {
        /**
         * The stand-in draws no mesh, so the mesh's tile count is not used.
         */
        public SceneBuilder tileCount(int tileCount) {
            return this;
        }

        public SceneBuilder createScene(int projectionMode) {
            setProjectionMode(projectionMode);
            return this;
        }

        public SceneBuilder setEnabled(boolean enabled) {
            PanoRenderer.this.enabled = enabled;
            schedule();
            return this;
        }

        public SceneBuilder callback(BDVRRender.ImageProvider imageProvider) {
            setImageProvider(imageProvider);
            return this;
        }

        public SceneBuilder callback(SurfaceCallback surfaceCallback) {
            setSurfaceCallback(surfaceCallback);
            return this;
        }

        public SceneBuilder callback(BDVRRender.CubeMutiProvider cubeProvider, VRResource resource) {
            return callback(cubeProvider, resource, null);
        }

        public SceneBuilder callback(BDVRRender.CubeMutiProvider cubeProvider, VRResource resource,
                                     PanoCubeMutiOption option) {
            setCubeMutiProvider(cubeProvider);
            PanoRenderer.this.resource = resource;
            cubeMutiOption = option;
            return this;
        }

        public void start(PanoSceneView sceneView) {
            init(sceneView);
        }
    }

    public void setImageProvider(BDVRRender.ImageProvider imageProvider) {
        provider = imageProvider;
    }

    public void setCubemapProvider(BDVRRender.CubemapProvider cubemapProvider) {
        provider = cubemapProvider;
    }

    public void setCubeMutiProvider(BDVRRender.CubeMutiProvider cubeProvider) {
        provider = cubeProvider;
    }

    public void setSurfaceCallback(SurfaceCallback surfaceCallback) {
        provider = surfaceCallback;
    }

    /**
     * Loads the scene again: the faces, the image or the surface are asked for anew.
     */
    public void notifyPlayerChanged() {
        reload();
    }

    public void switchSphere(BDVRRender.ImageProvider imageProvider, int tileCount, boolean setDefaultRotation) {
        setImageProvider(imageProvider);
        switchScene(setDefaultRotation);
    }

    public void switchCube(BDVRRender.CubeMutiProvider cubeProvider, VRResource resource, PanoCubeMutiOption option,
                           int tileCount, boolean setDefaultRotation) {
        setCubeMutiProvider(cubeProvider);
        this.resource = resource;
        cubeMutiOption = option;
        switchScene(setDefaultRotation);
    }

    private void switchScene(boolean setDefaultRotation) {
        if (setDefaultRotation) {
            resetTouch();
        }
        reload();
    }

    private void reload() {
        handler.removeCallbacks(loadScene);
        handler.post(loadScene);
    }

    private void loadScene() {
        releaseScene();
        if (provider instanceof BDVRRender.ImageProvider) {
            imageScene = new BitmapTexture((BDVRRender.ImageProvider) provider);
            imageScene.create();
            imageScene.load();
        } else if (provider instanceof SurfaceCallback) {
            surfaceTexture = new SurfaceTexture(0);
            surface = new Surface(surfaceTexture);
            ((SurfaceCallback) provider).onSurfaceAvailable(surface);
        } else if (provider != null) {
            boolean multi = resource != null && resource.getResource() instanceof PanoCubeMutiModel;
            cubeScene = new CubeScene(provider, multi ? (PanoCubeMutiModel) resource.getResource() : null,
                    cubeMutiOption == null ? 500 : cubeMutiOption.getTileUpdateDuration(), context);
            cubeScene.load();
        }
    }

    private void releaseScene() {
        if (cubeScene != null) {
            cubeScene.release();
            cubeScene = null;
        }
        if (imageScene != null) {
            imageScene.release();
            imageScene = null;
        }
        if (surface != null) {
            surface.release();
            surfaceTexture.release();
            surface = null;
        }
    }

    public void addHotspot(Renderable hotspot) {
        renderables.add(hotspot);
    }

    public void removeHotspot(Renderable hotspot) {
        renderables.remove(hotspot);
    }

    /**
     * Runs frames from now on, until paused or destroyed.
     */
    public void startRendering() {
        rendering = true;
        schedule();
        updateSensor();
    }

    public void onPause() {
        rendering = false;
        schedule();
        updateSensor();
    }

    public void onDestroy() {
        onPause();
        handler.removeCallbacks(loadScene);
        releaseScene();
        renderables.clear();
        gestureListeners.clear();
        if (sceneView != null) {
            sceneView.getView().setOnTouchListener(null);
        }
    }

    private void schedule() {
        handler.removeCallbacks(frame);
        if (rendering && enabled) {
            handler.post(frame);
        }
    }

    private void drawFrame() {
        View view = sceneView == null ? null : sceneView.getView();
        int width = textureWidth > 0 ? (int) textureWidth : view == null ? 0 : view.getWidth();
        int height = textureHeight > 0 ? (int) textureHeight : view == null ? 0 : view.getHeight();
        int eyes = displayMode == DISPLAY_MODE_GLASS ? 2 : 1;
        director.update(camera, width / eyes, height);
        if (cubeScene != null) {
            cubeScene.draw(shader, camera, height);
        }
        for (int eye = 0; eye < eyes; eye++) {
            for (Renderable renderable : renderables) {
                renderable.renderer(eye, width / eyes, height, director);
            }
        }
        if (snapshotRequested && snapshotListener != null) {
            snapshotRequested = false;
            snapshotListener.onSnapshot(Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1),
                    Bitmap.Config.ARGB_8888));
        }
    }

    /**
     * The next frame is handed to the snapshot listener.
     */
    public void takeSnapshot() {
        snapshotRequested = true;
    }

    public void setSnapshotListener(OnSnapshotListener snapshotListener) {
        this.snapshotListener = snapshotListener;
    }

    /**
     * The size drawn, in pixels; until it is set, the view's size.
     */
    public void onTextureResize(float width, float height) {
        textureWidth = width;
        textureHeight = height;
    }

    /**
     * Takes the display's new rotation for the sensor's axes.
     */
    public void onOrientationChanged() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayRotation = windowManager == null ? 0 : windowManager.getDefaultDisplay().getRotation();
    }

    boolean handleTouch(View view, MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(view, event);
        }
        if (interactiveMode == INTERACTIVE_MODE_MOTION) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setTouchListener(PanoView.OnPanoTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void addGestureListener(IGestureListener gestureListener) {
        if (gestureListener != null && !gestureListeners.contains(gestureListener)) {
            gestureListeners.add(gestureListener);
        }
    }

    public void removeGestureListener(IGestureListener gestureListener) {
        gestureListeners.remove(gestureListener);
    }

    /**
     * Drops the turns that touch (and the enter animation) made.
     */
    public void resetTouch() {
        camera.setPitch(0).setYaw(0).setRoll(0);
    }

    public Camera updateCamera() {
        return camera;
    }

    public Camera getVrCameraSource() {
        return camera;
    }

    public void setFov(float defFov, float minFov, float maxFov) {
        camera.setFovRange(defFov, minFov, maxFov);
    }

    public void setDirectorCameraLookAt(float x, float y, float z) {
        camera.lookAt(x, y, z);
    }

    public void setNotSupportCallback(NotSupportCallback callback) {
        notSupportCallback = callback;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public void switchDisplayMode(int mode) {
        setDisplayMode(mode);
    }

    /**
     * A mode that needs the rotation sensor is refused, and reported, on a device without one.
     */
    public void setInteractiveMode(int mode) {
        if (mode != INTERACTIVE_MODE_TOUCH && rotationSensor() == null) {
            notSupported(mode);
            return;
        }
        interactiveMode = mode;
        setSensorEnabled(mode != INTERACTIVE_MODE_TOUCH);
    }

    public void switchInteractiveMode(int mode) {
        setInteractiveMode(mode);
    }

    public void setProjectionMode(int mode) {
        projectionMode = mode;
    }

    /**
     * A started scene is loaded again for a new projection.
     */
    public void switchProjectionMode(int mode) {
        if (mode != projectionMode && sceneView != null) {
            reload();
        }
        setProjectionMode(mode);
    }

    public void setPinchEnabled(boolean enabled) {
        pinchEnabled = enabled;
    }

    public boolean isPinchEnabled() {
        return pinchEnabled;
    }

    public void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }

    public boolean isPanEnabled() {
        return panEnabled;
    }

    public void setPitchEnabled(boolean enabled) {
        pitchEnabled = enabled;
    }

    public boolean isPitchEnabled() {
        return pitchEnabled;
    }

    /**
     * Without a rotation sensor the sensor stays off, and that is reported.
     */
    public void setSensorEnabled(boolean enabled) {
        if (enabled && rotationSensor() == null) {
            notSupported(INTERACTIVE_MODE_MOTION);
            enabled = false;
        }
        sensorEnabled = enabled;
        updateSensor();
    }

    public boolean isSensorEnabled() {
        return sensorEnabled;
    }

    private Sensor rotationSensor() {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    private void updateSensor() {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager == null) {
            return;
        }
        manager.unregisterListener(sensorListener);
        if (sensorEnabled && rendering) {
            manager.registerListener(sensorListener, rotationSensor(), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void notSupported(int mode) {
        if (notSupportCallback != null) {
            notSupportCallback.onNotSupport(mode);
        }
    }
}
