/*
 * Builds Device objects in two ways, from a Robolectric ScanResult as a freshly scanned tester or
 * from a DeviceInfo as a saved one, and checks what each yields. A scanned device carries a
 * default password but has no DeviceInfo until saveDevice creates one from its id and current
 * password. A device built from an id-only DeviceInfo has no password, so its Wi-Fi configuration
 * is open.
 */
package com.cyretor.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

/**
 * Rules of a tester: its type from the SSID, its password, and the Wi-Fi configuration to join it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private static Device scanned(String ssid) {
        // Only the SSID varies; the other ScanResult fields are fixed values.
        return new Device(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "", -50, 2412));
    }

    @Test
    public void typeComesFromTheLetterAfterThePrefix() {
        assertEquals(Device.Type.SignalTEK_II, scanned("IDEALS1001").getDeviceType());
        assertEquals(Device.Type.SignalTEK_CT, scanned("TRENDC2").getDeviceType());
        assertEquals(Device.Type.NaviTEK_II, scanned("IDEALN3").getDeviceType());
        assertEquals(Device.Type.LanXPLORER, scanned("IDEALX4").getDeviceType());
        assertEquals(Device.Type.MGig1, scanned("TRENDM5").getDeviceType());
        assertEquals(Device.Type.LanTEK, new Device(new DeviceInfo("IDEALL6")).getDeviceType());
        // The prefixes go wherever they stand, then the first type in order whose letter leads.
        assertEquals(Device.Type.SignalTEK_II, scanned("TRENDIDEALS7").getDeviceType());
        // An unknown letter after the prefix, or nothing after it at all, falls back to Generic.
        assertEquals(Device.Type.Generic, scanned("IDEALQ8").getDeviceType());
        assertEquals(Device.Type.Generic, scanned("IDEAL").getDeviceType());
    }

    @Test
    public void aScannedTestersPasswordStaysUnsavedUntilItIsSaved() {
        Device device = scanned("IDEALS1001");
        assertEquals("ideal001606", device.getPassword());
        // A scanned tester starts with a default password and is not set up.
        assertFalse(device.isSetup());

        device.setPassword("secret");
        assertNull(device.getDeviceInfo());
        // saveDevice returns true only when it creates the DeviceInfo, copying the SSID and the
        // current password; after that setPassword writes straight into the DeviceInfo, and saving
        // again returns false.
        assertTrue(device.saveDevice());
        assertEquals("secret", device.getDeviceInfo().getDevicePassword());
        assertEquals("IDEALS1001", device.getDeviceInfo().getDeviceId());

        device.setPassword("other");
        assertEquals("other", device.getDeviceInfo().getDevicePassword());
        assertFalse(device.saveDevice());
    }

    @Test
    public void wifiConfigurationQuotesSsidAndKeyOrIsOpenWithoutPassword() {
        WifiConfiguration secured = scanned("IDEALS1001").createWifiConfiguration();
        assertEquals("\"IDEALS1001\"", secured.SSID);
        // The SSID and key are wrapped in double quotes, the form WifiConfiguration needs for
        // plain-text values.
        assertEquals("\"ideal001606\"", secured.preSharedKey);
        assertFalse(secured.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

        Device open = new Device(new DeviceInfo("IDEALS2002"));
        WifiConfiguration config = open.createWifiConfiguration();
        assertEquals("\"IDEALS2002\"", config.SSID);
        assertNull(config.preSharedKey);
        // Without a password, preSharedKey stays null and key management NONE is allowed, so the
        // network is open.
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }
}
