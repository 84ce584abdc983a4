/*
 * ORMLite DAO for DeviceInfo rows. DeviceInfo's annotations use these table and column constants,
 * so changing one here changes the names the mapping reads and writes.
 */
package com.cyretor.device;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class DeviceInfoDao extends BaseDaoImpl<DeviceInfo, Long> {

    public static final String TABLE_NAME = "DeviceInfo";

    public static final String COLUMN_DEVICE_ID = "deviceId";
    public static final String COLUMN_DEVICE_PASSWORD = "devicePassword";

    public DeviceInfoDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DeviceInfo.class);
    }

}
