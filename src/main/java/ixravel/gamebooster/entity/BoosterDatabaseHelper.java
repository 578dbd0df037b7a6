/*
 * Opens the app's SQLite database through ORMLite and creates the single GameBoosterData table,
 * dropping and recreating it whenever the schema version rises. Callers share one helper obtained
 * from getHelper, which counts each acquisition. close only releases the connection once every
 * acquisition has been matched by a close, and it then clears the cached DAOs so the next use
 * fetches fresh ones.
 */
package ixravel.gamebooster.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import ixravel.gamebooster.R;

public class BoosterDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this number makes onUpgrade drop and recreate the table, which discards all stored
     * rows.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "gamebooster.db";
    
    /**
     * Number of getHelper calls not yet matched by close; it is shared by every caller of the
     * singleton.
     */
    private static final AtomicInteger openCount = new AtomicInteger(0);
    private static BoosterDatabaseHelper instance = null;
    
    private Dao<GameBoosterData, Integer> daoGameBooster = null;
    private RuntimeExceptionDao<GameBoosterData, Integer> gameBoosterDao = null;

    public BoosterDatabaseHelper(Context context) {
        // Reads table metadata from the generated config resource instead of scanning the
        // annotations by reflection.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i(BoosterDatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTableIfNotExists(connectionSource, GameBoosterData.class);
        } catch (SQLException e) {
            Log.e(BoosterDatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Synchronized so that concurrent first calls create only one instance; only the context
     * passed on the first call is used to build it.
     */
    public static synchronized BoosterDatabaseHelper getHelper(Context context) {
        if (instance == null) {
            instance = new BoosterDatabaseHelper(context);
        }
        openCount.incrementAndGet();
        return instance;
    }
    

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
        try {
            Log.i(BoosterDatabaseHelper.class.getName(), "onUpgrade");
            // The true flag ignores errors such as a missing table, so the drop does not abort the
            // upgrade.
            TableUtils.dropTable(connectionSource, GameBoosterData.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(BoosterDatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    public Dao<GameBoosterData, Integer> getDaoGameBooster() throws SQLException {
        if (daoGameBooster == null) {
            daoGameBooster = getDao(GameBoosterData.class);
        }
        return daoGameBooster;
    }

    public RuntimeExceptionDao<GameBoosterData, Integer> getGameBoosterDao() {
        if (gameBoosterDao == null) {
            gameBoosterDao = getRuntimeExceptionDao(GameBoosterData.class);
        }
        return gameBoosterDao;
    }
    
    @Override
    public void close() {
        // Example: two getHelper calls followed by one close leave the count at 1 and the database
        // open; the second close brings it to 0 and closes it.
        if (openCount.decrementAndGet() == 0) {
            super.close();
            daoGameBooster = null;
            gameBoosterDao = null;
        }        
    }
}
