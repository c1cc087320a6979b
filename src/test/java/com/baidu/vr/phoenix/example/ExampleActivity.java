/*
 * Stacks a remote-scene view, a panorama and a spin in one column and starts each from a string in
 * the launching intent. It also starts authorization from the intent's "ak" and "sk". Every
 * callback is turned into a text line by print, which keeps it in REPORTS for the test and echoes
 * it to stdout. The render and panorama objects are kept in fields so the activity's resume, pause
 * and destroy can be forwarded to them.
 */
package com.baidu.vr.phoenix.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.baidu.vr.phoenix.BDVRRender;
import com.baidu.vr.phoenix.PanoConfiguration;
import com.baidu.vr.phoenix.PhoenixSDK;
import com.baidu.vr.phoenix.SpinConfiguration;
import com.baidu.vr.phoenix.pano.PanoView;
import com.baidu.vr.phoenix.spin.SpinView;
import com.baidu.vr.phoenix.widges.VRRenderView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A host app's screen: a remote VR scene, a panorama and a spin, each printing what it reports.
 */
public class ExampleActivity extends Activity {
    private BDVRRender render;
    private PanoView panoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        VRRenderView renderView = new VRRenderView(this);
        panoView = new PanoView(this);
        SpinView spinView = new SpinView(this);
        // -1 is MATCH_PARENT, and a zero height with weight 1 hands out the height by weight, so
        // each of the three views gets a third.
        layout.addView(renderView, new LinearLayout.LayoutParams(-1, 0, 1));
        layout.addView(panoView, new LinearLayout.LayoutParams(-1, 0, 1));
        layout.addView(spinView, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(layout);

        // A missing extra makes getStringExtra return null; the outcome of authorizing is only
        // printed, never acted on.
        PhoenixSDK.getInstance().authorize(this, getIntent().getStringExtra("ak"),
                getIntent().getStringExtra("sk"), new PhoenixSDK.OnAuthorizeListener() {
                    @Override
                    public void onAuthSuccess() {
                        print("authorize: success");
                    }

                    @Override
                    public void onAuthFailed() {
                        print("authorize: failed");
                    }
                });

        // Kept in a field because the lifecycle methods forward to it. It loads the scene found at
        // the "scene" extra URL into renderView.
        render = new BDVRRender(this);
        render.asRemoteConfig(getIntent().getStringExtra("scene"), renderView,
                new BDVRRender.RemoteConfigListener() {
                    @Override
                    public void onConfigLoaded(String id, String name) {
                        print("remote scene: loaded view " + id + " (" + name + ")");
                    }

                    @Override
                    public void onConfigFailed(int code) {
                        print("remote scene: failed " + code);
                    }
                });

        // The listener is attached before init, so any report that init makes is already routed to
        // print.
        panoView.setOnLoadListener(new PanoView.OnLoadListener() {
            @Override
            public void onLoadFinish(int result, String name) {
                print("pano: finish " + result + " " + name);
            }

            @Override
            public void onLoadStart() {
                print("pano: start");
            }

            @Override
            public void onLoadTileFailed(String res) {
                print("pano: tile failed " + res);
            }
        });
        panoView.init(new PanoConfiguration(getIntent().getStringExtra("pano")));

        spinView.setOnLoadListener(new SpinView.OnLoadListener() {
            @Override
            public void onLoadStart() {
                print("spin: start");
            }

            @Override
            public void onLoadCoverFinish() {
                print("spin: cover shown");
            }

            @Override
            public void onLoadFinish(int errno, String errorMsg) {
                print("spin: finish " + errno + " " + errorMsg);
            }

            @Override
            public void onLoadTileFailed(String errorMsg) {
                print("spin: tile failed " + errorMsg);
            }
        });
        spinView.init(new SpinConfiguration(getIntent().getStringExtra("spin")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume is forwarded after super, while pause and destroy are forwarded before super;
        // spinView gets no lifecycle calls here.
        render.onResume();
        panoView.onResume();
    }

    @Override
    protected void onPause() {
        render.onPause();
        panoView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        render.onDestroy();
        panoView.onDestroy();
        super.onDestroy();
    }

    /**
     * Static so ExampleRun can poll it without a reference to the activity. It is never cleared,
     * so it gathers lines from every instance in the process.
     */
    static final List<String> REPORTS = new CopyOnWriteArrayList<>();

    /**
     * Every callback above passes through here: the line is kept for the test and printed with an
     * "[example]" prefix.
     */
    static void print(String line) {
        REPORTS.add(line);
        System.out.println("[example] " + line);
    }
}
