/*
 * Declares the main presenter contract: opening and closing the game database helper, building the
 * checked game list, reading one page of it, and supplying a context.
 */
package ixravel.gamebooster.presenter.ipresenter;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

import ixravel.gamebooster.entity.AlphaApp;
import ixravel.gamebooster.entity.GameBoosterData;

public interface InterfaceMainPresenter {
    RuntimeExceptionDao<GameBoosterData, Integer> openHelper();
    void closeHelper();
    List<AlphaApp> getFinalGameList();
    List<AlphaApp> getListPortion(int listNum);
    Context getContext();
}
