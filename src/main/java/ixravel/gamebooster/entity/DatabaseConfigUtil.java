package ixravel.gamebooster.entity;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Used to generate the config file for the ORMLite database classes instead of doing it through
 * reflection.
 */
public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * Run off-device to regenerate the config file that the helper constructor loads as
     * R.raw.ormlite_config.
     */
    public static void main(String[] args) throws IOException, SQLException {
        writeConfigFile("ormlite_config.txt");
    }
}
