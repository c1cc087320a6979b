/*
 * Shows one object as a grid of images, where a row and a column pick the image on screen.
 * Horizontal drags step through the columns and wrap around; when there is more than one row,
 * vertical drags step through the rows and stop at the ends. init loads the cover at the start
 * position and then every column of that row, and it enables gestures only when all of them
 * succeed; the other rows are then requested in the background. updateConfiguration stages a
 * second model in the pending fields and swaps it in through commitPending once its row has
 * loaded. When the display matrix changes at or above the original scale with no finger down,
 * updateTiles picks a level from a size pyramid and cuts it into tileSize children of the current
 * position's root SpinTile, which onDraw paints over the base bitmap. The load, scale, position
 * and round listeners are all notified through ThreadUtils.runOnMainThread.
 */
package com.baidu.vr.phoenix.spin;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.baidu.vr.phoenix.BDVRConfig;
import com.baidu.vr.phoenix.SpinConfiguration;
import com.baidu.vr.phoenix.VRResource;
import com.baidu.vr.phoenix.auth.AuthManager;
import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.model.bean.SpinMutiModel;
import com.baidu.vr.phoenix.tile.LevelBean;
import com.baidu.vr.phoenix.tile.TileBean;
import com.baidu.vr.phoenix.utils.BdvrLogger;
import com.baidu.vr.phoenix.utils.DensityUtils;
import com.baidu.vr.phoenix.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Fields come in active and pending pairs. The active set drives drawing, touch and tile loading.
 * The pending set is filled by applyConfiguration and copied over in one step by commitPending, so
 * a switch that fails leaves the active set as it was. ready stays false from init or a switch
 * until the row preload reports, and updateTiles, spinTo, spinBy, zoom, panTo, panToCenter,
 * spinRound, startAnimation and addHotspot all return early while it is false.
 */
