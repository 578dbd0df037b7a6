/*
 * Loads every stored app row and turns it into a display item for a folder-editing view, games
 * first and then other apps. getAppList opens the database helper and keeps both the persistence
 * manager and the DAO in fields, which is what lets closeHelper later release the helper. Calling
 * closeHelper before getAppList does nothing. The Mortar load and save callbacks only log.
 */
package ixravel.gamebooster.presenter;

import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

import ixravel.gamebooster.activity.iview.InterfaceEditFolderView;
import ixravel.gamebooster.entity.AlphaApp;
import ixravel.gamebooster.entity.GameBoosterData;
import ixravel.gamebooster.managers.PersistenceManager;
import ixravel.gamebooster.presenter.ipresenter.InterfaceEditFolderPresenter;
import ixravel.gamebooster.util.AppsManager;

import mortar.Presenter;
import mortar.bundler.BundleService;

public class FolderPresenter extends Presenter<InterfaceEditFolderPresenter> {
    private PersistenceManager persistenceManager;
    private RuntimeExceptionDao<GameBoosterData, Integer> gameDao;
    private final InterfaceEditFolderView view;

    public FolderPresenter(InterfaceEditFolderView view) {
        this.view = view;
    }

    @Override
    protected BundleService extractBundleService(InterfaceEditFolderPresenter v) {
        Log.d("FolderPresenter", "extractBundleService");
        return BundleService.getBundleService(v.getContext());
    }

    /**
     * MortarPresenter callbacks
     */
    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        Log.d("FolderPresenter", "onLoad");
    }

    @Override
    protected void onSave(Bundle outState) {
        super.onSave(outState);
        Log.d("FolderPresenter", "onSave");
    }


    /**
     * Closes the database helper if it was opened
     */
    public void closeHelper(){
        // Both fields must be set to show a helper was opened; clearing gameDao makes a repeated
        // call a no-op, while the manager object is kept.
        if (gameDao != null && persistenceManager != null) {
            persistenceManager.closeHelper();
            gameDao = null;
        }
    }

    public List<AlphaApp> getAppList() {
        Log.d("FolderPresenter", "get app list ");

        // A new manager is created on every call, replacing the one from any earlier call.
        persistenceManager = new PersistenceManager(view.getContext());
        gameDao = persistenceManager.openHelper();

        List<GameBoosterData> gbdataList = gameDao.queryForAll();
        List<AlphaApp> tempGameCache = new ArrayList<>();
        List<AlphaApp> tempAppCache = new ArrayList<>();
        List<AlphaApp> tempCache = new ArrayList<>();

        for (GameBoosterData gbdata : gbdataList) {
            // Substring match: any app type containing the exact uppercase text GAME counts as a
            // game and is labelled GAME, and every other row is labelled APP. The row id becomes
            // the item's value, and the display name comes from AppsManager.
            if (gbdata.getAppType().contains("GAME")){
                AlphaApp appData = new AlphaApp();
                appData.setChecked(gbdata.isChecked());
                appData.setPkgName(gbdata.getPackageName());
                appData.setName(AppsManager.getNormalAppName(gbdata.getPackageName(), view.getContext()));
                appData.setValue(gbdata.getId());
                appData.setType("GAME");
                tempGameCache.add(appData);
            }
            else {
                AlphaApp appData = new AlphaApp();
                appData.setChecked(gbdata.isChecked());
                appData.setPkgName(gbdata.getPackageName());
                appData.setName(AppsManager.getNormalAppName(gbdata.getPackageName(), view.getContext()));
                appData.setValue(gbdata.getId());
                appData.setType("APP");
                tempAppCache.add(appData);
            }
        }

        // Games are placed before apps, and within each group the order is that of queryForAll;
        // rows app A, game B, app C yield B, A, C.
        tempCache.addAll(tempGameCache);
        tempCache.addAll(tempAppCache);

        return tempCache;
    }

}
