/*
 * View contract that builds the RecyclerFragment pages, asks for a game booster shortcut, returns
 * the AlphaApp list for a page position and maps a package name to an app name.
 */
package ixravel.gamebooster.activity.iview;

import android.content.Context;

import java.util.List;

import ixravel.gamebooster.entity.AlphaApp;
import ixravel.gamebooster.fragment.RecyclerFragment;

public interface InterfaceMainView {
    public List<RecyclerFragment> createFragments();
    public void requestGameBoosterShortcut();
    public List<AlphaApp> getListPort(int position);
    public String getNormalAppName(String packageName);
    public Context getContext();
}
