/*
 * Orders by ascending priority, then descending sequence; ImageRequest.compareTo swaps the
 * arguments, so the queue yields higher priority first, then lower sequence.
 */
package com.baidu.vr.phoenix.image.priority;

import com.baidu.vr.phoenix.image.request.ImageRequest;

public class DefaultRequestComparator implements RequestComparator {
    @Override
    public int compare(ImageRequest lhs, ImageRequest rhs) {
        if (lhs.getPriority() != rhs.getPriority()){
            return lhs.getPriority() - rhs.getPriority();
        }else {
            return rhs.getSequence() - lhs.getSequence();
        }
    }
}
