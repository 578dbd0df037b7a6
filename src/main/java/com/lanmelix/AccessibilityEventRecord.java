package com.lanmelix;

/**
 * The accessibility event that a {@link NodeActionHandler} is matched against; only its type is
 * used.
 */
interface AccessibilityEventRecord {
}
