/*
 * Stand-in for the Batch SDK's listener of a restore of unlocked features (see Batch).
 */
package com.batch.android;

import java.util.List;

public interface BatchRestoreListener {
    void onRestoreSucceed(List<Feature> features);

    void onRestoreFailed(FailReason reason);
}
