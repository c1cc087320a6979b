/*
 * Keeps pending requests in a PriorityBlockingQueue that threadCount DispatchThreads drain once
 * start runs. add stamps each new request with a rising sequence and, for network requests, a
 * rising priority. Under DefaultRequestComparator newer network requests therefore run first.
 */
package com.baidu.vr.phoenix.image.request;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
    private AtomicInteger sequenceCounter = new AtomicInteger(0);
    private AtomicInteger priorityCounter = new AtomicInteger(0);
    private int threadCount;
    /**
     * Null until start runs; with a count of zero no thread ever takes from the queue.
     */
    private DispatchThread[] threads;

    /**
     * Ordered by ImageRequest.compareTo: highest priority, then earliest sequence.
     */
    private BlockingQueue<ImageRequest> pending = new PriorityBlockingQueue<ImageRequest>();

    public RequestQueue(int threadCount) {
        this.threadCount = threadCount;
    }

    // Increments the counter, wrapping back to 0 at Integer.MAX_VALUE.
    private final int nextSequence(){
        for (;;){
            int seq = sequenceCounter.get();
            int newValue = (seq >= Integer.MAX_VALUE) ? 0 : seq + 1;
            if (sequenceCounter.compareAndSet(seq,newValue)){
                return newValue;
            }
        }
    }

    /**
     * Same wraparound as nextSequence; the first network request gets 1 and the next 2, so under
     * DefaultRequestComparator the later one leaves the queue first.
     */
    private final int nextPriority(){
        for (;;){
            int seq = priorityCounter.get();
            int newValue = (seq >= Integer.MAX_VALUE) ? 0 : seq + 1;
            if (priorityCounter.compareAndSet(seq,newValue))
                return newValue;
        }
    }

    private void startThreads(){
        threads = new DispatchThread[threadCount];
        for (int i = 0; i < threadCount; i++){
            threads[i] = new DispatchThread(pending);
            threads[i].start();
        }
    }

    public void add(ImageRequest request, boolean fromNetwork){
        // contains relies on ImageRequest.equals, checked before this request's sequence is assigned.
        if (!pending.contains(request)){
            request.setSequence(nextSequence());
            if (fromNetwork)
                request.setPriority(nextPriority());
            pending.add(request);
        }else {
            Log.i("Loader","请求已经存在, 编号：" + request.getSequence());
        }
    }

    public void start(){
        // prepare is an empty hook run before the threads start.
        prepare();
        startThreads();
    }

    public void prepare(){
    }
}
