/*
 * Checks that the collector, started with GPS, Wi-Fi and telephony on, turns each simulated
 * location and each scan-results broadcast into its own data-set broadcast of the matching type,
 * and that disable stops them. A receiver registered on the collector's action records each data
 * set and type as it goes out.
 */
package com.rensadex.xybridcommonlibrary.datacollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.rensadex.xybridcommonlibrary.gps.GpsReceiverTest;
import com.rensadex.xybridcommonlibrary.wifi.WifiRadioInfo;
import com.rensadex.xybridcommonlibrary.wifi.WifiReceiverTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataCollectorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver in broadcast order, so each index matches the same index in types.
     */
    private final List<DataSet> dataSets = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();

    private DataCollector startedCollector() {
        DataCollector collector = new DataCollector(context);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Read inside onReceive, so each entry is what the collector held when that
                // broadcast went out.
                dataSets.add(collector.getDataSet());
                types.add(collector.getBroadcastDataType());
            }
        }, new IntentFilter(DataCollector.XYBRID_DATA_SET_AVAILABLE));
        collector.enable();
        collector.enableGps();
        collector.enableWifi();
        collector.enableTelephony();
        collector.start();
        // Idling runs anything start posted to the main looper before the test feeds in a
        // location.
        shadowOf(Looper.getMainLooper()).idle();
        return collector;
    }

    @Test
    public void fixAndScanGiveDataSetsUntilDisabled() {
        DataCollector collector = startedCollector();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        shadowOf(locationManager).simulateLocation(GpsReceiverTest.fix(49.25, -123.1, 1700000000000L));
        shadowOf(Looper.getMainLooper()).idle();
        List<ScanResult> scan = Arrays.asList(WifiReceiverTest.accessPoint("00:11:22:33:44:55", "cafe", -60, "[ESS]"));
        shadowOf(wifiManager).setScanResults(scan);
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // One broadcast per event, typed GPS then Wi-Fi in the order the events came.
        assertEquals(Arrays.asList(DataCollector.BROADCAST_DATA_TYPE_GPS, DataCollector.BROADCAST_DATA_TYPE_WIFI), types);
        assertEquals(49.25, dataSets.get(0).getLocation().getLat(), 0);
        // The data set from the GPS broadcast carries no Wi-Fi list.
        assertNull(dataSets.get(0).getWifiInfoList());
        WifiRadioInfo wifi = (WifiRadioInfo) dataSets.get(1).getWifiInfoList().get(0);
        assertEquals("00:11:22:33:44:55", wifi.getMacAddress());
        assertEquals(-60, (int) wifi.getRxLev());

        // After disable, neither a new location nor a scan broadcast adds a data set, so the count
        // stays at 2.
        collector.disable();
        shadowOf(locationManager).simulateLocation(GpsReceiverTest.fix(10, 20, 1700000001000L));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, dataSets.size());
    }
}
