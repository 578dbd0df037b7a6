/*
 * View contract with a bar-filling call and a Context accessor.
 */
package ixravel.gamebooster.activity.iview;

import android.content.Context;

public interface InterfaceBoosterResultView {
    public void fillUpBar();
    public Context getContext();
}
