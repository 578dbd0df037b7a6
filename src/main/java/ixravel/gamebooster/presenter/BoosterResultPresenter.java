/*
 * Runs a game boost through AppsManager and clears the new-game flag on a stored app row, for a
 * view that supplies the Android context. The persistence manager is created on first use and kept
 * for later calls. The Mortar load and save callbacks only log.
 */
package ixravel.gamebooster.presenter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import ixravel.gamebooster.activity.iview.InterfaceBoosterResultView;
import ixravel.gamebooster.entity.GameBoosterData;
import ixravel.gamebooster.managers.PersistenceManager;
import ixravel.gamebooster.presenter.ipresenter.InterfaceBoosterResultPresenter;
import ixravel.gamebooster.util.AppsManager;

import mortar.Presenter;
import mortar.bundler.BundleService;

public class BoosterResultPresenter extends Presenter<InterfaceBoosterResultPresenter> {

    private final InterfaceBoosterResultView view;
    private PersistenceManager persistenceManager;

    public BoosterResultPresenter(InterfaceBoosterResultView view) {
        this.view = view;
    }

    @Override
    public BundleService extractBundleService(InterfaceBoosterResultPresenter view) {
        // Ignores the argument and resolves the bundle service from the held view's context.
        return BundleService.getBundleService(getContext());
    }

    /**
     * MortarPresenter callbacks
     */
    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        Log.d("BoosterResultPresenter", "onLoad");
    }
    @Override
    protected void onSave(Bundle outState) {
        super.onSave(outState);
        Log.d("BoosterResultPresenter", "onSave");
    }

    /**
     * Returns whatever AppsManager.boostGame gives for this context and type, unchanged.
     */
    public int startBoost(Context context, String type){
        int boost = AppsManager.boostGame(context, type);
        return boost;
    }

    public void removeGameFromNewList(String gamePackageName){
        if(persistenceManager == null)
            persistenceManager = new PersistenceManager(getContext());
        // Assumes at least one row matches the package name; only the first match has its flag
        // cleared and is written back.
        List gbdataList = persistenceManager.getGBDataFromName(gamePackageName);
        GameBoosterData tempFolderData = (GameBoosterData) gbdataList.get(0);
        tempFolderData.setIsNewGame(false);
        persistenceManager.updateAppFromDB(tempFolderData);
    }

    public Context getContext(){
        return view.getContext();
    }
}
