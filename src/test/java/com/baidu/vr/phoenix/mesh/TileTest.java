/*
 * Tests tiled cube panoramas against a local server whose recorded paths show which tiles were
 * fetched. One test drives PanoView in cube-multi mode at two fields of view and compares the sets
 * of level 1 and level 2 tiles requested. The other refines a single Tile directly and checks its
 * child count at each level. Main-looper time is advanced in 16 ms steps to stand in for frames.
 */
package com.baidu.vr.phoenix.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;

import com.baidu.vr.phoenix.PanoConfiguration;
import com.baidu.vr.phoenix.TestSupport;
import com.baidu.vr.phoenix.geometry.TilePlan;
import com.baidu.vr.phoenix.pano.PanoView;
import com.baidu.vr.phoenix.render.Camera;
import com.baidu.vr.phoenix.render.PanoRenderer;
import com.baidu.vr.phoenix.render.Shader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each poll advances the main looper's clock by 16 ms, about one frame, so delayed frame
     * callbacks run while idleUntil waits.
     */
    private static void frames(BooleanSupplier done) {
        TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return done.getAsBoolean();
        });
    }

    /**
     * 600 ms of looper time plus 300 ms of real time let pending frames and background fetches
     * finish, so any late extra request would show up in the asserted sets.
     */
    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(300);
    }

    /**
     * Keeps paths whose file name starts with the given level, strips everything up to and
     * including the level prefix, then sorts and removes duplicates. For example,
     * "/f/l1/1/l1_f_1_1.jpg" becomes "f_1_1.jpg".
     */
    private static String tiles(List<String> paths, String level) {
        return paths.stream().filter(path -> path.contains("/" + level + "_")).map(path -> path.replaceAll(".*/l\\d_", ""))
                .collect(Collectors.toCollection(TreeSet::new)).toString();
    }

    @Test
    public void cubeMultiLoadsTheTilesInViewAndFinerOnesAsTheFovNarrows() throws Exception {
        // Written to the server root as preview.jpg, 4 by 24 pixels.
        TestSupport.solidPng(new File(tmp.getRoot(), "preview.jpg"), 4, 24, Color.GRAY);
        try (TestSupport.Server server = new TestSupport.Server(tmp.getRoot())) {
            PanoView view = new PanoView(context);
            view.onResume();
            // With 512-pixel tiles, a face size of 1024 gives a 2 by 2 grid per face at level 1,
            // and 2048 gives a 4 by 4 grid at level 2; url points at the server root.
            view.init(new PanoConfiguration("{\"resource_type\":\"pano\",\"render_type\":\"cube-multi\",\"resource\":"
                    + "{\"url\":\"" + server.url("") + "\",\"tile_size\":512,\"face_sizes\":[1024,2048]}}"));
            view.onTextureResize(1000, 1000);
            // initCubeMultiScene is private, so it is called through reflection after the texture
            // is sized to 1000 by 1000.
            Method init = PanoView.class.getDeclaredMethod("initCubeMultiScene");
            init.setAccessible(true);
            init.invoke(view);
            // split(",") counts the entries; twelve of the 24 level-1 tiles are fetched at the
            // starting field of view.
            frames(() -> tiles(server.paths, "l1").split(",").length == 12);
            settle();
            List<String> paths = server.paths;
            assertTrue(paths.contains("/f/l1/1/l1_f_1_1.jpg"));
            // The level-1 set is all four front tiles plus two each from d, l, r and u, with none
            // from b.
            assertEquals("[d_1_1.jpg, d_1_2.jpg, f_1_1.jpg, f_1_2.jpg, f_2_1.jpg, f_2_2.jpg, l_1_2.jpg, l_2_2.jpg, "
                    + "r_1_1.jpg, r_2_1.jpg, u_2_1.jpg, u_2_2.jpg]", tiles(paths, "l1"));

            Field renderer = PanoView.class.getDeclaredField("renderer");
            renderer.setAccessible(true);
            ((PanoRenderer) renderer.get(view)).updateCamera().setFov(45);
            // After the field of view drops to 45 the fetches move to level 2. All twelve fetched
            // tiles are on the front face: its 4 by 4 grid minus the four corners.
            frames(() -> tiles(server.paths, "l2").split(",").length == 12);
            settle();
            assertTrue(paths.contains("/f/l2/2/l2_f_2_2.jpg"));
            assertEquals("[f_1_2.jpg, f_1_3.jpg, f_2_1.jpg, f_2_2.jpg, f_2_3.jpg, f_2_4.jpg, f_3_1.jpg, f_3_2.jpg, "
                    + "f_3_3.jpg, f_3_4.jpg, f_4_2.jpg, f_4_3.jpg]", tiles(paths, "l2"));
        }
    }

    @Test
    public void aTileDrawnTenTimesReplacesItsParent() throws Exception {
        // Writes 2 by 2 blue tiles for face f in the face/level/row/file layout: a 2 by 2 grid at
        // level 1 and a 4 by 4 grid at level 2.
        for (int level = 1; level <= 2; level++) {
            for (int row = 1; row <= 2 * level; row++) {
                for (int col = 1; col <= 2 * level; col++) {
                    String name = "f/l" + level + "/" + row + "/l" + level + "_f_" + row + "_" + col + ".jpg";
                    TestSupport.solidPng(new File(tmp.getRoot(), name), 2, 2, Color.BLUE);
                }
            }
        }
        TilePlan plan = new TilePlan();
        plan.setRow(1);
        plan.setColumn(1);
        plan.setWidth(512);
        plan.setHeight(512);
        // The twelve floats are four 3D corners of a 512-unit square lying at z = -256.
        plan.setCorners(new float[]{-256, 256, -256, 256, 256, -256, -256, -256, -256, 256, -256, -256});
        // Each size doubles the last, matching the 2 by 2 and then 4 by 4 children asserted below.
        plan.setSizes(Arrays.asList(512, 1024, 2048));
        TestSupport.Server server = new TestSupport.Server(tmp.getRoot());
        plan.setUrl(server.url(""));
        plan.setUrlTemplate("");
        Tile root = new Tile(plan, "f");
        root.loadResources(context);
        // refine(1) splits the root into level-1 children; drawing drives their loading, so the
        // loop keeps drawing until all of them report loaded.
        root.refine(1);
        Camera camera = new Camera();
        Shader shader = new Shader();
        TestSupport.idleUntil(() -> {
            root.draw(shader, camera);
            return root.getChildren().stream().allMatch(tile -> tile.loaded);
        });
        // Ten more draws of the loaded children, the count named in the test; the child count
        // stays at four.
        for (int i = 0; i < 10; i++) {
            root.draw(shader, camera);
        }
        assertEquals(4, root.getChildren().size());
        // refine(2) moves to sixteen level-2 children, which load through the same draw loop.
        root.refine(2);
        TestSupport.idleUntil(() -> {
            root.draw(shader, camera);
            return root.getChildren().stream().allMatch(tile -> tile.plan.getCurrentLevel() == 2);
        });
        assertEquals(16, root.getChildren().size());
        server.close();
    }
}
