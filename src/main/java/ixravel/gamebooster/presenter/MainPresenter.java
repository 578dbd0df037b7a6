/*
 * Builds the main screen's list of checked games from the database, splits it into pages of
 * twelve, and reports whether any game row is still flagged new. getFinalGameList must run before
 * getListPortion, since it fills the page list that getListPortion reads. closeHelper acts only
 * once isNewGamesAvailable has stored a DAO. Display names come from the view.
 */
package ixravel.gamebooster.presenter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ixravel.gamebooster.activity.iview.InterfaceMainView;
import ixravel.gamebooster.entity.AlphaApp;
import ixravel.gamebooster.entity.GameBoosterData;
import ixravel.gamebooster.managers.PersistenceManager;
import ixravel.gamebooster.presenter.ipresenter.InterfaceMainPresenter;

import mortar.Presenter;
import mortar.bundler.BundleService;

public class MainPresenter extends Presenter<InterfaceMainPresenter> {

    private RuntimeExceptionDao<GameBoosterData, Integer> gameDao;
    private List<List<AlphaApp>> choppedApps;
    private PersistenceManager persistenceManager;
    private InterfaceMainView view;

    public MainPresenter(InterfaceMainView view) {
        this.view = view;
    }

    @Override
    public BundleService extractBundleService(InterfaceMainPresenter view) {
        return BundleService.getBundleService(view.getContext());
    }

    /**
     * MortarPresenter callbacks
     */
    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        Log.d("MainPresenter", "onLoad");
    }

    @Override
    protected void onSave(Bundle outState) {
        super.onSave(outState);
        Log.d("MainPresenter", "onSave");
    }

    public Context getContext(){
        return view.getContext();
    }

    /**
     * Splits a list into consecutive copies of at most L items, and L must be positive. For 25
     * items and L of 12, i takes 0, 12 and 24, giving pages of 12, 12 and 1; an empty list gives
     * no pages. Each page is a new list, so later changes to the source do not affect it.
     */
    public static <T> List<List<T>> chopped(List<T> list, final int L) {
        List<List<T>> parts = new ArrayList<List<T>>();
        final int N = list.size();
        for (int i = 0; i < N; i += L) {
            parts.add(new ArrayList<T>(
                    list.subList(i, Math.min(N, i + L)))
            );
        }
        return parts;
    }

    public List<AlphaApp> getListPortion(int index){
        // choppedApps is null until getFinalGameList has run, and index must be below the page
        // count.
        return choppedApps.get(index);
    }

    public List<AlphaApp> getFinalGameList(){

        Log.d("GAMEBOOSTER", "get final gamelist Called");
        List<AlphaApp> tempCache = new ArrayList<>();
        // A fresh manager is created on each call, replacing any kept by isNewGamesAvailable.
        persistenceManager = new PersistenceManager(view.getContext());

        List<GameBoosterData> appList = persistenceManager.openHelper().queryForAll();
        Log.d("GAMEBOOSTER", "GBDATA size " + appList.size());
        for (GameBoosterData gbdata : appList) {
            String type = gbdata.getPackageName();

            // Only rows marked checked are listed, with the row id kept as the item's value.
            if(gbdata.isChecked()){
                AlphaApp newApp = new AlphaApp();
                newApp.setPkgName(type);
                newApp.setName(view.getNormalAppName(type));
                newApp.setValue(gbdata.getId());
                tempCache.add(newApp);
                Log.i("GAMEBOOSTER", "Gamebooster main compiling list " + gbdata.getPackageName());
            }
        }

        // Pages are rebuilt from this list on each call, so getListPortion reflects the latest
        // call.
        choppedApps = chopped(tempCache, 12);
        return tempCache;
    }

    public boolean isNewGamesAvailable(){
        if (persistenceManager == null)
            persistenceManager = new PersistenceManager(view.getContext());

        gameDao = persistenceManager.openHelper();

        List<GameBoosterData> gbdataList = new ArrayList<>();
        QueryBuilder<GameBoosterData,Integer> queryBuilder = gameDao.queryBuilder();

        try {
            // The query already restricts to new rows. The loop further requires an app type
            // containing GAME and returns true at the first such row. A SQLException from building
            // the query is logged, and the method answers false.
            PreparedQuery<GameBoosterData> preparedQuery = queryBuilder.where().eq("isNewGame", true).prepare();
            gbdataList = gameDao.query(preparedQuery);

            for(GameBoosterData gbdata : gbdataList){
                if(gbdata.getAppType().contains("GAME")) {

                    if (gbdata.isNewGame()) {
                        return true;
                    }
                }
            }
        }catch (SQLException e) {
            Log.e("MainPresenter", "ERROR: " + e.toString());
        }
        return false;
    }

    /**
     * Closes the database helper if it was opened
     */
    public void closeHelper(){
        if (gameDao != null && persistenceManager != null) {
            persistenceManager.closeHelper();
            gameDao = null;
        }
    }

}
