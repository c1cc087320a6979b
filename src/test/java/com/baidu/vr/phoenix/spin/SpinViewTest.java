/*
 * Drives SpinView inside a real Robolectric activity, in a 400x200 frame, over a 2x4 grid of
 * 200x100 covers. Each cover has its own colour, so the pixel shown at (0, 0) tells which frame is
 * on screen. Public entry points are refused, so start replays the body of init through reflection
 * on private fields and methods. until then pumps the main looper one 16 ms frame at a time while
 * loads finish. For ordered loading, holdRequests swaps ImageManager's queue for one that only
 * collects requests, answer resolves them oldest first, and tearDown restores the original queue.
 */
package com.baidu.vr.phoenix.spin;

import static com.baidu.vr.phoenix.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.vr.phoenix.SpinConfiguration;
import com.baidu.vr.phoenix.TestSupport;
import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.image.request.ImageRequest;
import com.baidu.vr.phoenix.image.request.RequestQueue;
import com.baidu.vr.phoenix.spin.SpinView.EnterAnimationType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpinViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Load listener events in order: start, cover, and errno plus message on finish.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Counted by onLoadTileFailed; the zoom test expects none.
     */
    private int tileFailures;
    private Activity activity;
    private FrameLayout parent;
    private SpinView view;
    private File dir;
    /**
     * Grid size, read by config each time it builds a configuration, so tests change these fields
     * before calling it; the height is always width / 2.
     */
    private int width = 800;
    private int rows = 2;
    private int cols = 4;
    /**
     * Requests captured after holdRequests has swapped the queue, oldest first.
     */
    private final List<ImageRequest> held = new ArrayList<>();
    /**
     * The original queue, saved for tearDown; null when no test swapped it.
     */
    private RequestQueue imageQueue;

    @Before
    public void setUp() throws Exception {
        dir = tmp.newFolder("spin");
        for (int r = 0; r < 2; r++) {
            for (int c = 0; c < 4; c++) {
                TestSupport.solidPng(cover(r, c), 200, 100, color(r, c));
            }
        }
        // The view is sized 400x200 inside a frame layout that becomes the activity's content, so
        // it gets laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        view = new SpinView(activity);
        parent.addView(view, new FrameLayout.LayoutParams(400, 200));
        activity.setContentView(parent);
        view.setOnLoadListener(new SpinView.OnLoadListener() {
            public void onLoadStart() {
                events.add("start");
            }

            public void onLoadCoverFinish() {
                events.add("cover");
            }

            public void onLoadFinish(int errno, String errorMsg) {
                events.add(errno + " " + errorMsg);
            }

            public void onLoadTileFailed(String errorMsg) {
                tileFailures++;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        if (imageQueue != null) {
            // ImageManager.init returns the shared instance, whose queue field is restored so that
            // later tests load normally.
            queueField().set(ImageManager.init(activity), imageQueue);
        }
    }

    private static Field queueField() throws Exception {
        Field field = ImageManager.class.getDeclaredField("queue");
        field.setAccessible(true);
        return field;
    }

    /** Keeps the image requests made from now on, so that the test answers them in its order. */
    private void holdRequests() throws Exception {
        imageQueue = (RequestQueue) queueField().get(ImageManager.init(activity));
        // A RequestQueue(0) whose add keeps the request and starts no load, ignoring the
        // fromNetwork flag.
        queueField().set(ImageManager.init(activity), new RequestQueue(0) {
            @Override
            public void add(ImageRequest request, boolean fromNetwork) {
                held.add(request);
            }
        });
    }

    /** Answers the oldest held requests, one per value: a frame, or a failure. */
    private void answer(boolean... loaded) {
        for (boolean ok : loaded) {
            // Removes from the front, so the values match requests in the order they were made;
            // too few held requests throw.
            ImageRequest request = held.remove(0);
            if (ok) {
                // A blank 200x100 bitmap, so an answered frame carries no cover colour.
                request.callback.onSuccess(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), request.getUrl());
            } else {
                request.callback.onFailure(request.getUrl());
            }
        }
    }

    /**
     * Writes the row and column with a leading zero, as the template cover_${row}_${col}.png
     * resolves for single digits; (0, 4) is cover_00_04.png.
     */
    private File cover(int row, int col) {
        return new File(dir, "cover_0" + row + "_0" + col + ".png");
    }

    private static int color(int row, int col) {
        // Red is 200 per row and green 60 per column over a fixed blue: (1, 2) is rgb(200, 120,
        // 90), and columns up to 4 keep green within 240.
        return Color.rgb(row * 200, col * 60, 90);
    }

    private SpinConfiguration config(EnterAnimationType type) {
        SpinConfiguration config = new SpinConfiguration("{\"resource_type\":\"spin\",\"render_type\":"
                + "\"multi-tile\",\"resource\":{\"width\":" + width + ",\"height\":" + width / 2 + ",\"row_count\":" + rows + ",\"col_count\":" + cols + ","
                + "\"tile_size\":256,\"extension\":\"png\",\"tile_path\":\"file://" + dir
                + "\",\"cover_image\":\"cover_${row}_${col}.png\"}}");
        config.setEnterAnimationType(type);
        return config;
    }

    /** The body of SpinView.init after its privilege check. */
    private void start(SpinConfiguration config) throws Exception {
        set("ready", false);
        view.setGestureEnable(false);
        set("configuration", config);
        set("vrResource", config.getVrResource());
        // setInitPosition fills pendingRow and pendingCol, which become the current position
        // before the model is set.
        call("setInitPosition", config);
        set("currentRow", get("pendingRow"));
        set("currentCol", get("pendingCol"));
        set("model", config.getVrResource().getResource());
        set("enterAnimation", config.getEnterAnimationType());
        // spin720 is set directly on the field before initState begins the load.
        view.spinMode = SpinView.SpinMode.spin720;
        call("initState");
    }

    /** Starts a spin with no enter animation and waits until its frame and tiles are set up. */
    private void started() throws Exception {
        start(config(EnterAnimationType.none));
        boolean[][] tileReady = (boolean[][]) get("tileReady");
        // Waits for both the success event and tileReady[0][0].
        until(() -> events.contains("0 success") && tileReady[0][0]);
    }

    /**
     * get and set reach only fields declared on SpinView itself.
     */
    private Object get(String name) throws Exception {
        Field field = SpinView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    private void set(String name, Object value) throws Exception {
        Field field = SpinView.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(view, value);
    }

    /**
     * Matches by name and arity: no parameters for a null arg, one otherwise. A null argument
     * therefore cannot be passed, and an unmatched name fails the test with that name.
     */
    private void call(String name, Object arg) throws Exception {
        for (Method method : SpinView.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == (arg == null ? 0 : 1)) {
                method.setAccessible(true);
                method.invoke(view, arg == null ? new Object[0] : new Object[]{arg});
                return;
            }
        }
        fail(name);
    }

    private void call(String name) throws Exception {
        call(name, null);
    }

    /** Runs the main looper, moving its clock on by a frame each round, until the condition holds. */
    private static void until(BooleanSupplier condition) {
        // Each poll first runs 16 ms of the main looper, then checks the condition.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.getAsBoolean();
        });
    }

    /**
     * The position must already be set, but the picture can lag while the frame decodes, so the
     * check waits for the cover colour.
     */
    private void at(int row, int col) {
        assertEquals(row, view.getCurrentRow());
        assertEquals(col, view.getCurrentCol());
        until(() -> shown() == color(row, col));
    }

    private int shown() {
        // Pixel (0, 0) of the displayed bitmap; the drawable is taken to be a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * xs holds x, y pairs, one pair per pointer, with ids 0, 1 and so on. Returns whether the
     * target handled the event, which is recycled afterwards.
     */
    private static boolean touch(View target, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[2 * i];
            coords[i].y = xs[2 * i + 1];
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, properties.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        boolean handled = target.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    /**
     * A single move from the first point to the second, between the down and the up.
     */
    private static void drag(View target, float x0, float y0, float x1, float y1) {
        touch(target, MotionEvent.ACTION_DOWN, x0, y0);
        touch(target, MotionEvent.ACTION_MOVE, x1, y1);
        touch(target, MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void gatedCallsAreRefused() throws Exception {
        // The public init is refused before anything is shown.
        view.init(config(EnterAnimationType.none));
        until(() -> events.contains("-2 no privilege"));
        assertNull(view.getDrawable());
        started();
        boolean[] round = {false};
        view.setOnSpinRoundListener(new SpinView.OnSpinRoundListener() {
            public void onRoundStart() {
                round[0] = true;
            }

            public void onRoundFinish() {
            }
        });
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        // Each of these public calls must be refused after a successful start. No round begins,
        // the animator stays idle, the hotspot is not added to parent, and no second load starts.
        view.spinRound(false, 10);
        view.startAnimation(animator);
        view.addHotspot(new SpinHotspot(new View(activity), 0, 0, 0.5f, 0.5f));
        view.updateConfiguration(config(EnterAnimationType.none));
        until(() -> true);
        assertFalse(round[0]);
        assertFalse(animator.isStarted());
        assertEquals(1, parent.getChildCount());
        // The refusal comes first, then the load replayed by started.
        assertEquals(Arrays.asList("-2 no privilege", "start", "cover", "0 success"), events.subList(0, 4));
        assertFalse(events.subList(2, events.size()).contains("start"));
    }

    @Test
    public void loadShowsCoverThenPreloadsRow() throws Exception {
        SpinConfiguration config = config(EnterAnimationType.none);
        // Starting at row 1, column 2, the shown colour and the position both match that frame.
        config.setInitRow(1);
        config.setInitCol(2);
        start(config);
        until(() -> events.contains("0 success"));
        assertEquals(Arrays.asList("start", "cover", "0 success"), events.subList(0, 3));
        assertEquals(color(1, 2), shown());
        assertEquals(1, view.getCurrentRow());
        assertEquals(2, view.getCurrentCol());
    }

    @Test
    public void missingCoverOrRowFrameFailsTheLoad() throws Exception {
        // Without the first cover, the load fails before any cover event.
        cover(0, 0).delete();
        start(config(EnterAnimationType.none));
        until(() -> events.contains("-1 load cover failed"));
        assertEquals(Arrays.asList("start", "-1 load cover failed"), events);
        events.clear();
        // The row-1 cover loads, but (1, 3) in the starting row is gone, so the load fails after
        // the cover event.
        cover(1, 3).delete();
        SpinConfiguration config = config(EnterAnimationType.none);
        config.setInitRow(1);
        start(config);
        until(() -> events.contains("-1 load cover failed"));
        assertEquals(Arrays.asList("start", "cover", "-1 load cover failed"), events);
        // A failed frame whose row ends with a loaded one still ends the load.
        events.clear();
        // Held requests stand in for the files, so the deleted (0, 0) cover does not matter. The
        // cover succeeds, then the first of row 0's four frames fails.
        holdRequests();
        start(config(EnterAnimationType.none));
        answer(true);
        answer(false, true, true, true);
        until(() -> events.contains("-1 load cover failed"));
        view.spinTo(0, 2);
        assertEquals(2, view.getCurrentCol());
    }

    @Test
    public void configurationSwitchShowsTheNewStartFrame() throws Exception {
        started();
        events.clear();
        // The new start lies beyond the old 2x4 grid.
        TestSupport.solidPng(cover(0, 4), 200, 100, color(0, 4));
        // The view still runs on 2x4 until the switch; cols changes only the configuration built
        // next.
        cols = 5;
        SpinConfiguration config = config(EnterAnimationType.none);
        config.setInitCol(4);
        // The body of SpinView.updateConfiguration after its privilege check.
        call("switchConfiguration", config);
        until(() -> events.contains("0 success"));
        assertEquals(Arrays.asList("start", "cover", "0 success"), events.subList(0, 3));
        // at checks the position at once and then waits for colour (0, 4).
        at(0, 4);
        // A switch to a smaller grid while an animation runs keeps the position, inside the grid.
        view.spinTo(1, 3);
        at(1, 3);
        // Row 1's covers at columns 0 and 1 are removed, and the switch must still succeed.
        cover(1, 0).delete();
        cover(1, 1).delete();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(10000);
        // Started through the controller directly, since the public call is refused.
        view.animationController.startAnimation(animator);
        events.clear();
        // The new grid is 1x2.
        rows = 1;
        cols = 2;
        call("switchConfiguration", config(EnterAnimationType.none));
        // The animation moves on in the old grid while the new one loads.
        view.setCurrentCol(0);
        until(() -> events.contains("0 success"));
        animator.end();
        // After the switch, the position inside the 1x2 grid is (0, 0).
        assertEquals(0, view.getCurrentRow());
        assertEquals(0, view.getCurrentCol());
    }

    @Test
    public void failedSwitchKeepsTheOldSpinUsable() throws Exception {
        started();
        holdRequests();
        // One pixel past the threshold, so each drag moves exactly one step.
        float step = SpinView.dragThreshold + 1;
        // A switch to a 2x5 grid that starts beyond the old one; each failure keeps the old position.
        cols = 5;
        SpinConfiguration config = config(EnterAnimationType.none);
        config.setInitCol(4);
        int col = 0;
        // The new cover fails; then a row frame fails, first with a loaded one last, then last.
        boolean[][] outcomes = {{}, {false, true, true, true, true}, {true, true, true, true, false}};
        // Each round switches, answers the cover (a failure only when the list is empty), then
        // answers the row frames. After the failure, a right drag must still step the old 2x4 grid
        // to columns 1, 2 and 3 in turn.
        for (boolean[] row : outcomes) {
            events.clear();
            // Drops requests left from the previous round, so answer starts with the new cover.
            held.clear();
            call("switchConfiguration", config);
            answer(row.length > 0);
            answer(row);
            until(() -> events.contains("-1 load cover failed"));
            drag(view, 100, 100, 100 + step, 100);
            at(0, ++col);
        }
    }

    @Test
    public void dragStepsColumnsAndRows() throws Exception {
        started();
        float step = SpinView.dragThreshold + 1;
        // A right drag steps the column up and a left drag steps it back. From column 0 a left
        // drag wraps to 3, and a drag of threshold − 1 moves nothing.
        drag(view, 100, 100, 100 + step, 100);
        at(0, 1);
        drag(view, 100, 100, 100 - step, 100);
        at(0, 0);
        drag(view, 100, 100, 100 - step, 100);
        drag(view, 100, 100, 100 + step - 2, 100);
        at(0, 3);
        // A downward drag of four steps moves to row 1; rows do not wrap, so a second one stays at
        // row 1.
        drag(view, 100, 20, 100, 20 + 4 * step);
        at(1, 3);
        drag(view, 100, 20, 100, 20 + 4 * step);
        at(1, 3);
        // With horizontal reversal, a right drag now goes from column 3 to 2.
        view.setHorizontalReversal(true);
        drag(view, 100, 100, 100 + step, 100);
        at(1, 2);
        // A frame that finishes decoding after the position moved on is not shown.
        view.setCurrentCol(1);
        set("currentCol", 2);
        // Sleeps in 5 ms steps, up to 2000 times, until a task is queued on the main looper, then
        // runs it; colour (1, 2) must still be shown.
        for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(color(1, 2), shown());
    }

    private Set<String> tileFiles(int level, int cols, int rows) throws Exception {
        Set<String> paths = new TreeSet<>();
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                File file = new File(dir, "00_00_files/" + level + "/" + x + "_" + y + ".png");
                paths.add("file://" + TestSupport.solidPng(file, 256, 256, Color.GRAY));
            }
        }
        return paths;
    }

    /**
     * Sorted file paths of the root's children that currently hold a bitmap.
     */
    private static Set<String> loadedTiles(SpinTile root) {
        Set<String> paths = new TreeSet<>();
        for (SpinTile tile : root.getChildren()) {
            if (tile.getTileInfo().getBitmap() != null) {
                paths.add(tile.getTileInfo().getFilePath());
            }
        }
        return paths;
    }

    @Test
    public void zoomLoadsTilesOfMatchingLevel() throws Exception {
        // At width 800 the tile counts fit 256-pixel tiles over 400x200 at level 9 (2x1) and over
        // 800x400 at level 10 (4x2). Zoom 2 shows the frame 800 wide, so the level-10 tiles end up
        // loaded.
        Set<String> level9 = tileFiles(9, 2, 1);
        Set<String> level10 = tileFiles(10, 4, 2);
        started();
        SpinTile root = ((SpinTile[][]) get("tiles"))[0][0];
        until(() -> loadedTiles(root).equals(level9));
        view.zoom(2);
        until(() -> loadedTiles(root).equals(level10));
        // No tile reported a failure along the way.
        assertEquals(0, tileFailures);
    }

    @Test
    public void zoomAcrossTwoLevelsPlacesEachTileInItsCell() throws Exception {
        // At width 1600, level 11 needs seven columns and four rows of tiles: 1600 / 256 = 6.25
        // and 800 / 256 ≈ 3.13, both rounded up.
        width = 1600;
        tileFiles(9, 2, 1);
        Set<String> level11 = tileFiles(11, 7, 4);
        started();
        SpinTile root = ((SpinTile[][]) get("tiles"))[0][0];
        until(() -> loadedTiles(root).size() == 2);
        view.zoom(3);
        until(() -> loadedTiles(root).equals(level11));
        // Level 11 is 1600 wide and shown 1200 wide, so a 256 tile spans 192.
        RectF rect = view.getDisplayRect();
        for (SpinTile tile : root.getChildren()) {
            // getRow scales the left edge and getCol the top one. Each cell is clipped at the
            // display's edge, so the seventh starts 1152 from the left and ends at 1200, not 1344.
            float left = rect.left + tile.getTileInfo().getRow() * 192;
            float top = rect.top + tile.getTileInfo().getCol() * 192;
            assertEquals(new RectF(left, top, Math.min(left + 192, rect.right), Math.min(top + 192, rect.bottom)).toString(),
                    tile.getTileInfo().getBounds().toString());
        }
    }

    @Test
    public void spinToSpinByPanAndReset() throws Exception {
        started();
        // spinTo clamps (5, −3) into the 2x4 grid as (1, 0). spinBy wraps columns, so (1, 0) moved
        // by (−1, −1) gives (0, 3), and column 3 + 6 = 9 wraps to 1.
        view.spinTo(5, -3);
        at(1, 0);
        view.spinBy(-1, -1);
        at(0, 3);
        view.spinBy(0, 6);
        at(0, 1);
        view.zoom(2);
        // Zoom 2 doubles the 400x200 display to 800x400, centred at (−200, −100, 600, 300).
        assertEquals(new RectF(-200, -100, 600, 300), view.getDisplayRect());
        // The point 0.75 of the way across, 600 px into the image, moves to the view centre at
        // 200, so left becomes 200 − 600 = −400.
        view.panTo(0.75f, 0.5f);
        until(() -> view.getDisplayRect().left == -400);
        // An out-of-range target stops at the limit, with the right edge at the view's 400.
        view.panTo(2, 0);
        until(() -> true);
        assertEquals(new RectF(-400, -100, 400, 300), view.getDisplayRect());
        view.panToCenter();
        until(() -> view.getDisplayRect().left == -200);
        // Reset goes back to scale 1, with the image filling the view.
        view.reset();
        assertEquals(1, view.getScale(), 0);
        assertEquals(new RectF(0, 0, 400, 200), view.getDisplayRect());
    }

    @Test
    public void enterAnimationsSpinARoundAndScaleIn() throws Exception {
        Set<Integer> cols = new HashSet<>();
        // spinOnly passes through all four columns and ends back at column 0.
        start(config(EnterAnimationType.spinOnly));
        until(() -> {
            cols.add(view.getCurrentCol());
            return events.contains("0 success") && !view.animationController.isAnimating();
        });
        assertEquals(4, cols.size());
        assertEquals(0, view.getCurrentCol());
        events.clear();
        float[] least = {1};
        // spinWithScale dips to 0.5 before both the scale and the minimum scale return to 1.
        view.setOnScaleChangeListener(scale -> least[0] = Math.min(least[0], scale));
        start(config(EnterAnimationType.spinWithScale));
        until(() -> events.contains("0 success") && view.getMinimumScale() == 1 && view.getScale() == 1);
        assertEquals(0.5f, least[0], 0);
    }

    @Test
    public void destroyCancelsAStartedAnimator() throws Exception {
        started();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(10000);
        // The body of SpinView.startAnimation after its privilege check.
        view.animationController.startAnimation(animator);
        // Destroy must cancel the running animator and leave the controller not animating.
        view.onDestroy();
        assertFalse(animator.isStarted());
        assertFalse(view.animationController.isAnimating());
    }

    @Test
    public void hotspotShowsOverItsFrameOnly() throws Exception {
        started();
        View spot = new View(activity);
        // Placed at row 0, column 1, at 0.375 and 0.5 of the frame.
        SpinHotspot hotspot = new SpinHotspot(spot, 0, 1, 0.375f, 0.5f);
        // The body of SpinView.addHotspot after its privilege check.
        ((Set<SpinHotspot>) get("hotspots")).add(hotspot);
        hotspot.setOffsetX(view.getLeft());
        hotspot.setOffsetY(view.getTop());
        hotspot.setVisibleRect(new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
        Matrix matrix = new Matrix();
        view.getDisplayMatrix(matrix);
        hotspot.setDisplayMat(matrix);
        hotspot.setDrawableW(200);
        hotspot.setDrawableH(100);
        call("attachHotspot", hotspot);
        // The spot is attached to the view's parent, not to the view.
        assertSame(parent, spot.getParent());
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        // Hidden while column 0 is shown. At column 1 it appears at 0.375 × 400 = 150 and 0.5 ×
        // 200 = 100.
        assertEquals(View.GONE, spot.getVisibility());
        view.setCurrentCol(1);
        at(0, 1);
        view.draw(canvas);
        assertEquals(View.VISIBLE, spot.getVisibility());
        assertEquals(150, spot.getTranslationX(), 0);
        assertEquals(100, spot.getTranslationY(), 0);
        // At zoom 2 the display spans −200 to 600, so x is −200 + 0.375 × 800 = 100.
        view.zoom(2);
        view.draw(canvas);
        assertEquals(100, spot.getTranslationX(), 0);
        view.setCurrentCol(2);
        at(0, 2);
        view.draw(canvas);
        // Column 2 is another frame, so the spot is gone again.
        assertEquals(View.GONE, spot.getVisibility());
    }

    @Test
    public void scaleControlZoomsAndPansWithinItsLimits() {
        // A ScaleControl on its own in the 400x200 frame, where a 200x100 bitmap fills it at scale
        // 1.
        ScaleControl control = new ScaleControl(activity);
        parent.removeAllViews();
        parent.addView(control, new FrameLayout.LayoutParams(400, 200));
        List<RectF> rects = new ArrayList<>();
        int[] touches = {0};
        control.setOnMatrixChangeListener(rects::add);
        control.setOnPhotoTouchListener((v, event) -> touches[0]++);
        control.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        until(() -> !rects.isEmpty());
        assertEquals(new RectF(0, 0, 400, 200), rects.get(rects.size() - 1));
        // setScale clamps to the range 1 to 3.
        control.setScale(10, false);
        assertEquals(3, control.getScale(), 1e-4);
        control.setScale(0.1f, false);
        assertEquals(1, control.getScale(), 1e-4);
        try {
            control.setMinimumScale(2);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Two pointers 200 apart spread to 240 and then 360; the expected 1.5 is 360 / 240, the
        // change of the last move.
        touch(control, MotionEvent.ACTION_DOWN, 100, 100);
        touch(control, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 300, 100);
        touch(control, MotionEvent.ACTION_MOVE, 80, 100, 320, 100);
        touch(control, MotionEvent.ACTION_MOVE, 20, 100, 380, 100);
        assertEquals(1.5f, control.getScale(), 1e-3);
        // With gesture zoom off, further spreading leaves the scale at 1.5.
        control.setGestureZoomEnabled(false);
        touch(control, MotionEvent.ACTION_MOVE, 0, 100, 400, 100);
        assertEquals(1.5f, control.getScale(), 1e-3);
        touch(control, MotionEvent.ACTION_UP, 0, 100);
        control.resetMatrix();
        control.setScale(2, false);
        // At scale 2 the rect is (−200, −100, 600, 300). A 50 px drag left shifts it to −250, and
        // the listener's last rect matches.
        drag(control, 200, 100, 150, 100);
        assertEquals(new RectF(-250, -100, 550, 300), control.getDisplayRect());
        assertEquals(control.getDisplayRect(), rects.get(rects.size() - 1));
        // A 300 px drag right would put the left edge at 50, so it stops at 0.
        drag(control, 200, 100, 500, 100);
        assertEquals(0, control.getDisplayRect().left, 0);
        // Twelve events reached the touch listener: six from the pinch and three from each drag.
        assertEquals(12, touches[0]);
        control.setPanEnabled(false);
        control.setSpinEnabled(false);
        // With pan and spin off, a drag neither moves the picture nor reaches the listener.
        drag(control, 200, 100, 150, 100);
        assertEquals(0, control.getDisplayRect().left, 0);
        assertEquals(12, touches[0]);
        control.setGestureEnable(false);
        // With gestures off, the control does not handle the touch.
        assertFalse(touch(control, MotionEvent.ACTION_DOWN, 100, 100));
    }
}
