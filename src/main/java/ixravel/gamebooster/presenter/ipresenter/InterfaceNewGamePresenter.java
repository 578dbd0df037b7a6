/*
 * Declares how a presenter supplies newly flagged games and its Android context.
 */
package ixravel.gamebooster.presenter.ipresenter;

import android.content.Context;

import java.util.List;

import ixravel.gamebooster.entity.AlphaApp;

public interface InterfaceNewGamePresenter {
    List<AlphaApp> getNewGames();
    Context getContext();
}
