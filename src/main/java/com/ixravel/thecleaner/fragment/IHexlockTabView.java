/*
 * Contract for a hexlock tab: show builds the tab's view for the given activity.
 */
package com.ixravel.thecleaner.fragment;

import android.app.Activity;
import android.view.View;

public interface IHexlockTabView {
    View show(Activity activity);
}
