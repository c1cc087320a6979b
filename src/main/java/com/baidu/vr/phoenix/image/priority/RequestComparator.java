/*
 * Ordering strategy that ImageRequest.compareTo delegates to.
 */
package com.baidu.vr.phoenix.image.priority;

import com.baidu.vr.phoenix.image.request.ImageRequest;

public interface RequestComparator {
    int compare(ImageRequest lhs, ImageRequest rhs);
}
