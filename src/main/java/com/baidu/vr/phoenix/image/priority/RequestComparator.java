package com.baidu.vr.phoenix.image.priority;

import com.baidu.vr.phoenix.image.request.Request2;

/**
 * A positive result means lhs ranks above rhs.
 */
public interface RequestComparator {
    int compare(Request2 lhs, Request2 rhs);
}
