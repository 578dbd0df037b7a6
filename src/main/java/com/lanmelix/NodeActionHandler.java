package com.lanmelix;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;
import java.util.Map;

/**
 * A rule that tells whether an accessibility node matches an expression with its arguments.
 */
abstract class NodeActionHandler<P> {

    abstract boolean matches(Map variables, List statements, AccessibilityNodeInfo node,
            AccessibilityEventRecord event, String expression, Object[] args);
}
