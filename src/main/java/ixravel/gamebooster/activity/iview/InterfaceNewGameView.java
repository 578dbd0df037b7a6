/*
 * View contract whose only member exposes a Context.
 */
package ixravel.gamebooster.activity.iview;

import android.content.Context;

public interface InterfaceNewGameView {
    public Context getContext();
}
