/*
 * Maps one row of the gamebooster_data table: a unique package name, a generated id, a type string
 * and three flags (success, checked, new game). ORMLite builds instances through the no-argument
 * constructor and fills the annotated private fields directly. The column-name constants are
 * shared by the annotations and by queries that filter on package name.
 */
package ixravel.gamebooster.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Object data that is persisted to the local device to maintain internal state for each app.
 */
@DatabaseTable(tableName = "gamebooster_data")
public class GameBoosterData {

    /**
     * Column names used by the field annotations below and by query builders elsewhere, so
     * renaming one changes both the schema and the lookups.
     */
    public static final String PKGNAME_GROUP = "packageName";
    public static final String APPTYPE_GROUP = "appType";
    public static final String ISSUCCESS_GROUP = "isSuccess";
    public static final String ISCHECKED_GROUP = "isChecked";
    public static final String ISNEWGAME_GROUP = "isNewGame";

    /**
     * ORMLite needs this constructor to create objects for rows read from the database.
     */
    public GameBoosterData() {
        // Empty constructor for ORMlite
    }

    public GameBoosterData(String packageName, boolean isChecked, String appType, boolean isSuccess,
            boolean isNewGame) {
        this.packageName = packageName;
        this.checked = isChecked;
        this.appType = appType;
        this.success = isSuccess;
        this.newGame = isNewGame;
    }

    /**
     * Unique, so inserting a second row with the same package name fails in the database.
     */
    @DatabaseField(canBeNull = false, columnName = PKGNAME_GROUP, unique = true)
    private String packageName;

    /**
     * Assigned by the database on insert, so it is null on a newly constructed object until then.
     */
    @DatabaseField(columnName = "ID", generatedId = true)
    private Long id;

    /**
     * The constructor and ORMLite write this field directly, so only setAppType checks the value
     * against GAME, APP and FAIL.
     */
    @DatabaseField(canBeNull = false, columnName = APPTYPE_GROUP, defaultValue = "APP")
    private String appType;

    @DatabaseField(canBeNull = false, columnName = ISSUCCESS_GROUP, defaultValue = "false")
    private boolean success;

    @DatabaseField(canBeNull = false, columnName = ISCHECKED_GROUP, defaultValue = "false")
    private boolean checked;

    @DatabaseField(canBeNull = false, columnName = ISNEWGAME_GROUP, defaultValue = "false")
    private boolean newGame;

    public boolean isChecked() {
        return checked;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean testResult) {
        this.success = testResult;
    }

    public boolean isNewGame() {
        return newGame;
    }

    public void setIsNewGame(boolean testResult) {
        this.newGame = testResult;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppType() {
        return appType;
    }

    public Long getId() {
        return this.id;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /*
     * Sets the designated type. Allowed types: APP, GAME, FAIL; any other value throws.
     */
    public void setAppType(String type) {
        // The match uses equals, so it is case-sensitive: "game" throws the RuntimeException, and
        // a null type throws NullPointerException instead.
        if(type.equals("GAME") || type.equals("APP") || type.equals("FAIL"))
            this.appType = type;
        else
            throw new RuntimeException("Illegal type for object.");
    }
}
