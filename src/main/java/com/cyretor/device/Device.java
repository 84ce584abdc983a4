/*
 * Represents one tester, which is either found by a Wi-Fi scan (ScanResult) or saved (DeviceInfo);
 * when a saved record exists, its ID and password win. Until saveDevice creates the DeviceInfo,
 * the password lives in unsavedPassword, which starts at a built-in default, and getPassword and
 * setPassword choose the store through isSetup. The ID drives the rest: the network SSID, the
 * tester type from the letter after a removed brand prefix, and the per-device folder in external
 * storage that hasDownloads inspects. createWifiConfiguration joins with a fixed client address on
 * the tester's /24 network.
 */
package com.cyretor.device;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.cyretor.R;
import com.cyretor.connectivity.WiFiConfiguration;

import java.io.File;
import java.net.InetAddress;

public class Device {
	private static final String TAG = "Device";

	public static final String IP_ADDRESS = "192.168.50.1";
	public static final String FTP_USERNAME = "idealftp";
	public static final String FTP_PASSWORD = "ideal123";
	public static final String SSID_TREND_PREFIX = "TREND";
	public static final String SSID_IDEAL_PREFIX = "IDEAL";
	private static final String IP_ADDRESS_CLIENT = "192.168.50.100";
	private static final String DEFAULT_PASSWORD = "ideal001606";
	public static final String FTP_DIR_JOB = "/idealJobs/";
	public static final String FTP_DIR_REPORT = "/idealReports/";
	public static final String FTP_FILE_REQUEST = "idealReportRequest";
	public static final String FTP_FILE_STATUS = "idealReportStatus";
	/**
	 * System property that points the FTP connection at another address than the tester's.
	 */
	public static final String FTP_ADDRESS_PROPERTY = "com.cyretor.ftp.address";

	/**
	 * This field is null for a device built from DeviceInfo until setWifiScanResult sets it.
	 */
	private ScanResult wifiScanResult;
	private DeviceInfo deviceInfo;
	private String unsavedPassword;

	public Device(ScanResult wifiScanResult) {
		this.wifiScanResult = wifiScanResult;
		unsavedPassword = DEFAULT_PASSWORD;
	}

