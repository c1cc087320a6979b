/*
 * Builds a small scene in a temporary folder, serves most of it over a loopback server and
 * launches ExampleActivity with the URLs and JSON as intent extras. It waits until the remote
 * scene reports either loaded or failed, then drives the activity through pause, stop and destroy.
 * Native graphics mode makes the PNG writes and reads use real pixels.
 */
package com.baidu.vr.phoenix.example;

import android.content.Intent;

import com.baidu.vr.phoenix.TestSupport;
import com.baidu.vr.phoenix.net.HttpClientTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * Runs ExampleActivity under Robolectric on a scene served from this machine (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void run() throws Exception {
        File web = tmp.newFolder("web");
        String[] faces = new String[6];
        try (TestSupport.Server server = new TestSupport.Server(web)) {
            // Writes six faces, one for each letter of the "rludfb" order used in the scene; the
            // colour steps by 0x1f00 per face so no two faces match. Each URL is quoted so it can
            // be joined into the JSON image array.
            for (int i = 0; i < 6; i++) {
                TestSupport.solidPng(new File(web, "face" + i + ".png"), 64, 64, 0xff203040 + i * 0x1f00);
                faces[i] = "\"" + server.url("face" + i + ".png") + "\"";
            }
            // Describes one scene holding one view, "hall", at fov 90 within a 60 to 120 range and
            // facing -z. The view is built from the six face URLs and carries one label hotspot
            // straight ahead.
            Files.write(new File(web, "scene.json").toPath(), ("{\"scenes\":[{\"enterAnimation\":0,"
                    + "\"autoRotate\":{\"enable\":false},\"views\":[{\"id\":\"hall\",\"name\":\"Hall\","
                    + "\"fov\":90,\"fovRange\":[60,120],\"rotation\":{\"x\":0,\"y\":0,\"z\":-1},"
                    + "\"source\":{\"type\":\"cube-list\",\"order\":\"rludfb\",\"image\":["
                    + String.join(",", faces) + "]},\"hotspots\":[{\"id\":\"door\",\"type\":\"label\","
                    + "\"name\":\"Door\",\"pos\":{\"x\":0,\"y\":0,\"z\":-1}}]}]}]}").getBytes("UTF-8"));
            // Image for the panorama's "cube" render type, 32 wide and 192 tall, which is six
            // times its width.
            TestSupport.solidPng(new File(web, "cube.png"), 32, 192, 0xff336699);
            TestSupport.solidPng(new File(web, "spin/00_00.png"), 40, 30, 0xff996633);

            HttpClientTest.signApp();
            // Blank ak and sk make authorize report failure, as AuthManagerTest shows; the
            // activity only prints that result.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                    .putExtra("ak", "").putExtra("sk", "")
                    .putExtra("scene", server.url("scene.json"))
                    .putExtra("pano", "{\"resource_type\":\"pano\",\"render_type\":\"cube\","
                            + "\"resource\":{\"image\":\"" + server.url("cube.png") + "\"}}")
                    .putExtra("spin", "{\"resource_type\":\"spin\",\"render_type\":\"multi-tile\","
                            + "\"resource\":{\"width\":40,\"height\":30,\"row_count\":1,\"col_count\":1,"
                            + "\"tile_size\":16,\"tile_path\":\"file://" + web + "/spin\","
                            + "\"cover_image\":\"${row}_${col}.png\",\"extension\":\"png\"}}");
            ActivityController<ExampleActivity> controller =
                    Robolectric.buildActivity(ExampleActivity.class, intent).setup();
            // Waits for either the loaded line or the failed line, so the run ends the same way
            // whether or not the scene loads; pano and spin reports may still be pending.
            TestSupport.idleUntil(() -> ExampleActivity.REPORTS.toString().contains("remote scene"));
            // Tearing down after the wait exercises the forwarding in onPause and onDestroy.
            controller.pause().stop().destroy();
        }
    }
}
