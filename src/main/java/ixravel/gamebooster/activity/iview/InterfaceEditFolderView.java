/*
 * View contract that asks for a game booster shortcut and exposes a Context.
 */
package ixravel.gamebooster.activity.iview;

import android.content.Context;

public interface InterfaceEditFolderView {
    public void requestGameBoosterShortcut();
    public Context getContext();
}