	public Device(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	/**
	 * The tester's FTP address: the FTP_ADDRESS_PROPERTY setting, by default IP_ADDRESS.
	 */
	public static String getFtpAddress() {
		// The property is read on each call, so a value set later applies to the next call; when
		// it is unset, IP_ADDRESS is returned.
		return System.getProperty(FTP_ADDRESS_PROPERTY, IP_ADDRESS);
	}

	public String getDeviceId() {
		// The saved ID comes first, then the scanned SSID, and an empty string when neither
		// exists.
		if (deviceInfo != null) {
			return deviceInfo.getDeviceId();
		}
		if (wifiScanResult != null) {
			return wifiScanResult.SSID;
		}
		return "";
	}

	public String getReadableId() {
		return getDeviceId();
	}

	public boolean isSetup() {
		return deviceInfo != null;
	}

	/**
	 * Returns true only when this call created the DeviceInfo, and only then is the pending
	 * password copied into it; a saved device keeps its own.
	 */
	public boolean saveDevice() {
		boolean newInstance = false;
		if (deviceInfo == null) {
			newInstance = true;
			// The record is keyed by the current ID, which here is the scanned SSID, or empty when
			// there is no scan result.
			deviceInfo = new DeviceInfo(getDeviceId());
			deviceInfo.setDevicePassword(unsavedPassword);
		}
		return newInstance;
	}

	public String getPassword() {
		return isSetup() ? deviceInfo.getDevicePassword() : unsavedPassword;
	}

	public void setPassword(String password) {
		if (isSetup()) {
			deviceInfo.setDevicePassword(password);
		} else {
			unsavedPassword = password;
		}
	}

	public ScanResult getWifiScanResult() {
		return wifiScanResult;
	}

	public void setWifiScanResult(ScanResult scanResult) {
		wifiScanResult = scanResult;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public boolean isFor(ScanResult scanResult) {
		// The comparison is an exact, case-sensitive match; scanResult must not be null.
		return getDeviceId().equals(scanResult.SSID);
	}

	public Type getDeviceType() {
		// replace removes every occurrence of each prefix, not only a leading one; for example,
		// "IDEALS1" becomes "S1", which then matches SignalTEK_II by "S".
		String deviceId = getDeviceId().replace(SSID_IDEAL_PREFIX, "").replace(SSID_TREND_PREFIX, "");
		// The first match in declaration order wins; Generic's null ID is skipped, so it is only
		// the fallback.
		for (Type type : Type.values()) {
			String id = type.getTypeId();
			if (id != null && deviceId.startsWith(id)) {
				return type;
			}
		}
		return Type.Generic;
	}

	public File getDataDirectory() {
		File extDir = new File(Environment.getExternalStorageDirectory() + "/Documents");
		File idealDir = new File(extDir, "IDEAL");
		return new File(idealDir, getReadableId());
	}

	@Override
	public String toString() {
		return isSetup() ? "Device (setup) " + deviceInfo.toString() : "Device (found) ID: " + getDeviceId();
	}

	public WifiConfiguration createWifiConfiguration() {
		WifiConfiguration config = new WifiConfiguration();
		// The SSID and passphrase are wrapped in double quotes, the form WifiConfiguration takes
		// for plain-text values.
		config.SSID = String.format("\"%s\"", getDeviceId());

		String password = getPassword();
		// A null or empty password gives an open network (KeyMgmt.NONE) instead of a pre-shared
		// key.
		if (!TextUtils.isEmpty(password)) {
			config.preSharedKey = String.format("\"%s\"", password);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}

		try {
			// Any failure is only logged, so the configuration is still returned, possibly with
			// only part of the static settings applied.
			WiFiConfiguration.setFixedIP(config, InetAddress.getByName(IP_ADDRESS_CLIENT), 24, InetAddress.getByName(IP_ADDRESS));
		} catch (Exception e) {
			Log.e(TAG, "Error setting fixed IP", e);
		}

		return config;
	}

	public boolean hasDownloads() {
		File reportDir = getDataDirectory();
		// list() returns null when the folder is missing or unreadable, which counts as no
		// downloads.
		String[] reports = reportDir.list();
		return reports != null && reports.length > 0;
	}

	/**
	 * Each constant carries the one-letter ID prefix that getDeviceType matches, a description
	 * string, small and large icons, and a product name.
	 */
	public enum Type {
					SignalTEK_II("S", R.string.device_list_description_tester_type_signal_tek_ii, R.drawable.tester_small_signal_tek_ii,
							R.drawable.tester_large_signal_tek_ii, "SignalTEK-II"),
					SignalTEK_CT("C", R.string.device_list_description_tester_type_signal_tek_ct, R.drawable.tester_small_signal_tek_ct,
							R.drawable.tester_large_signal_tek_ct, "SignalTEK-CT"),
					NaviTEK_II("N", R.string.device_list_description_tester_type_navi_tek_ii, R.drawable.tester_small_navi_tek_ii,
							R.drawable.tester_large_navi_tek_ii, "NaviTEK-II"),
					LanXPLORER("X", R.string.device_list_description_tester_type_lan_xplorer, R.drawable.tester_small_lan_xplorer,
							R.drawable.tester_large_lan_xplorer, "LanXPLORER"),
					MGig1("M", R.string.device_list_description_tester_type_m_gig_1, R.drawable.tester_small_m_gig_1,
							R.drawable.tester_large_m_gig_1, "MGig1"),
					LanTEK("L", R.string.device_list_description_tester_type_lan_tek, R.drawable.tester_small_lan_tek,
							R.drawable.tester_large_lan_tek, "LanTEK"),
					/**
					 * The null type ID keeps Generic out of prefix matching.
					 */
					Generic(null, R.string.device_list_tester_type_generic, R.drawable.tester_small_generic,
							R.drawable.tester_large_generic, "Generic");

		private final String typeId;
		private final int stringId;
		private final int smallIconId;
		private final int largeIconId;
		private final String productName;

		private Type(String id, int stringId, int smallIconId, int largeIconId, String productName) {
			this.typeId = id;
			this.stringId = stringId;
			this.smallIconId = smallIconId;
			this.largeIconId = largeIconId;
			this.productName = productName;
		}

		public String getTypeId() {
			return typeId;
		}

		public int getStringId() {
			return stringId;
		}

		public int getSmallIconId() {
			return smallIconId;
		}

		public int getLargeIconId() {
			return largeIconId;
		}

		public String getProductName() {
			return productName;
		}
	}
}
