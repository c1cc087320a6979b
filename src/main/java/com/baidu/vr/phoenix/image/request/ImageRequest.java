/*
 * Carries one image URL, a key derived from it and a callback, plus the sequence and priority that
 * RequestQueue assigns. Queue ordering and equality go through the comparator taken from
 * ImageManager's config.
 */
package com.baidu.vr.phoenix.image.request;

import com.baidu.vr.phoenix.io.KeyGenerator;
import com.baidu.vr.phoenix.image.loader.ImageManager;
import com.baidu.vr.phoenix.image.priority.RequestComparator;

public class ImageRequest implements Comparable<ImageRequest> {
    private String url;
    private String key;
    private int sequence;
    private int priority = 0;
    /**
     * Read at construction, so building a request before ImageManager.init throws
     * NullPointerException.
     */
    private RequestComparator comparator = ImageManager.getInstance().getConfig().getComparator();

    /**
     * Read on the main thread by AbstractLoader.deliver; when null, the outcome is dropped.
     */
    public ImageManager.LoadCallback callback;

    public ImageRequest(String url, ImageManager.LoadCallback callback){
        this.url = url;
        key = KeyGenerator.generate(url);
        this.callback = callback;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * RequestQueue sets this before queuing; changing it once queued does not reorder the
     * PriorityBlockingQueue.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(ImageRequest o) {
        // Swapping the arguments puts the request the comparator ranks highest at the queue head.
        return comparator.compare(o,this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || ImageRequest.class != o.getClass())
            return false;

        ImageRequest other = (ImageRequest) o;

        // url and key play no part: requests match on sequence, priority and comparator.
        if (sequence != other.sequence)
            return false;

        if (priority != other.priority)
            return false;

        return comparator != null ? comparator.equals(other.comparator)
                : other.comparator == null;
    }

    @Override
    public int hashCode() {
        int result = comparator != null ? comparator.hashCode() : 0;
        result = 31 * result + sequence;
        return result;
    }
}
