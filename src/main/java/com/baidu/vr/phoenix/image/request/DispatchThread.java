/*
 * Worker that blocks on the shared priority queue, picks a loader by the URL's scheme and runs it.
 * Decoding therefore happens on this thread, and callbacks are posted to the main thread.
 */
package com.baidu.vr.phoenix.image.request;

import com.baidu.vr.phoenix.io.IoUtils;
import com.baidu.vr.phoenix.image.loader.ImageLoader;
import com.baidu.vr.phoenix.image.loader.LoaderFactory;

import java.util.concurrent.BlockingQueue;

public class DispatchThread extends Thread{
    private BlockingQueue<ImageRequest> queue;
    public DispatchThread(BlockingQueue<ImageRequest> queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        // Set here, on this thread: the constructor runs on the thread that creates it.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
        for (;;){
            if (isInterrupted())
                return;

            try {
                final ImageRequest request = queue.take();

                String scheme = IoUtils.scheme(request.getUrl());
                ImageLoader loader = LoaderFactory.getInstance().getLoader(scheme);
                loader.load(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
