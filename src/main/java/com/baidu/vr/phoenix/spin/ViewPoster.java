package com.baidu.vr.phoenix.spin;

import android.view.View;

/**
 * Posts animation steps on a view so that each runs with the view's next frame.
 */
final class ViewPoster {
    private ViewPoster() {
    }

    static void post(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

    static void post(View view, Runnable runnable, long delay) {
        view.postOnAnimationDelayed(runnable, delay);
    }
}
