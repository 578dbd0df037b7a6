/*
 * Reads and updates stored GameBoosterData rows on behalf of one context. updateApp,
 * updateAppFromDB and getGBDataFromName first call openHelper, which acquires the shared
 * BoosterDatabaseHelper and its RuntimeExceptionDao once per instance. closeHelper gives that
 * acquisition back, so the shared open count reaches zero only after each manager that opened the
 * helper has closed it. Rows are found either by the numeric id carried in an AlphaApp or by
 * package name.
 */
package ixravel.gamebooster.managers;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ixravel.gamebooster.entity.AlphaApp;
import ixravel.gamebooster.entity.BoosterDatabaseHelper;
import ixravel.gamebooster.entity.GameBoosterData;

/**
 * Manages the persistence of our game booster data.
 */

public class PersistenceManager {
    /**
     * Null until openHelper runs and again after closeHelper; it keeps one instance from acquiring
     * the shared helper twice.
     */
    private BoosterDatabaseHelper helper;
    private final Context context;
    private RuntimeExceptionDao<GameBoosterData, Integer> gameBoosterDao;

    public PersistenceManager(Context context) {
        this.context = context;
    }

    /*
     * This Method updates an AlphaApp that is already in the database
     */
    public void updateApp(AlphaApp alphaApp) {

        if (gameBoosterDao == null) {
            gameBoosterDao = openHelper();
        }

        Log.i("PERSITENCEMANAGER", "Updating App " + alphaApp.getName());
        Log.i("PERSITENCEMANAGER", "Updating App " + alphaApp.isChecked());

        // The AlphaApp's value is used as the row id and narrowed to int to fit the DAO's Integer
        // key. Only the checked flag is copied back, so the other columns keep their stored
        // values.
        GameBoosterData gbData = gameBoosterDao.queryForId((int)alphaApp.getValue());
        gbData.setChecked(alphaApp.isChecked());
        gameBoosterDao.update(gbData);

    }

    public void updateAppFromDB(GameBoosterData gbToUpdate) {

        if (gameBoosterDao == null) {
            gameBoosterDao = openHelper();
        }
        // Finds the stored row by package name instead of by gbToUpdate's own id, so an object
        // that was never saved, whose id is null, still updates the matching row.
        int i = (int)getIDFromPackageName(gbToUpdate.getPackageName());
        GameBoosterData gbData = gameBoosterDao.queryForId(i);

        // setAppType checks the type again, so an unrecognized type throws before anything is
        // written.
        gbData.setAppType(gbToUpdate.getAppType());
        gbData.setIsNewGame(gbToUpdate.isNewGame());
        gbData.setSuccess(gbToUpdate.isSuccess());
        gbData.setChecked(gbToUpdate.isChecked());
        gameBoosterDao.update(gbData);

    }

    /*
     * Searches by package name and returns the long id, can be casted to int
     */
    public long getIDFromPackageName(String packageName) {
        // Stays 0 when no row matches or the query throws.
        long id = 0;
        List<GameBoosterData> queryReturnedApp;
        try {
            QueryBuilder<GameBoosterData, Integer> queryBuilder = gameBoosterDao.queryBuilder();
            Where<GameBoosterData, Integer> where = queryBuilder.where();
            where.eq(GameBoosterData.PKGNAME_GROUP, packageName);
            PreparedQuery<GameBoosterData> preparedQuery = queryBuilder.prepare();
            queryReturnedApp = gameBoosterDao.query(preparedQuery);
            // Package names are unique, so at most one row is returned and the first one is taken.
            if (queryReturnedApp.size() != 0) {
                id = queryReturnedApp.get(0).getId();
            }
        } catch (SQLException e) {
            Log.i("PersistenceManager", "ERROR " + e.toString());
        }
        return id;
    }

    /*
     * Searches by package name and returns the matching entries, or null on error
     */
    public List<GameBoosterData> getGBDataFromName(String packageName) {
        // Stays null only when the query throws; when nothing matches, the query returns an empty
        // list.
        List<GameBoosterData> queryReturnedApp = null;

        if (gameBoosterDao == null) {
            gameBoosterDao = openHelper();
        }

        try {
            QueryBuilder<GameBoosterData, Integer> queryBuilder = gameBoosterDao.queryBuilder();
            Where<GameBoosterData, Integer> where = queryBuilder.where();
            where.eq(GameBoosterData.PKGNAME_GROUP, packageName);
            PreparedQuery<GameBoosterData> preparedQuery = queryBuilder.prepare();
            queryReturnedApp = gameBoosterDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.i("PersistenceManager", "ERROR " + e.toString());
        }
        return queryReturnedApp;
    }

    public RuntimeExceptionDao<GameBoosterData, Integer> openHelper() {
        if (helper == null) {
            // Each acquisition adds one to the shared helper's open count, and the DAO is fetched
            // along with it.
            helper = BoosterDatabaseHelper.getHelper(context);
            gameBoosterDao = helper.getGameBoosterDao();
        }
        return gameBoosterDao;
    }

    public void closeHelper() {
        if (helper != null) {
            // Lowers the shared count by one; the database connection closes only when the count
            // reaches zero.
            helper.close();
            helper = null;
        }
    }

}
