/*
 * Declares the edit-folder presenter contract: opening and closing the game database helper,
 * building the app list, and supplying a context.
 */
package ixravel.gamebooster.presenter.ipresenter;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

import ixravel.gamebooster.entity.AlphaApp;
import ixravel.gamebooster.entity.GameBoosterData;

public interface InterfaceEditFolderPresenter {
    RuntimeExceptionDao<GameBoosterData, Integer> openHelper();
    void closeHelper();
    List<AlphaApp> getAppList();
    Context getContext();
}
