/*
 * Tests WifiReceiver with the shadow WifiManager. A scan's results become a list of WifiRadioInfo
 * announced by an XYBRID_WIFI_AVAILABLE broadcast, and turning Wi-Fi off disables the receiver.
 * Each test enables the receiver, triggers a scan or a broadcast, and idles the main looper so the
 * receiver handles the intent before its state is read.
 */
package com.rensadex.xybridcommonlibrary.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.gps.GpsReceiverTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WifiReceiverTest {

    /** One access point as a scan reports it. */
    public static ScanResult accessPoint(String bssid, String ssid, int level, String capabilities) {
        // Only the four fields the receiver is tested on are set, and the rest keep ScanResult's
        // defaults.
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = ssid;
        result.level = level;
        result.capabilities = capabilities;
        return result;
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    @Test
    public void scanGivesStrongestFirstWithoutAdHocOnce() {
        AtomicInteger broadcasts = GpsReceiverTest.countBroadcasts(context, WifiReceiver.XYBRID_WIFI_AVAILABLE);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        // The connected BSSID matches the "home" result, so only that entry should get the 54 link
        // speed.
        shadowOf(connection).setBSSID("aa:aa:aa:aa:aa:02");
        shadowOf(connection).setLinkSpeed(54);
        shadowOf(wifiManager).setConnectionInfo(connection);
        // The results arrive out of level order and include an IBSS network that is the strongest
        // of all.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                accessPoint("aa:aa:aa:aa:aa:01", "weak", -80, "[WPA2]"),
                accessPoint("aa:aa:aa:aa:aa:02", "home", -50, "[ESS]"),
                accessPoint("aa:aa:aa:aa:aa:03", "adhoc", -40, "[IBSS]")));

        WifiReceiver receiver = new WifiReceiver(context);
        receiver.enable();
        receiver.start(); // the shadow's scan sends SCAN_RESULTS_AVAILABLE_ACTION
        shadowOf(Looper.getMainLooper()).idle();

        // There is one broadcast, and the ad hoc entry is dropped, leaving two entries sorted by
        // level with the strongest first.
        assertEquals(1, broadcasts.get());
        List<RadioInfo> list = receiver.getWifiInfoList();
        assertEquals(2, list.size());
        WifiRadioInfo strongest = (WifiRadioInfo) list.get(0);
        WifiRadioInfo weakest = (WifiRadioInfo) list.get(1);
        assertEquals("aa:aa:aa:aa:aa:02", strongest.getMacAddress());
        assertEquals("home", strongest.getSsid());
        assertEquals(54, (int) strongest.getLinkSpeed());
        assertEquals("aa:aa:aa:aa:aa:01", weakest.getMacAddress());
        // An entry that does not match the current connection reports link speed 0.
        assertEquals(0, (int) weakest.getLinkSpeed());
        // The list is handed out once, so a second call right after returns null.
        assertNull(receiver.getWifiInfoList());
    }

    @Test
    public void scanWithoutResultListGivesNothing() {
        AtomicInteger broadcasts = GpsReceiverTest.countBroadcasts(context, WifiReceiver.XYBRID_WIFI_AVAILABLE);
        // A null result list combined with a results-available broadcast produces no broadcast and
        // no list.
        shadowOf(wifiManager).setScanResults(null);
        WifiReceiver receiver = new WifiReceiver(context);
        receiver.enable();
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, broadcasts.get());
        assertNull(receiver.getWifiInfoList());
    }

    @Test
    public void wifiSwitchedOffDisablesReceiver() {
        WifiReceiver receiver = new WifiReceiver(context);
        receiver.enable();
        assertTrue(receiver.isEnabled());

        // Wi-Fi is switched off on the manager, then the state broadcast is sent by hand so the
        // receiver sees the disabled state.
        wifiManager.setWifiEnabled(false);
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(receiver.isEnabled());
    }
}