public class SpinView extends ScaleControl implements SpinTile.TileLoadListener, SpinAnimationScheduler.AnimationCallback {
    /**
     * Minimum horizontal travel between two column steps, set to 15 dp by the static block; a row
     * step needs verticalSensitivity times this.
     */
    static final float dragThreshold;
    private static final String TAG = "SpinView";
    /**
     * Where the last spin step happened or the gesture began, not where the previous event was. A
     * step resets them, so a slow drag adds up across events until it crosses dragThreshold.
     */
    float lastTouchX = 0;
    float lastTouchY = 0;
    // 当前位置--行
    private int currentRow = 0;
    // 当前位置--列
    private int currentCol = 0;
    // The position that init or a switch starts at; a switch makes it current with its grid.
    private int pendingRow = 0;
    private int pendingCol = 0;
    /**
     * Fingers down, as counted by the touch listener. A matrix change rebuilds tiles only while
     * this is 0, so pinch frames start no loads.
     */
    int fingerCount = 0;
    /**
     * Set by the matrix listener only when the scale equals originalScale exactly. With pan
     * enabled, a move made while this is false is not turned into spin steps.
     */
    boolean atOriginalScale = true;
    private VRResource vrResource;
    /**
     * Staging copies filled by applyConfiguration; commitPending copies each one into its active
     * partner.
     */
    private VRResource pendingVrResource;
    private SpinConfiguration configuration;
    private SpinConfiguration pendingConfiguration;
    private SpinMutiModel model;
    private SpinMutiModel pendingModel;
    private List<LevelBean> levels;
    private List<LevelBean> pendingLevels;
    private int levelCount;
    private int pendingLevelCount;
    /**
     * Last display rect seen by the matrix listener. applyRectTransform maps from it to the new
     * rect before it is replaced, and updateTiles picks the level and places tiles from it.
     */
    private RectF visibleRect = new RectF();
    private Paint bitmapPaint;
    private Paint debugPaint;
    /**
     * One root SpinTile per model position, indexed [row][col]. Its children are the zoom tiles
     * built by updateTiles, and it keeps the hotspots attached to that position.
     */
    private SpinTile[][] tiles;
    private SpinTile[][] pendingTiles;
    /**
     * True once updateTiles has built the children for that position. Only a new grid from
     * createTileGrid or createPendingTileGrid makes it false again.
     */
    private boolean[][] tileReady;
    private boolean[][] pendingTileReady;
    /**
     * Highest level index applied per position, starting at 0 when the array is created. A
     * selected level counts as a change only when it is above this, so zooming out never lowers
     * it.
     */
    private int[][] loadedLevels;
    private int[][] pendingLoadedLevels;
    private EnterAnimationType enterAnimation = EnterAnimationType.none;
    private EnterAnimationType pendingEnterAnimation = EnterAnimationType.none;
    SpinMode spinMode = SpinMode.spin360;
    /**
     * Every hotspot accepted by addHotspot. It is emptied by init and removeAllHotspots and is
     * separate from the per-tile hotspot lists.
     */
    private HashSet<SpinHotspot> hotspots = new HashSet<>();
    /**
     * False while a load is running. Every success and failure path of the cover and row preloads
     * sets it back to true, so later calls are not blocked for good.
     */
    private boolean ready = false;
    /**
     * Lowest index into levels that selectLevel tries; init and applyConfiguration take it from
     * the model.
     */
    private int minLevel = 1;
    private int pendingMinLevel = 1;
    /**
     * Upper bound on the index selectLevel tries, further capped at levelCount - 1.
     */
    private int maxLevel = 999;
    boolean horizontalReversal = false;
    boolean verticalReversal = false;
    /**
     * Scale treated as unzoomed. Below it the matrix listener rebuilds no tiles, and updateTiles
     * raises the scale it receives to at least this value.
     */
    private float originalScale = 1;
    /**
     * With dragThreshold at 15 dp, a row step needs 4 × 15 = 60 dp of vertical travel.
     */
    int verticalSensitivity = 4;
    /**
     * Size ratio between adjacent pyramid levels; with 2, each level is half the width and height
     * of the one above it.
     */
    private int levelFactor = 2;
    /**
     * Completion counters shared by preloadRow and preloadColumns; each of them resets both before
     * it enqueues its loads.
     */
    private int failedCount = 0;
    private int loadedCount = 0;
    /**
     * pointerIndex is recomputed at the end of every touch event from activePointerId and read by
     * getTouchX and getTouchY on the next event.
     */
    int activePointerId = MotionEvent.INVALID_POINTER_ID;
    int pointerIndex = 0;
    /**
     * Milliseconds between a finger lifting and the delayed updateTiles call; init and a switch
     * take it from the configuration.
     */
    int tileUpdateDuration = 500;
    private int pendingTileUpdateDuration = 500;
    private OnScaleChange scaleChangeListener;
    private OnPositionChange positionListener;
    private OnLoadListener loadListener;
    private OnSpinRoundListener roundListener;
    OnSpinTouchListener touchListener;
    protected SpinAnimationScheduler animationController;
    /**
     * Called by every constructor. It builds the animation scheduler with this view as its
     * callback and installs the matrix and touch listeners that drive tile updates and spin steps.
     */
    private void setupView() {
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        animationController = new SpinAnimationScheduler(this);
        animationController.setAnimationListener(this);
        // Runs for every display matrix change. It moves existing tiles and hotspots at once, and
        // it only loads new tiles when the change settles outside an animation and with no finger
        // down.
        setOnMatrixChangeListener(new OnMatrixChangeListener() {
            @Override
            public void onMatrixChange(RectF rect) {
                BdvrLogger.debug(TAG, "rect = " + rect.toString());
                BdvrLogger.debug(TAG, "currect = " + visibleRect.toString());
                float currentScale = SpinView.this.getScale();
                BdvrLogger.debug(TAG, "currentScale = " + currentScale);
                // applyRectTransform must run before visibleRect is replaced, because it maps from
                // the old rect to the new one.
                notifyScaleChanged(currentScale);
                applyRectTransform(rect);
                // During an animation only the rect is tracked; onAnimationFinish and
                // onAnimationCancel call updateTiles afterwards.
                if (animationController.isAnimating()) {
                    visibleRect = new RectF(rect);
                    return;
                }
                if (currentScale == originalScale) {
                    atOriginalScale = true;
                    BdvrLogger.debug(TAG, "[SpinView]OnMatrixChange: Original");
                } else {
                    atOriginalScale = false;
                    BdvrLogger.debug(TAG, "[SpinView]OnMatrixChange: Not Original");
                }
                // An unchanged rect starts no tile work, which avoids reloading on repeated
                // callbacks with the same geometry.
                if (!rect.equals(visibleRect)) {
                    visibleRect = new RectF(rect);
                    if (fingerCount == 0 && currentScale >= originalScale) {
                        BdvrLogger.debug(TAG, "[SpinView]OnMatrixChange: mFingerNum == 0");
                        updateTiles(currentScale);
                        updateTileOffset(currentRow, currentCol);
                    }
                }
                BdvrLogger.debug(TAG, "[SpinView]OnMatrixChange:  scale:" + currentScale);
            }
        });
        // Turns single-finger moves into column and row steps, and tracks finger count and the
        // active pointer for the matrix listener and getTouchX/getTouchY.
        setOnPhotoTouchListener(new OnPhotoTouchListener() {
            @Override
            public void onTouch(View v, MotionEvent ev) {
                // The outside listener sees every event before this view's own handling, including
                // the moves that return early below.
                if (touchListener != null) {
                    touchListener.onTouch(v, ev);
                }
                final int action = ev.getAction();
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // Reset to exactly 1 on a new gesture, so a count left over from an earlier
                    // gesture cannot carry over.
                    fingerCount = 0;
                    fingerCount++;
                    activePointerId = ev.getPointerId(0);
                    lastTouchX = getTouchX(ev);
                    lastTouchY = getTouchY(ev);
                    BdvrLogger.debug(TAG, "[SpinView]ACTION_DOWN:" + lastTouchX);
                    BdvrLogger.debug(TAG, "[SpinView]ACTION_DOWN:" + lastTouchY);
                } else {
                    // Masking removes the pointer index bits, which pointer down and up events
                    // carry in their action.
                    final int actionMasked = action & MotionEvent.ACTION_MASK;
                    if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                        fingerCount++;
                        BdvrLogger.debug(TAG, "[SpinView]ACTION_POINTER_DOWN: mFingerNum = " + fingerCount);
                    } else if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                        // This local shadows the field of the same name; it is the index of the
                        // pointer leaving, as ZoomUtils.getPointerIndex derives it from the
                        // action.
                        final int pointerIndex = ZoomUtils.getPointerIndex(ev.getAction());
                        BdvrLogger.debug(TAG, "[SpinView]ACTION_POINTER_UP: pointerIndex = " + pointerIndex);
                        final int pointerId = ev.getPointerId(pointerIndex);
                        if (pointerId == activePointerId) {
                            // This was our active pointer going up. Choose a new
                            // active pointer and adjust accordingly.
                            final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                            activePointerId = ev.getPointerId(newPointerIndex);
                            lastTouchX = ev.getX(newPointerIndex);
                            lastTouchY = ev.getY(newPointerIndex);
                            BdvrLogger.debug(TAG, "[SpinView]ACTION_POINTER_UP X:" + lastTouchX);
                            BdvrLogger.debug(TAG, "[SpinView]ACTION_POINTER_UP Y:" + lastTouchY);
                        } else {
                            lastTouchX = ev.getX(0);
                            lastTouchY = ev.getY(0);
                        }
                        // Steps are blocked while this is above 1, so a pinch does not spin until
                        // only one finger is left.
                        fingerCount--;
                    } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                        BdvrLogger.debug(TAG, "[SpinView]ACTION_MOVE: mFingerNum = " + fingerCount);
                        // When panning is on and the image is zoomed, a move leaves the image in
                        // place here instead of changing it.
                        if (isPanEnabled() && !atOriginalScale) {
                            return;
                        }
                        if (fingerCount > 1) {
                            return;
                        }
                        float x = getTouchX(ev);
                        float y = getTouchY(ev);
                        BdvrLogger.debug(TAG, "[SpinView]ACTION_MOVE: x = " + x);
                        BdvrLogger.debug(TAG, "[SpinView]ACTION_MOVE: y = " + y);
                        // In spin360 mode only the x axis is read; spin720 also steps rows.
                        if (spinMode == SpinMode.spin360) {
                            if (Math.abs(x - lastTouchX) > dragThreshold) {
                                // With no reversal, dragging right calls nextCol and dragging left
                                // calls previousCol; horizontalReversal swaps the two. Each event
                                // makes at most one step, so a 45 dp jump within one event still
                                // moves one column.
                                if (x > lastTouchX ?
                                        (!horizontalReversal) : horizontalReversal) {
                                    nextCol(false);
                                } else {
                                    previousCol(false);
                                }
                                lastTouchX = x;
                            }
                        } else {
                            if (Math.abs(x - lastTouchX) > dragThreshold) {
                                if (x > lastTouchX ?
                                        (!horizontalReversal) : horizontalReversal) {
                                    nextCol(false);
                                } else {
                                    previousCol(false);
                                }
                                lastTouchX = x;
                            }
                            // Rows need verticalSensitivity times the horizontal threshold. With
                            // no reversal, dragging down calls nextRow.
                            if (Math.abs(y - lastTouchY) > (dragThreshold * verticalSensitivity)) {
                                if (y > lastTouchY ?
                                        (!verticalReversal) : verticalReversal) {
                                    nextRow(false);
                                } else {
                                    previousRow(false);
                                }
                                lastTouchY = y;
                            }
                        }
                    } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                        // Column and row steps call setImage(false), which builds no tiles; this
                        // delayed updateTiles builds them for the position where the drag stopped.
                        activePointerId = MotionEvent.INVALID_POINTER_ID;
                        fingerCount--;
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateTiles(getScale());
                            }
                        }, tileUpdateDuration);
                        BdvrLogger.debug(TAG, "[SpinView]ACTION_UP: mFingerNum = " + fingerCount);
                    }
                }
                // Run after every event. With no active pointer it looks up pointer id 0; a result
                // of -1 makes the next getTouchX/getTouchY fall back to the first pointer.
                pointerIndex = ev.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
            }
        });
        setAllowParentInterceptOnEdge(false);
    }
    /**
     * The path for a configuration switch. With skipCoverLoad false, the cover of the current
     * position is shown first, then the whole current row is loaded; with true, the row load
     * starts at once. Gestures stay disabled until applyConfiguration runs, or until a failure
     * leaves the old configuration in use.
     */
    private void preloadConfiguration(final SpinConfiguration configuration, final boolean
            skipCoverLoad) {
        // A configuration with no resource returns before loading starts, so ready stays false.
        final VRResource vrResource = configuration.getVrResource();
        if (vrResource == null) {
            return;
        }
        notifyLoadStart();
        setGestureEnable(false);
        // The cover loads from the new model while the old grid still draws; setImageBitmap only
        // swaps the base image.
        final SpinMutiModel model = (SpinMutiModel) vrResource.getResource();
        if (!skipCoverLoad) {
            // This branch runs only after setInitPosition has bounded pendingRow and pendingCol to
            // the new grid, so the cover path is a valid position.
            final int row = pendingRow;
            final int col = pendingCol;
            ImageManager.init(getContext()).enqueue(buildTilePath(model, row, col), true, new ImageManager.LoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap, String url) {
                    BdvrLogger.debug(TAG, "updatePreLoad onResourceReady" + row + " " + col);
                    setImageBitmap(bitmap);
                    notifyCoverLoaded();
                    preloadColumns(model, configuration);
                }
                @Override
                public void onFailure(String url) {
                    // A cover failure re-enables gestures and keeps the old configuration active.
                    notifyLoadFinish(-1, "load cover failed");
                    ready = true;
                    setGestureEnable(true);
                }
            });
        } else {
            preloadColumns(model, configuration);
        }
    }
    /**
     * The new configuration is applied only when every column of the current row has loaded. If
     * any column fails, the failure is reported once all callbacks have arrived, and the old
     * configuration stays in use. The counters are shared with preloadRow and are reset here.
     */
    private void preloadColumns(final SpinMutiModel model, final SpinConfiguration configuration) {
        // Reports exactly once, when the last callback of the row arrives. With 3 columns and one
        // failure, the third callback finds loaded 2 and failed 1 and reports -1; with 3 successes
        // it commits instead.
        final int colCount = model.getColCount();
        loadedCount = 0;
        failedCount = 0;
        // A position kept from a larger grid loads the new grid's last row.
        final int row = Math.min(pendingRow, model.getRowCount() - 1);
        for (int col = 0; col < model.getColCount(); col++) {
            final int colIndex = col;
            ImageManager.init(getContext()).enqueue(buildTilePath(model, row, col), true, new ImageManager.LoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap, String url) {
                    BdvrLogger.debug(TAG, "updateConfigurationPreLoad onResourceReady," + colIndex);
                    loadedCount++;
                    if (loadedCount == colCount) {
                        BdvrLogger.debug(TAG, "updateConfigurationPreLoad preLoad all success");
                        applyConfiguration(configuration);
                        // The row index passed on is the clamped one, so preloadOtherRows skips
                        // the row that has just loaded.
                        preloadOtherRows(model, row);
                    } else if (loadedCount + failedCount == colCount) {
                        notifyLoadFinish(-1, "load cover failed");
                        ready = true;
                        setGestureEnable(true);
                    }
                }
                @Override
                public void onFailure(String url) {
                    BdvrLogger.error(TAG, "preLoad onLoadFailed," + colIndex);
                    failedCount++;
                    if (loadedCount + failedCount == colCount) {
                        notifyLoadFinish(-1, "load cover failed");
                        ready = true;
                        setGestureEnable(true);
                    }
                }
            });
        }
    }
    public SpinView(Context context) {
        super(context);
        setupView();
    }
    public SpinView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        setupView();
    }
    public SpinView(Context context, AttributeSet attributeset, int defStyle) {
        super(context, attributeset, defStyle);
        setupView();
    }
    /**
     * Reads the pointer chosen at the end of the previous event. If that index does not fit this
     * event, getX throws and the first pointer's coordinate is used instead.
     */
    private float getTouchX(MotionEvent event) {
        try {
            return event.getX(pointerIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return event.getX();
        }
    }
    private float getTouchY(MotionEvent event) {
        try {
            return event.getY(pointerIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return event.getY();
        }
    }
    /**
     * Runs only after the new row has fully loaded. It stages the pending fields, builds the new
     * levels and grid, commits them and then enables interaction.
     */
    private void applyConfiguration(SpinConfiguration spinConfiguration) {
        if (spinConfiguration == null) {
            BdvrLogger.debug("BDVRLOG-VRPLAYER", "SpinConfig null error");
            return;
        }
        // The staged resource and model come from the argument, not from the fields
        // preloadConfiguration read, so both paths use the same configuration object.
        pendingConfiguration = spinConfiguration;
        pendingVrResource = pendingConfiguration.getVrResource();
        pendingModel = (SpinMutiModel) pendingVrResource.getResource();
        pendingTileUpdateDuration = spinConfiguration.getTileUpdateDuration();
        pendingMinLevel = pendingModel.getMinLevel();
        pendingEnterAnimation = pendingConfiguration.getEnterAnimationType();
        initPaints();
        buildPendingLevels();
        createPendingTileGrid();
        commitPending();
        ready = true;
        setGestureEnable(true);
        // enterAnimation is read after commitPending, so this is the new configuration's choice.
        // While an animation is running the image is left to it, and onAnimationFinish refreshes
        // the tiles.
        if (enterAnimation == EnterAnimationType.none) {
            if (!animationController.isAnimating()) {
                setImage(true);
            }
        } else {
            startEnterAnimation();
        }
        notifyLoadFinish(0, "success");
    }
    // Makes the pending configuration the active one
    private void commitPending() {
        // References are copied, not arrays. After a commit, levels and pendingLevels name the
        // same list, so the next buildPendingLevels clears and refills the active list in place.
        vrResource = pendingVrResource;
        configuration = pendingConfiguration;
        model = pendingModel;
        levels = pendingLevels;
        levelCount = pendingLevelCount;
        tiles = pendingTiles;
        tileReady = pendingTileReady;
        loadedLevels = pendingLoadedLevels;
        enterAnimation = pendingEnterAnimation;
        minLevel = pendingMinLevel;
        tileUpdateDuration = pendingTileUpdateDuration;
        // A position kept through a running animation has moved on with it. Either way it is
        // brought inside the new grid.
        if (animationController.isAnimating()) {
            pendingRow = currentRow;
            pendingCol = currentCol;
        }
        currentRow = Math.min(pendingRow, model.getRowCount() - 1);
        currentCol = Math.min(pendingCol, model.getColCount() - 1);
    }
    /**
     * The levels and the grid must exist before loadCover, because its callback chain ends in
     * setImage(true), which reads both through updateTiles.
     */
    private void initState() {
        initPaints();
        buildLevels();
        createTileGrid();
        loadCover();
    }
    /**
     * Sets pendingRow and pendingCol, which init makes current at once. Only an index at or beyond
     * the count is reset to 0. A null model gives 0,0.
     */
    private void setInitPosition(SpinConfiguration spinConfiguration) {
        int initRow = spinConfiguration.getInitRow();
        int initCol = spinConfiguration.getInitCol();
        // The bounds come from the configuration's own model, not from the active one, so during a
        // switch they are the new grid's.
        SpinMutiModel model = (SpinMutiModel) spinConfiguration.getVrResource().getResource();
        if (model == null) {
            pendingRow = 0;
            pendingCol = 0;
            return;
        }
        if (initRow >= model.getRowCount()) {
            initRow = 0;
        }
        if (initCol >= model.getColCount()) {
            initCol = 0;
        }
        pendingRow = initRow;
        pendingCol = initCol;
    }
    /**
     * Attaches the view first. The hotspot is registered on its tile only when the view could be
     * added to a parent, but it is shown whenever its position is the current one.
     */
    private void attachHotspot(final SpinHotspot hotspot) {
        if (attachHotspotView(hotspot.getView())) {
            tiles[hotspot.getAttachRow()][hotspot.getAttachCol()].addHotspot(hotspot);
        }
        if (hotspot.getAttachRow() == currentRow && hotspot.getAttachCol() == currentCol) {
            hotspot.show();
        }
    }
    /**
     * Builds one root tile per position with no children. Zoom tiles appear only when updateTiles
     * runs for a position, and loadedLevels starts at 0 everywhere.
     */
    private void createTileGrid() {
        int rows = model.getRowCount();
        int cols = model.getColCount();
        tiles = new SpinTile[rows][cols];
        tileReady = new boolean[rows][cols];
        loadedLevels = new int[rows][cols];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                TileBean tileBean = new TileBean();
                tileBean.setRow(row);
                tileBean.setCol(col);
                tileBean.setRoot(true);
                SpinTile spinTile = new SpinTile(getContext(), tileBean);
                tiles[row][col] = spinTile;
                tileReady[row][col] = false;
            }
        }
    }
    /**
     * Builds the new grid with no zoom children, so every position is tiled again on demand.
     * Hotspot lists are carried over wherever a row and column exist in both grids. A hotspot
     * placed outside the new grid is not carried to any tile, though it stays in the hotspots set.
     */
    private void createPendingTileGrid() {
        int rows = pendingModel.getRowCount();
        int cols = pendingModel.getColCount();
        // With no old grid, both old counts are 0 and nothing is carried over.
        int oldRows = tiles != null && tiles.length > 0 ? tiles.length : 0;
        int oldCols = oldRows > 0 ? tiles[0].length : 0;
        pendingTiles = new SpinTile[rows][cols];
        pendingTileReady = new boolean[rows][cols];
        pendingLoadedLevels = new int[rows][cols];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                TileBean tileBean = new TileBean();
                tileBean.setRow(row);
                tileBean.setCol(col);
                tileBean.setRoot(true);
                SpinTile spinTile = new SpinTile(getContext(), tileBean);
                if (row < oldRows && col < oldCols) {
                    spinTile.setHotspots(tiles[row][col].getHotspots());
                }
                pendingTiles[row][col] = spinTile;
                pendingTileReady[row][col] = false;
            }
        }
    }
    /**
     * 200 ms after the switch commits, every image outside the loaded row is requested from the
     * new model passed in, with no callback.
     */
    private void preloadOtherRows(final SpinMutiModel model, final int row) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int tileRow = 0; tileRow < model.getRowCount(); tileRow++) {
                    for (int tileCol = 0; tileCol < model.getColCount(); tileCol++) {
                        if (tileRow == row) {
                            continue;
                        }
                        ImageManager.init(getContext()).load(buildTilePath(model, tileRow, tileCol), null);
                    }
                }
            }
        }, 200);
    }
    /**
     * First step of init. It shows the image at the current position at once, then preloads the
     * rest of its row.
     */
    private void loadCover() {
        notifyLoadStart();
        final int row = currentRow;
        final int col = currentCol;
        ImageManager.init(getContext()).load(buildTilePath(row, col), new ImageManager.LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, String url) {
                BdvrLogger.debug(TAG, "preLoad onResourceReady" + row + " " + col);
                setImageBitmap(bitmap);
                notifyCoverLoaded();
                preloadRow(row);
            }
            @Override
            public void onFailure(String url) {
                // A cover failure reports -1 and sets ready without calling preloadRow.
                notifyLoadFinish(-1, "load cover failed");
                ready = true;
            }
        });
    }
    /**
     * Success needs every column of the row to load. Only then is the view made interactive and
     * the enter animation or the first tile build started. Any failure reports -1 once all
     * callbacks are in. With zero columns no callback arrives, so nothing is reported.
     */
    private void preloadRow(final int row) {
        final int colCount = model.getColCount();
        loadedCount = 0;
        failedCount = 0;
        for (int col = 0; col < model.getColCount(); col++) {
            final int colIndex = col;
            ImageManager.init(getContext()).load(buildTilePath(row, col), new ImageManager.LoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap, String url) {
                    BdvrLogger.debug(TAG, "preLoad onResourceReady" + colIndex);
                    loadedCount++;
                    if (loadedCount == colCount) {
                        ready = true;
                        setGestureEnable(true);
                        // The enter animation replaces setImage(true) here; the tiles come later
                        // from onAnimationFinish or onAnimationCancel.
                        if (enterAnimation != EnterAnimationType.none) {
                            startEnterAnimation();
                        } else {
                            setImage(true);
                        }
                        notifyLoadFinish(0, "success");
                        preloadOtherRowsOfCurrent(row);
                    } else if (loadedCount + failedCount == colCount) {
                        notifyLoadFinish(-1, "load cover failed");
                        ready = true;
                    }
                }
                @Override
                public void onFailure(String url) {
                    BdvrLogger.error(TAG, "preLoad onLoadFailed," + colIndex);
                    failedCount++;
                    if (loadedCount + failedCount == colCount) {
                        notifyLoadFinish(-1, "load cover failed");
                        ready = true;
                    }
                }
            });
        }
    }
    /**
     * Unlike preloadOtherRows, this reads the model field when it runs 200 ms later, not when it
     * is posted.
     */
    private void preloadOtherRowsOfCurrent(final int row) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int tileRow = 0; tileRow < model.getRowCount(); tileRow++) {
                    for (int tileCol = 0; tileCol < model.getColCount(); tileCol++) {
                        if (tileRow == row) {
                            continue;
                        }
                        ImageManager.init(getContext()).load(buildTilePath(tileRow, tileCol), null);
                    }
                }
            }
        }, 200);
    }
    /**
     * Decodes the image for the current position off the main thread, then shows it on the main
     * thread. With initTile true it also builds tiles; drag steps pass false and leave that to the
     * delayed update after the finger lifts.
     */
    private void setImage(final boolean initTile) {
        BdvrLogger.debug(TAG, "setImage initTile " + initTile);
        BdvrLogger.debug(TAG, "setImage currentRow " + currentRow + " currentCol " + currentCol);
        // Captured so the posted result can be checked against the position at the time it
        // arrives.
        final int row = currentRow;
        final int col = currentCol;
        ThreadUtils.executeUnbounded(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageManager.init(getContext()).loadSync(buildTilePath(row, col));
                post(new Runnable() {
                    @Override
                    public void run() {
                        BdvrLogger.debug(TAG, "setImageBitmap: ");
                        // A step that finishes after the position moved on is not shown.
                        if (row == currentRow && col == currentCol) {
                            setImageBitmap(bitmap);
                        }
                        // The tile build still runs when the image was dropped; it uses the
                        // current position fields, not the captured ones.
                        if (initTile) {
                            updateTiles(getCurrentScale());
                            updateTileOffset(row, col);
                        }
                    }
                });
            }
        });
    }
    /**
     * Synchronized, since it is reached from the matrix listener, posted runnables and animation
     * callbacks. On the first call for a position it creates and loads the zoom children for the
     * chosen level. On later calls it only raises their level when a higher one is selected.
     */
    private synchronized void updateTiles(final float currentScale) {
        if (!ready) {
            return;
        }
        RectF visibleTileRect = visibleRect;
        LevelBean level = selectLevel(visibleTileRect);
        BdvrLogger.debug(TAG, "initTiles " + " currentSCale = " + currentScale);
        // True only for a higher level. On the first call for a position, loadedLevels is 0, so
        // any index above 0 counts.
        boolean isTileLevelChanged = loadedLevels[currentRow][currentCol] < level.getLevel
                ();
        if (isTileLevelChanged) {
            loadedLevels[currentRow][currentCol] = level.getLevel();
        }
        float minScale = originalScale;
        // scale is never below minScale, so the second test below always holds and tileReady alone
        // decides.
        float scale = currentScale < minScale ? minScale : currentScale;
        if (!tileReady[currentRow][currentCol] && scale >= minScale) {
            BdvrLogger.debug(TAG, "initTiles first");
            int rows = level.getRows();
            int cols = level.getCols();
            // Width and height left over after whole tiles. With a 4000×3000 level and 512-pixel
            // tiles, 4000 % 512 = 416 and 3000 % 512 = 440, so the last column is 416 wide and the
            // last row 440 high; a remainder of 0 keeps full-size edge tiles.
            int hSpacing = level.getWidth() % model.getTileSize();
            int vSpacing = level.getHeight() % model.getTileSize();
            // Screen pixels per level pixel. A visible width of 1080 on a 4000-wide level gives
            // 0.27, so a full tile spans 138.24 screen pixels and the 416-pixel edge tile spans
            // 112.32.
            float scaleX = visibleTileRect.width() / level.getWidth();
            float scaleY = visibleTileRect.height() / level.getHeight();
            tiles[currentRow][currentCol].setListener(this);
            for (int j = 0; j < cols; j++) {
                for (int k = 0; k < rows; k++) {
                    // showRect is the tile's place on screen, offset by padding and the visible
                    // rect; tileRect is its place in level pixels.
                    float left = getPaddingLeft() + visibleTileRect.left + (model.getTileSize() * scaleX * j);
                    float tileLeft = model.getTileSize() * j;
                    float tileTop = model.getTileSize() * k;
                    float top = getPaddingTop() + visibleTileRect.top + (model.getTileSize() * scaleY * k);
                    float right = left + (model.getTileSize() * scaleX);
                    float tileRight = tileLeft + model.getTileSize();
                    float bottom = top + (model.getTileSize() * scaleY);
                    float tileBottom = tileTop + model.getTileSize();
                    if (hSpacing != 0 && j == cols - 1) {
                        right = left + (hSpacing * scaleX);
                        tileRight = tileLeft + hSpacing;
                    }
                    if (vSpacing != 0 && k == rows - 1) {
                        bottom = top + (vSpacing * scaleY);
                        tileBottom = tileTop + vSpacing;
                    }
                    RectF showRect = new RectF(left, top, right, bottom);
                    RectF tileRect = new RectF(tileLeft, tileTop, tileRight, tileBottom);
                    TileBean tileBean = new TileBean();
                    tileBean.setLevel(level.getLevel());
                    tileBean.setTileX(j);
                    tileBean.setTileY(k);
                    tileBean.setShowRect(showRect);
                    tileBean.setImageHeight(currentCol);
                    tileBean.setImageWidth(currentRow);
                    tileBean.setTilePath(model.getTilePath());
                    tileBean.setTileSize(model.getTileSize());
                    tileBean.setLevelBean(level);
                    tileBean.setTileRect(tileRect);
                    tileBean.setExtension(model.getExtension());
                    SpinTile spinTile = new SpinTile(getContext(), tileBean);
                    tiles[currentRow][currentCol].addChild(spinTile);
                }
            }
            // The children are loaded only after all of them have been added, and the flag is set
            // afterwards, so a repeat call does not add a second set.
            for (SpinTile tile : tiles[currentRow][currentCol].getChildren()) {
                tile.load();
            }
            tileReady[currentRow][currentCol] = true;
        }
        if (isTileLevelChanged) {
            setTileLevel(level);
        }
    }
    /**
     * Builds a matrix that maps the corners of the old visible rect onto the new one. For
     * axis-aligned rects this is a scale plus a translation, and it moves the already placed tiles
     * without rebuilding them.
     */
    private void applyRectTransform(RectF rectF) {
        Matrix matrix = new Matrix();
        float[] src = new float[8];
        src[0] = visibleRect.left;
        src[1] = visibleRect.top;
        src[2] = visibleRect.right;
        src[3] = visibleRect.top;
        src[4] = visibleRect.right;
        src[5] = visibleRect.bottom;
        src[6] = visibleRect.left;
        src[7] = visibleRect.bottom;
        float[] dst = new float[8];
        dst[0] = rectF.left;
        dst[1] = rectF.top;
        dst[2] = rectF.right;
        dst[3] = rectF.top;
        dst[4] = rectF.right;
        dst[5] = rectF.bottom;
        dst[6] = rectF.left;
        dst[7] = rectF.bottom;
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        applyMatrix(matrix);
    }
    /**
     * Moves the children of every position, not only the current one, so a position returned to
     * later lines up with the current display. It also refreshes every position's hotspots from
     * the view bounds, drawable size and display matrix.
     */
    private void applyMatrix(Matrix applyMat) {
        for (SpinTile tile : tiles[currentRow][currentCol].getChildren()) {
            tile.transform(applyMat);
        }
        RectF viewRect = new RectF(getLeft(), getTop(), getRight(), getBottom());
        Matrix imageMatrix = new Matrix();
        getDisplayMatrix(imageMatrix);
        for (int row = 0; row < model.getRowCount(); row++) {
            for (int col = 0; col < model.getColCount(); col++) {
                tiles[row][col].updateHotspots(viewRect, getDrawable().getIntrinsicWidth(),
                        getDrawable().getIntrinsicHeight(), imageMatrix);
                if (row == currentRow && col == currentCol) {
                    continue;
                }
                for (SpinTile tile : tiles[row][col].getChildren()) {
                    tile.transform(applyMat);
                }
            }
        }
    }
    /**
     * Passes the current position to every zoom tile of every position through scheduleLoadTree.
     */
    final void updateTileOffset(int row, int col) {
        for (int r = 0; r < model.getRowCount(); r++) {
            for (int c = 0; c < model.getColCount(); c++) {
                for (SpinTile tile : tiles[r][c].getChildren()) {
                    tile.scheduleLoadTree(row, col);
                }
            }
        }
    }
    /**
     * Only the current position's children take the new level; other positions keep theirs until
     * they become current and update again.
     */
    private void setTileLevel(LevelBean levelBean) {
        for (SpinTile tile : tiles[currentRow][currentCol].getChildren()) {
            tile.updateLevel(levelBean);
        }
    }
    private void startEnterAnimation() {
        animationController.startEnter(enterAnimation);
    }
    /**
     * Fills the ${row} and ${col} placeholders of the active model's cover pattern with
     * ZoomUtils.formatTwoDigits of each index, then prefixes the tile path and a slash.
     */
    private String buildTilePath(int row, int col) {
        String prefixPath = model.getTilePath();
        String subPath = model.getCoverImage();
        String suffixPath = subPath.replace("${row}", ZoomUtils.formatTwoDigits(row)).replace
                ("${col}", ZoomUtils.formatTwoDigits(col));
        BdvrLogger.debug(TAG, suffixPath);
        return prefixPath + "/" + suffixPath;
    }
    /**
     * Same build from a given model; the switch path uses it because the new model is not yet in
     * the model field.
     */
    private String buildTilePath(SpinMutiModel spinModel, int row, int col) {
        String prefixPath = spinModel.getTilePath();
        String subPath = spinModel.getCoverImage();
        String suffixPath = subPath.replace("${row}", ZoomUtils.formatTwoDigits(row)).replace
                ("${col}", ZoomUtils.formatTwoDigits(col));
        BdvrLogger.debug(TAG, suffixPath);
        return prefixPath + "/" + suffixPath;
    }
    /**
     * Ignored until the first load has finished. ready is cleared for the whole switch. The old
     * grid, and the current position in it, stay in use until the new grid is committed; the
     * switch loads pendingRow and pendingCol. If an animation is running, the current position is
     * kept and the cover is not reloaded.
     */
    private void switchConfiguration(final SpinConfiguration spinConfiguration) {
        if (spinConfiguration == null) {
            return;
        }
        if (!ready) {
            BdvrLogger.debug(TAG, "before init not Ready!!!");
            return;
        }
        ready = false;
        boolean skipCoverLoad = true;
        // Starting from the current position keeps it through a running animation; otherwise
        // setInitPosition replaces it with the new configuration's start.
        pendingRow = currentRow;
        pendingCol = currentCol;
        if (!animationController.isAnimating()) {
            setInitPosition(spinConfiguration);
            skipCoverLoad = false;
        }
        preloadConfiguration(spinConfiguration, skipCoverLoad);
    }
    /**
     * The cover callback goes to the main thread whatever thread the loader calls back on.
     */
    private void notifyCoverLoaded() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.onLoadCoverFinish();
                }
            }
        });
    }
    /**
     * Same pyramid as buildLevels, built into the pending list from the pending model.
     */
    private void buildPendingLevels() {
        if (pendingLevels == null) {
            pendingLevels = new ArrayList<>();
        }
        pendingLevels.clear();
        // levelCount = ceil(log2(max(width, height)) + 1); for 4000×3000 that is ceil(11.97 + 1) =
        // 13 levels.
        pendingLevelCount = (int) Math.ceil(Math.log(Math.max(pendingModel.getWidth(),
                pendingModel
                        .getHeight())) / Math.log(levelFactor) + 1);
        for (int i = 0; i < pendingLevelCount; i++) {
            pendingLevels.add(createLevel(i + 1, pendingModel.getWidth(), pendingModel.getHeight
                    (), pendingModel.getTileSize(), pendingLevelCount));
        }
    }
    /**
     * Returns the smallest level, from index minLevel upwards, that covers the visible rect in
     * both axes, or the largest level when none does. With 13 levels for 4000×3000 and a 1080×810
     * rect, index 10 (1000 wide) is too small, so index 11 (2000×1500) is chosen.
     */
    private LevelBean selectLevel(RectF visibleRect) {
        LevelBean level = null;
        float measuredWidth = visibleRect.width();
        float measuredHeight = visibleRect.height();
        int minTargetLevel = minLevel;
        int maxTargetLevel = Math.min(maxLevel, levelCount - 1);
        for (int i = minTargetLevel; i <= maxTargetLevel; i++) {
            if (levels.get(i).getHeight() >= measuredHeight && levels.get(i).getWidth() >=
                    measuredWidth) {
                level = levels.get(i);
                break;
            }
        }
        if (level == null) {
            // A visible rect larger than every level gets the full-size one.
            level = levels.get(levels.size() - 1);
        }
        return level;
    }
    /**
     * Entry i of levels holds level index i, so levels.get(levelCount - 1) is full size.
     */
    private void buildLevels() {
        if (levels == null) {
            levels = new ArrayList<>();
        }
        levels.clear();
        levelCount = (int) Math.ceil(Math.log(Math.max(model.getWidth(), model.getHeight()))
                / Math.log
                (levelFactor) + 1);
        for (int i = 0; i < levelCount; i++) {
            levels.add(createLevel(i + 1, model.getWidth(), model.getHeight(), model.getTileSize
                    (), levelCount));
        }
    }
    /**
     * Divides each side by levelFactor for every step below the top and rounds up. With 13 levels,
     * level 13 of 4000×3000 stays 4000×3000 (8 by 6 tiles of 512), level 12 is 2000×1500 (4 by 3)
     * and level 1 is 1×1.
     */
    private LevelBean
    createLevel(int level, int width, int height, int tileSize, int levelCount) {
        int levelWidth = (int) Math.ceil(width / Math.pow(levelFactor, levelCount - level));
        int levelHeight = (int) Math.ceil(height / Math.pow(levelFactor, levelCount - level));
        int columns = (int) Math.ceil((double) levelWidth / tileSize);
        int rows = (int) Math.ceil((double) levelHeight / tileSize);
        // The columns come from the width and the rows from the height.
        return new LevelBean(levelWidth, levelHeight, rows, columns, level - 1);
    }
    /**
     * The bitmap paint is built once and reused across switches. The outline paint exists only
     * under BDVRConfig.isDebug(); otherwise null is passed to tile.draw.
     */
    private void initPaints() {
        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setDither(true);
        }
        if (BDVRConfig.isDebug()) {
            if (debugPaint == null) {
                debugPaint = new Paint();
                debugPaint.setColor(0xffff00ff);
                debugPaint.setStyle(Paint.Style.STROKE);
                debugPaint.setStrokeWidth(DensityUtils.dp(1f));
            }
        }
    }
    /**
     * Adds the view to the parent group, wrap-content sized, moved 1000 px off the top-left and
     * GONE until the hotspot is positioned and shown. Returns false when the parent is not a
     * ViewGroup.
     */
    private boolean attachHotspotView(View view) {
        if (this.getViewRoot() != null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup
                    .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setTranslationX(-1000);
            view.setTranslationY(-1000);
            this.getViewRoot().addView(view, layoutParams);
            view.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }
    private ViewGroup getViewRoot() {
        ViewParent viewParent = this.getParent();
        if (viewParent != null && viewParent instanceof ViewGroup) {
            return (ViewGroup) viewParent;
        } else {
            return null;
        }
    }
    /**
     * The position is read when the runnable runs, not when it is posted, so quick steps may
     * report the newer position.
     */
    private void notifyPositionChanged() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (positionListener != null) {
                    positionListener.onPositionChange(currentRow, currentCol);
                }
            }
        });
    }
    /**
     * The scale is captured when posted, unlike the position above.
     */
    private void notifyScaleChanged(final float currentScale) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (scaleChangeListener != null) {
                    scaleChangeListener.onChange(currentScale);
                }
            }
        });
    }
    private void notifyLoadStart() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.onLoadStart();
                }
            }
        });
    }
    /**
     * errno 0 means success, -1 a failed cover or row load, and -2 a missing privilege in init.
     */
    private void notifyLoadFinish(final int errno, final String errorMsg) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.onLoadFinish(errno, errorMsg);
                }
            }
        });
    }
    private void notifyTileFailed(final String errorMessage) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.onLoadTileFailed(errorMessage);
                }
            }
        });
    }
    private void notifyRoundStart() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (roundListener != null) {
                    roundListener.onRoundStart();
                }
            }
        });
    }
    private void notifyRoundFinish() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (roundListener != null) {
                    roundListener.onRoundFinish();
                }
            }
        });
    }
    protected SpinMutiModel getModel() {
        return model;
    }

    /**
     * Replaces the active state in place and starts the cover load. ready and gestures stay off
     * until the row preload reports.
     */
    public void init(SpinConfiguration spinConfiguration) {
        if (spinConfiguration == null) {
            BdvrLogger.debug("BDVRLOG-VRPLAYER", "SpinConfig null error");
            return;
        }
        // A missing privilege is reported through onLoadFinish with -2, before any state changes.
        if (!AuthManager.getInstance().hasPrivilege("3001")) {
            BdvrLogger.error(TAG, "no privilege!");
            notifyLoadFinish(-2, "no privilege");
            return;
        }
        ready = false;
        setGestureEnable(false);
        this.configuration = spinConfiguration;
        vrResource = spinConfiguration.getVrResource();
        hotspots.clear();
        // Unlike a switch, init makes the bounded start position current at once.
        setInitPosition(this.configuration);
        currentRow = pendingRow;
        currentCol = pendingCol;
        this.model = (SpinMutiModel) vrResource.getResource();
        tileUpdateDuration = spinConfiguration.getTileUpdateDuration();
        minLevel = model.getMinLevel();
        enterAnimation = this.configuration.getEnterAnimationType();
        // Any model with more than one row enables vertical stepping.
        if (model.getRowCount() > 1) {
            spinMode = SpinMode.spin720;
        }
        initState();
    }

    /**
     * Load a new resource decodec by anthor configuration
     *
     * @param spinConfiguration SpinConfiguration
     */

    public void updateConfiguration(SpinConfiguration spinConfiguration) {
        // A missing privilege returns without any load callback.
        if (!AuthManager.getInstance().hasPrivilege("3301")) {
            BdvrLogger.error(TAG, "no privilege!");
            return;
        }
        switchConfiguration(spinConfiguration);
    }
    public boolean getHorizontalReversal() {
        return horizontalReversal;
    }
    public void setHorizontalReversal(boolean horizontalReversal) {
        this.horizontalReversal = horizontalReversal;
    }
    public boolean getVerticalReversal() {
        return verticalReversal;
    }
    public void setVerticalReversal(boolean verticalReversal) {
        this.verticalReversal = verticalReversal;
    }
    public void spinRound(boolean reverse, int intervalTime) {
        if (!AuthManager.getInstance().hasPrivilege("3402")) {
            BdvrLogger.error(TAG, "no privilege!");
            return;
        }
        if (!ready) {
            return;
        }
        // The round callbacks are passed on through notifyRoundStart and notifyRoundFinish, so the
        // listener set by setOnSpinRoundListener runs on the main thread.
        animationController.spinRounds(reverse, intervalTime, new OnSpinRoundListener() {
            @Override
            public void onRoundStart() {
                notifyRoundStart();
            }
            @Override
            public void onRoundFinish() {
                notifyRoundFinish();
            }
        });
    }
    /**
     * Move to the nearly tile of given row and col.
     *
     * @param row The absolute row number of the Spin model.
     * @param col The absolute column number of the Spin model.
     */

    public void spinTo(int row, int col) {
        if (!ready) {
            return;
        }
        // Each index is bounded with ZoomUtils.clamp against the last index. Tiles are built for
        // the new position, and the position listener is not called.
        int rowInLimit = ZoomUtils.clamp(row, model.getRowCount() - 1);
        int colInLimit = ZoomUtils.clamp(col, model.getColCount() - 1);
        currentCol = colInLimit;
        currentRow = rowInLimit;
        setImage(true);
    }
    /**
     * Move to the nearly tile of given row and col offset.
     *
     * @param row The row number offset from current row.
     * @param col The column number offset from current column.
     */

    public void spinBy(int row, int col) {
        if (!ready) {
            return;
        }
        // Columns wrap. With 36 columns, current column 2 and col -5, Java's remainder keeps the
        // sign (-5), and (2 - 5 + 36) % 36 = 33. Adding the count keeps the sum non-negative,
        // because the remainder is smaller than the count.
        int rowOffset = row % model.getRowCount();
        int colOffset = col % model.getColCount();
        // Columns wrap and rows stop at the ends, as a drag steps them.
        currentCol = (currentCol + colOffset + model.getColCount()) % model.getColCount();
        currentRow = ZoomUtils.clamp(currentRow + rowOffset, model.getRowCount() - 1);
        setImage(true);
    }
    /**
     * Set the current scale of the Spin view;
     *
     * @param scale set the targetScale
     */

    public void zoom(float scale) {
        if (!ready) {
            return;
        }
        super.setScale(scale, false);
    }
    @Override
    public float getMinimumScale() {
        return super.getMinimumScale();
    }
    @Override
    public void setMinimumScale(float minimumScale) {
        super.setMinimumScale(minimumScale);
    }
    @Override
    public float getMaximumScale() {
        return super.getMaximumScale();
    }
    @Override
    public void setMaximumScale(float maximumScale) {
        super.setMaximumScale(maximumScale);
    }
    /**
     * Display the hotspot view according to Column and Row.
     *
     * @param spinHotspot The  SpinHotspot to show
     */

    public void addHotspot(final SpinHotspot spinHotspot) {
        if (!AuthManager.getInstance().hasPrivilege("3201")) {
            BdvrLogger.error(TAG, "no privilege!");
            return;
        }
        if (!ready) {
            return;
        }
        if (spinHotspot == null) {
            return;
        }
        // An index outside the grid, low or high, becomes 0 rather than the nearest edge.
        if (spinHotspot.getAttachRow() > model.getRowCount() - 1 || spinHotspot.getAttachRow() <
                0) {
            spinHotspot.setAttachRow(0);
        }
        if (spinHotspot.getAttachCol() > model.getColCount() - 1 || spinHotspot.getAttachCol()
                < 0) {
            spinHotspot.setAttachCol(0);
        }
        hotspots.add(spinHotspot);
        // Runs on the view's message queue, so the geometry and display matrix are read then
        // rather than at call time.
        post(new Runnable() {
            @Override
            public void run() {
                spinHotspot.setOffsetX(getLeft());
                spinHotspot.setOffsetY(getTop());
                spinHotspot.setVisibleRect(new RectF(getLeft(), getTop(), getRight(),
                        getBottom()));
                Matrix tempMatrix = new Matrix();
                getDisplayMatrix(tempMatrix);
                spinHotspot.setDisplayMat(tempMatrix);
                if (getDrawable() != null) {
                    spinHotspot.setDrawableH(getDrawable().getIntrinsicHeight());
                    spinHotspot.setDrawableW(getDrawable().getIntrinsicWidth());
                }
                attachHotspot(spinHotspot);
            }
        });
    }
    public void removeHotspot(SpinHotspot spinHotspot) {
        if (!AuthManager.getInstance().hasPrivilege("3201")) {
            BdvrLogger.error(TAG, "no privilege!");
            return;
        }
        if (spinHotspot == null) {
            return;
        }
        if (!hotspots.contains(spinHotspot)) {
            return;
        }
        spinHotspot.release();
        if (getViewRoot() != null) {
            getViewRoot().removeView(spinHotspot.getView());
        }
        // The tile entry is removed only when the stored indices fall inside the current grid.
        if (tiles != null && tiles[0].length > spinHotspot.getAttachCol() && tiles.length >
                spinHotspot.getAttachRow()) {
            tiles[spinHotspot.getAttachRow()][spinHotspot.getAttachCol()].removeHotspot
                    (spinHotspot);
        }
        hotspots.remove(spinHotspot);
    }
    /**
     * Remove all hotspot views.
     */

    public void removeAllHotspots() {
        if (!AuthManager.getInstance().hasPrivilege("3201")) {
            BdvrLogger.error(TAG, "no privilege!");
            return;
        }
        // Views and tile entries are removed inside the loop and the set is cleared only
        // afterwards, so the iteration is not disturbed.
        for (SpinHotspot spinHotspot : hotspots) {
            if (spinHotspot == null) {
                continue;
            }
            spinHotspot.release();
            if (getViewRoot() != null) {
                getViewRoot().removeView(spinHotspot.getView());
            }
            if (tiles != null && tiles[0].length > spinHotspot.getAttachCol() && tiles.length >
                    spinHotspot.getAttachRow()) {
                tiles[spinHotspot.getAttachRow()][spinHotspot.getAttachCol()].removeHotspot
                        (spinHotspot);
            }
        }
        hotspots.clear();
    }
    /**
     * Move the given relative point of the display rect to the center of the image.
     *
     * @param x The relative horizontal position, from 0 to 1.
     * @param y The relative vertical position, from 0 to 1.
     */

    public void panTo(float x, float y) {
        if (!ready) {
            return;
        }
        // The display rect is captured at call time, before the work is posted.
        final RectF rect = getDisplayRect();
        if (x < 0 || x > 1 || y < 0 || y > 1) {
            BdvrLogger.debug(TAG, "panTo x, y wrong");
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                BdvrLogger.debug(TAG, "panTo = " + rect.centerX() + " " + rect.centerY());
                // The drawable's bounds mapped by the base matrix alone; their center is the
                // target point.
                RectF copyOrigin = new RectF(0, 0, getDrawable().getIntrinsicWidth(),
                        getDrawable().getIntrinsicHeight());
                Matrix tempM = new Matrix();
                getBaseMatrix(tempM);
                tempM.mapRect(copyOrigin);
                Matrix t = new Matrix();
                float[] inMat = new float[2];
                float[] outMat = new float[2];
                inMat[0] = rect.left + rect.width() * x;
                inMat[1] = rect.top + rect.height() * y;
                outMat[0] = copyOrigin.centerX();
                outMat[1] = copyOrigin.centerY();
                // One point pair gives a pure translation. With a display rect of (100, 50)–(2260,
                // 1670), x 0.25 and y 0.5 give the point (640, 860); if the target center is (540,
                // 405), the shift is (-100, -455). Post-concatenating it to the supplementary
                // matrix lands that point on the center.
                t.setPolyToPoly(inMat, 0, outMat, 0, 1);
                Matrix copyRawMatrix = new Matrix();
                getSuppMatrix(copyRawMatrix);
                copyRawMatrix.postConcat(t);
                setSuppMatrix(copyRawMatrix);
                postInvalidate();
            }
        });
    }
    /**
     * Move to the center of the Spin view.
     */

    public void panToCenter() {
        if (!ready) {
            return;
        }
        final RectF rect = getDisplayRect();
        post(new Runnable() {
            @Override
            public void run() {
                BdvrLogger.debug(TAG, "panTo = " + rect.centerX() + " " + rect.centerY());
                RectF copyOrigin = new RectF(0, 0, getDrawable().getIntrinsicWidth(),
                        getDrawable().getIntrinsicHeight());
                Matrix tempM = new Matrix();
                getBaseMatrix(tempM);
                tempM.mapRect(copyOrigin);
                Matrix t = new Matrix();
                float[] inMat = new float[2];
                float[] outMat = new float[2];
                // The display rect's own center is used, so the zoomed image is centered on the
                // target point.
                inMat[0] = rect.centerX();
                inMat[1] = rect.centerY();
                outMat[0] = copyOrigin.centerX();
                outMat[1] = copyOrigin.centerY();
                t.setPolyToPoly(inMat, 0, outMat, 0, 1);
                Matrix copyRawMatrix = new Matrix();
                getSuppMatrix(copyRawMatrix);
                copyRawMatrix.postConcat(t);
                setSuppMatrix(copyRawMatrix);
                postInvalidate();
            }
        });
    }
    /**
     * Control whether allow user to do spin action.
     *
     * @param enable set spin action enable
     */

    public void enableSpin(boolean enable) {
        setSpinEnabled(enable);
    }
    /**
     * whether allow user to do spin action.
     *
     */

    @Override
    public boolean isSpinEnabled() {
        return super.isSpinEnabled();
    }
    /**
     * Control whether allow user to do pan action.
     *
     * @param enable set pan action enable
     */

    public void enablePan(boolean enable) {
        setPanEnabled(enable);
    }
    /**
     * whether allow user to do pan action.
     *
     */

    @Override
    public boolean isPanEnabled() {
        return super.isPanEnabled();
    }
    /**
     * whether allow user to do zoom action.
     *
     */

    @Override
    public boolean isGestureZoomEnabled() {
        return super.isGestureZoomEnabled();
    }
    /**
     * Control whether allow user to do zoom action
     *
     * @param enable set zoom action enable
     *
     */

    public void enableGestureZoom(boolean enable) {
        setGestureZoomEnabled(enable);
    }
    /**
     * Begin the given animation immediately.
     *
     * @param animator The caller-defined  Animator.
     */

    public void startAnimation(Animator animator) {
        if (!AuthManager.getInstance().hasPrivilege("3401")) {
            BdvrLogger.error(TAG, "no privilege!");
            return;
        }
        if (!ready) {
            return;
        }
        animationController.startAnimation(animator);
    }
    /**
     * Cancel the given  Animator
     *
     * @param animator The  Animator to be canceled
     */

    public void stopAnimation(Animator animator) {
        // Unlike startAnimation, this checks neither privilege nor ready.
        animationController.cancelAnimator(animator);
    }
    /**
     * Reset the spinview.
     */

    public void reset() {
        // Listeners are told scale 1, whatever originalScale holds.
        resetMatrix();
        notifyScaleChanged(1);
    }
    @Override
    public void onReady(SpinTile spinTile) {
        BdvrLogger.debug(TAG, "SpinVIEW onReady!");
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        BdvrLogger.debug(TAG, "super onDraw!");
        // The tiles are drawn into a separate layer, so SRC mode replaces the base image pixels
        // under each tile within that layer; every exit must restore it.
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        // Before the first grid exists, or while a load is running, only the base image is drawn
        // and hotspots are left alone.
        if (!ready || tiles == null || tiles.length == 0 || tiles[currentRow][currentCol] ==
                null) {
            canvas.restore();
            return;
        }
        if (bitmapPaint != null) {
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            for (SpinTile tile : tiles[currentRow][currentCol].getChildren()) {
                tile.draw(canvas, bitmapPaint, debugPaint);
            }
            bitmapPaint.setXfermode(null);
        }
        canvas.restore();
        // Hotspots are laid out after the layer is restored. Those of every other position are
        // hidden on each draw, so only the current position's stay visible.
        tiles[currentRow][currentCol].layOutHotspots();
        for (int row = 0; row < model.getRowCount(); row++) {
            for (int col = 0; col < model.getColCount(); col++) {
                if (row == currentRow && col == currentCol) {
                    continue;
                }
                tiles[row][col].hideHotspots();
            }
        }
    }
    /**
     * Column steps wrap: from 0, previousCol goes to the last column, and nextCol goes from the
     * last back to 0. Both show the image without building tiles and report the new position.
     */
    protected void previousCol(boolean horizontalReversal) {
        if (--currentCol < 0) {
            currentCol = model.getColCount() - 1;
        }
        BdvrLogger.debug(TAG, "pre mCurrentCol = " + currentCol);
        setImage(false);
        notifyPositionChanged();
    }
    protected void nextCol(boolean horizontalReversal) {
        if (++currentCol >= model.getColCount()) {
            currentCol = 0;
        }
        BdvrLogger.debug(TAG, "next mCurrentCol = " + currentCol);
        setImage(false);
        notifyPositionChanged();
    }
    /**
     * Row steps stop at the first and last rows instead of wrapping.
     */
    protected void previousRow(boolean verticalReversal) {
        if (--currentRow < 0) {
            currentRow = 0;
        }
        setImage(false);
        notifyPositionChanged();
    }
    protected void nextRow(boolean verticalReversal) {
        if (++currentRow >= model.getRowCount()) {
            currentRow = model.getRowCount() - 1;
        }
        setImage(false);
        notifyPositionChanged();
    }
    public void setOnScaleChangeListener(OnScaleChange scaleChangeListener) {
        this.scaleChangeListener = scaleChangeListener;
    }
    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }
    public void setOnSpinRoundListener(OnSpinRoundListener roundListener) {
        this.roundListener = roundListener;
    }
    public int getCurrentCol() {
        return currentCol;
    }
    /**
     * Shows the image for the given index without bounds checks, tile builds or a position
     * callback; setCurrentCol below works the same way.
     */
    public void setCurrentRow(int row) {
        this.currentRow = row;
        setImage(false);
    }
    public int getCurrentRow() {
        return currentRow;
    }
    public void setCurrentCol(int col) {
        this.currentCol = col;
        setImage(false);
    }
    /**
     * set the current Spinview scale.
     *
     * @param scale set the targetScale
     */

    public void setCurrentScale(float scale) {
        setScale(scale, false);
    }
    public float getCurrentScale() {
        return super.getScale();
    }
    public void clear() {
    }
    @Override
    public void onLoadFailed(SpinTile spinTile, String errorMsg) {
        BdvrLogger.debug(TAG, "SpinVIEW " + errorMsg);
        notifyTileFailed(errorMsg);
    }
    @Override
    public void onAnimationFinish() {
        BdvrLogger.debug(TAG, "onAnimationFinish");
        updateTiles(getScale());
    }
    @Override
    public void onAnimationCancel() {
        BdvrLogger.debug(TAG, "onAnimationCancel");
        updateTiles(getScale());
    }
    public void setSpinTouchListener(OnSpinTouchListener listener) {
        touchListener = listener;
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDestroy();
    }
    /**
     * Emptying visibleRect makes the next matrix change count as new. Clearing the handler's queue
     * drops pending posts such as the delayed tile update and the background preload requests.
     */
    public void onDestroy() {
        visibleRect = new RectF();
        if (animationController != null) {
            animationController.cancelAll();
        }
        Handler handler = getHandler();
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * spin360 reads only horizontal drags; spin720, chosen by init for more than one row, also
     * reads vertical ones.
     */
    enum SpinMode {
        spin360,
        spin720
    }
    /**
     * Read after the row preload succeeds or a switch commits: none shows the image directly, and
     * any other value is handed to SpinAnimationScheduler.startEnter.
     */
    public enum EnterAnimationType {
        /**
         * No animation, directly display
         */
        none,
        /**
         * Spin animation with scaling
         */
        spinWithScale,
        /**
         * Spin animation only
         */
        spinOnly
    }
    public interface OnScaleChange {
        void onChange(float currentScale);
    }
    private interface OnPositionChange {
        void onPositionChange(int row, int col);
    }
    /**
     * Every method is called through runOnMainThread. onLoadFinish receives the errno codes listed
     * at notifyLoadFinish.
     */
    public interface OnLoadListener {
        /**
         * A callback when loading starts
         */
        void onLoadStart();
        /**
         * A callback after preload cover
         */
        void onLoadCoverFinish();
        /**
         * A callback after loading finishes
         */
        void onLoadFinish(int errno, String errorMsg);
        /**
         * A callback after load tile failed
         */
        void onLoadTileFailed(String errorMsg);
    }
    public interface OnSpinRoundListener {
        /**
         * A callback before spin round by {@link SpinView#spinRound(boolean, int)}
         */
        void onRoundStart();
        /**
         * A callback after spin round finish
         */
        void onRoundFinish();
    }
    /**
     * Called directly from the touch listener for every event, before this view acts on it.
     */
    public interface OnSpinTouchListener {
        void onTouch(View view, MotionEvent motionEvent);
    }
    static {
        // The value is converted to pixels once, when the class loads.
        dragThreshold = DensityUtils.dp(15f);
    }
}
