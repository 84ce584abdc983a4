package com.cyretor.device;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stores the information required to connect to a {@link Device}.
 */
@DatabaseTable(tableName = DeviceInfoDao.TABLE_NAME)
public class DeviceInfo {

    /**
     * Device identifier, used as the primary key.
     */
    @DatabaseField(columnName = DeviceInfoDao.COLUMN_DEVICE_ID, id = true)
    private String deviceId;

    /**
     * Passwords are optional.
     */
    @DatabaseField(columnName = DeviceInfoDao.COLUMN_DEVICE_PASSWORD)
    private String devicePassword;

    /**
     * No-argument constructor needed by ORMLite to build rows.
     */
    public DeviceInfo() {
        // NO-OP
    }

    /**
     * The password stays null until set.
     */
    public DeviceInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    @Override
    public String toString() {
        return "deviceId: " + deviceId;
    }

}
