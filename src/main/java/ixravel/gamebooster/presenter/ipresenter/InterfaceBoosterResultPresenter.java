/*
 * Declares a booster result presenter's operations: boosting, context lookup and clearing the
 * new-game flag.
 */
package ixravel.gamebooster.presenter.ipresenter;

import android.content.Context;

public interface InterfaceBoosterResultPresenter {
    int startBoost(Context context, String type);
    void getContext();
    void removeGameFromNewList(String game);
}
