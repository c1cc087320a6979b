package com.baidu.vr.phoenix.image.request;

import com.baidu.vr.phoenix.io.AppVersion;
import com.baidu.vr.phoenix.image.loader.ImageLoader;
import com.baidu.vr.phoenix.image.loader.LoaderFactory;

import java.util.concurrent.BlockingQueue;

public class DispatchThread extends Thread{
    private BlockingQueue<Request2> queue;
    public DispatchThread(BlockingQueue<Request2> queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        // Set here, on this thread: the constructor runs on the thread that creates it.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
        // A failure in one request is logged and the loop moves on to the next.
        for (;;){
            if (isInterrupted())
                return;

            try {
                // Blocks until a request is available.
                final Request2 request = queue.take();

                // The loader is chosen per request by URL scheme.
                String scheme = AppVersion.scheme(request.getUrl());
                ImageLoader loader = LoaderFactory.getInstance().getLoader(scheme);
                loader.load(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
