package com.ixravel.thecleaner.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One use of an app, a row of the "app_usage" table that AppsManager ranks the apps by.
 */
@DatabaseTable(tableName = "app_usage")
public class AppUsage {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private String packageName;

    @DatabaseField
    private int taskId;

    @DatabaseField
    private int numRunning;

    @DatabaseField
    private int numActivities;

    /**
     * Seconds since the epoch: AppsManager compares it with seconds and reads it with
     * date(time, 'unixepoch').
     */
    @DatabaseField
    private long time;

    AppUsage() {
        // for ORMLite
    }

    public AppUsage(String packageName, int taskId, int numRunning, int numActivities) {
        this.packageName = packageName;
        this.taskId = taskId;
        this.numRunning = numRunning;
        this.numActivities = numActivities;
        this.time = System.currentTimeMillis() / 1000;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
