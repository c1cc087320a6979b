/*
 * Tests ImageManager with PNGs written to a temporary folder and served by TestSupport.Server.
 * Each callback is recorded as "onMain WxH url" or "failed url". The tests cover file and HTTP
 * loads, a repeat load once the source is deleted, the memory cache's size accounting, PNG alpha
 * kept in the disk cache, three kinds of failure, and the ordering of ImageRequest objects.
 */
package com.baidu.vr.phoenix.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.LruCache;

import com.baidu.vr.phoenix.TestSupport;
import com.baidu.vr.phoenix.cache.DiskBitmapCache;
import com.baidu.vr.phoenix.cache.TwoLevelBitmapCache;
import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.image.request.ImageRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private ImageManager manager;

    private final ImageManager.LoadCallback record = new ImageManager.LoadCallback() {
        @Override
        public void onSuccess(Bitmap bitmap, String url) {
            // Each success records whether it ran on the main looper, so a leading "true" in an
            // expected event asserts delivery on the main thread.
            boolean main = Looper.myLooper() == Looper.getMainLooper();
            events.add(main + " " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + url);
        }

        @Override
        public void onFailure(String url) {
            events.add("failed " + url);
        }
    };

    @Before
    public void setUp() {
        manager = ImageManager.init(RuntimeEnvironment.getApplication());
    }

    private String png(String name, int width, int height) throws Exception {
        return "file://" + TestSupport.solidPng(new File(tmp.getRoot(), name), width, height, 0xffff0000).getPath();
    }

    @Test
    public void loadsFileAndHttpImagesOnTheMainThread() throws Exception {
        String file = png("a.png", 8, 4);
        // Placed under web, the server's root, so it is served at /b.png.
        png("web/b.png", 6, 3);
        try (TestSupport.Server server = new TestSupport.Server(new File(tmp.getRoot(), "web"))) {
            manager.load(file, record);
            manager.enqueue(server.url("b.png"), true, record);
            TestSupport.idleUntil(() -> events.size() == 2);
            assertTrue(events.contains("true 8x4 " + file));
            assertTrue(events.contains("true 6x3 " + server.url("b.png")));
        }
        // loadSync returns the bitmap directly with no callback; the 5 by 2 image gives width 5.
        assertEquals(5, manager.loadSync(png("c.png", 5, 2)).getWidth());
    }

    @Test
    public void secondLoadComesFromMemoryThenDisk() throws Exception {
        String file = png("d.png", 7, 7);
        manager.load(file, record);
        TestSupport.idleUntil(() -> events.size() == 1);
        // Deleting the source means the second load cannot read the file and must be served from a
        // cache.
        assertTrue(new File(tmp.getRoot(), "d.png").delete());
        manager.load(file, record);
        TestSupport.idleUntil(() -> events.size() == 2);
        assertEquals("true 7x7 " + file, events.get(1));
        // A separate TwoLevelBitmapCache instance still returns the 7 by 7 image after the file is
        // gone.
        Bitmap fromDisk = new TwoLevelBitmapCache(RuntimeEnvironment.getApplication()).get(new ImageRequest(file, null));
        assertEquals(7, fromDisk.getHeight());
        // Each disk hit closes the entry it read.
        int open = new File("/proc/self/fd").list().length;
        // /proc/self/fd lists this process's open descriptors on Linux; twenty reads that each
        // left one open would exceed the allowance of ten.
        for (int i = 0; i < 20; i++) {
            DiskBitmapCache.getInstance(RuntimeEnvironment.getApplication()).get(new ImageRequest(file, null));
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void memoryHoldsALargeImageAndDiskKeepsPngAlpha() throws Exception {
        // Reaches the LruCache inside the memory cache through private fields read by reflection.
        Object memory = field(manager.getConfig().getImageCache(), "memoryCache");
        LruCache<?, ?> lru = (LruCache<?, ?>) field(memory, "lruCache");
        int before = lru.size();
        manager.load(png("big.png", 1000, 1000), record);
        TestSupport.idleUntil(() -> events.size() == 1);
        // The cache sizes entries in kilobytes: 1000 x 1000 pixels at 4 bytes each in ARGB_8888 is
        // 4,000,000 bytes, and 4000000 / 1024 is 3906.
        assertEquals(4000000 / 1024, lru.size() - before);

        // Writes a PNG with alpha 0x80 and an upper-case ".Png" extension.
        TestSupport.solidPng(new File(tmp.getRoot(), "web/glass.Png"), 6, 6, 0x80ff0000);
        try (TestSupport.Server server = new TestSupport.Server(new File(tmp.getRoot(), "web"))) {
            // The query "?v=2" is part of the URL that the request is built from, but the server
            // maps only the path, so it still serves glass.Png.
            String url = server.url("glass.Png?v=2");
            manager.enqueue(url, true, record);
            TestSupport.idleUntil(() -> events.size() == 2);
            Bitmap fromDisk = DiskBitmapCache.getInstance(RuntimeEnvironment.getApplication()).get(new ImageRequest(url, null));
            // The top byte of an ARGB pixel is its alpha, so 0x80 shows the disk copy kept the
            // transparency.
            assertEquals(0x80, fromDisk.getPixel(0, 0) >>> 24);
        }
    }

    /**
     * Looks only at fields declared on the owner's runtime class; an inherited field would throw
     * NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void missingFileNotFoundAndUnknownSchemeFail() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server(tmp.getRoot())) {
            // Three kinds of failure: a missing local file, an HTTP 404 from the server, and an
            // ftp scheme.
            String[] urls = {"file://" + tmp.getRoot() + "/none.png", server.url("none.png"), "ftp://host/e.png"};
            for (String url : urls) {
                // The boolean is true only for the http URL.
                manager.enqueue(url, url.startsWith("http"), record);
            }
            TestSupport.idleUntil(() -> events.size() == 3);
            for (String url : urls) {
                assertTrue(events.contains("failed " + url));
            }
        }
    }

    @Test
    public void newerNetworkRequestsRankFirst() {
        PriorityQueue<ImageRequest> queue = new PriorityQueue<>();
        for (int i = 0; i < 4; i++) {
            ImageRequest request = new ImageRequest("http://h/" + i, null);
            // Sequences 0 to 3 get priorities 0, 0, 2 and 3. The poll order 3, 2, 0, 1 shows that
            // higher priority comes out first and that, of the two priority-0 requests, sequence 0
            // comes out before 1.
            request.setSequence(i);
            request.setPriority(i < 2 ? 0 : i);
            queue.add(request);
        }
        StringBuilder order = new StringBuilder();
        while (!queue.isEmpty()) {
            order.append(queue.poll().getSequence());
        }
        assertEquals("3201", order.toString());
    }
}
