/*
 * Owns the SQLite file that stores DeviceInfo rows through ORMLite. It creates the table on first
 * open, and on an upward version change drops and recreates it, discarding all stored rows.
 * getDeviceInfoDao lazily builds one DAO over the helper's connection source.
 */
package com.cyretor.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyretor.device.DeviceInfo;
import com.cyretor.device.DeviceInfoDao;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String LOG_TAG = "DatabaseHelper";

    private static final String DB_NAME = "cgc.db";
    private static final int DB_VERSION = 1;

    private DeviceInfoDao deviceInfoDao;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DeviceInfo.class);
        } catch (SQLException e) {
            // Only logged, so the database opens without the table.
            Log.e(LOG_TAG, "Error creating", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int previous, int next) {
        try {
            // The true flag ignores errors such as the table not existing.
            TableUtils.dropTable(connectionSource, DeviceInfo.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            // Unlike onCreate, a failure here is rethrown and stops the upgrade.
            throw new RuntimeException(e);
        }

    }

    /**
     * Synchronized so concurrent first calls share one DAO instead of each building one.
     */
    public synchronized DeviceInfoDao getDeviceInfoDao() throws SQLException {
        if (deviceInfoDao == null) {
            deviceInfoDao = new DeviceInfoDao(getConnectionSource());
        }
        return deviceInfoDao;
    }
}
