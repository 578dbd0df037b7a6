/*
 * Collects games flagged new in the database, hands them to the view as display items and clears
 * each one's flag as it is collected. The persistence manager is created on first use and reused,
 * while the DAO is held only for the call. The Mortar load and save callbacks only log.
 */
package ixravel.gamebooster.presenter;

import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ixravel.gamebooster.activity.iview.InterfaceNewGameView;
import ixravel.gamebooster.entity.AlphaApp;
import ixravel.gamebooster.entity.GameBoosterData;
import ixravel.gamebooster.managers.PersistenceManager;
import ixravel.gamebooster.presenter.ipresenter.InterfaceNewGamePresenter;
import ixravel.gamebooster.util.AppsManager;

import mortar.Presenter;
import mortar.bundler.BundleService;

public class NewGamePresenter extends Presenter<InterfaceNewGamePresenter> {

    private PersistenceManager persistenceManager;
    private final InterfaceNewGameView view;

    public NewGamePresenter(InterfaceNewGameView view){
        this.view = view;
    }


    @Override
    protected BundleService extractBundleService(InterfaceNewGamePresenter v) {
        Log.d("NewGamePresenter", "extractBundleService");
        return BundleService.getBundleService(v.getContext());
    }

    /**
     * MortarPresenter callbacks
     */
    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        Log.d("NewGamePresenter", "onLoad");
    }

    @Override
    protected void onSave(Bundle outState) {
        super.onSave(outState);
        Log.d("NewGamePresenter", "onSave");
    }

    public List<AlphaApp> getNewGames(){
        if (persistenceManager == null)
            persistenceManager = new PersistenceManager(view.getContext());

        RuntimeExceptionDao<GameBoosterData, Integer> gameDao = persistenceManager.openHelper();

        List<AlphaApp> newGames = new ArrayList<>();

        List<GameBoosterData> gbdataList;
        QueryBuilder<GameBoosterData,Integer> queryBuilder = gameDao.queryBuilder();

        try {
            // Building the query is the step that throws SQLException here; if it fails, the error
            // is logged and an empty list is returned.
            PreparedQuery<GameBoosterData> preparedQuery = queryBuilder.where().eq("isNewGame", true).prepare();
            gbdataList = gameDao.query(preparedQuery);

            for(GameBoosterData gbdata : gbdataList){
                // Rows flagged new whose app type lacks the text GAME are skipped and keep their
                // flag.
                if(gbdata.getAppType().contains("GAME")) {

                    if (gbdata.isNewGame()) {
                        AlphaApp appData = new AlphaApp();
                        appData.setChecked(gbdata.isChecked());
                        appData.setPkgName(gbdata.getPackageName());
                        appData.setName(AppsManager.getNormalAppName(gbdata.getPackageName(), view.getContext()));
                        appData.setValue(gbdata.getId());
                        newGames.add(appData);
                        // Each game's flag is cleared and saved right after it is added, so a
                        // second call returns only games flagged since the first.
                        gbdata.setIsNewGame(false);
                        persistenceManager.updateAppFromDB(gbdata);
                        Log.i("NewGamePresenter", "New games presenter New game: " + appData.getPkgName());
                    }
                }
            }
        }catch (SQLException e) {
            Log.e("NewGamePresenter", "ERROR: " + e.toString());
        }
        return newGames;
    }


}
