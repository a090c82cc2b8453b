/*
 * Runs the whole path from simulated phone input to storage and files. A GPS reading and a
 * two-entry Wi-Fi scan are fed to Robolectric's location and Wi-Fi shadows, the collector turns
 * each into a broadcast, and a receiver copies the collector's data set into two fields. Those
 * fields are then stored as one measurement, read back and printed through the radio-info
 * formatter, and written row by row to a Wi-Fi CSV file that is printed too. The order matters:
 * the receiver must be registered and the collector started before input arrives, and the main
 * looper must be idled for callbacks and broadcasts to run.
 */
package com.rensadex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.rensadex.xybridclientlibrary.xybridrequest.formatter.RadioInfoFormatterFactory;
import com.rensadex.xybridcommonlibrary.csv.CsvWriter;
import com.rensadex.xybridcommonlibrary.datacollector.DataCollector;
import com.rensadex.xybridcommonlibrary.datacollector.DataSet;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.measurements.MeasurementDatabase;
import com.rensadex.xybridcommonlibrary.measurements.RawMeasurement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part, run under Robolectric: collect a fix and a Wi-Fi scan with DataCollector, store
 * them in the measurement database, write them to a Wi-Fi observation file and print both back.
 * Robolectric's shadows stand in for the phone's GPS and Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectAndStoreExample {

    /**
     * Last non-null location taken from a collector broadcast, later used for the stored
     * measurement and for each CSV row's time and position.
     */
    private RXN_RefLocation_t location;
    /**
     * Last non-null Wi-Fi list from a collector broadcast, later stored and written to the CSV
     * file.
     */
    private List<RadioInfo> wifiList;

    /**
     * Builds a scan entry by setting ScanResult's public fields directly; every entry gets the
     * same capabilities string, so only address, name and level differ.
     */
    private static ScanResult accessPoint(String bssid, String ssid, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = ssid;
        result.level = level;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return result;
    }

    @Test
    public void collectStoreAndWrite() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DataCollector collector = new DataCollector(context);
        // The data set is pulled from the collector at each broadcast. A GPS broadcast's data set
        // has no Wi-Fi list, so the null checks keep the value from the earlier broadcast instead
        // of wiping it.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                DataSet dataSet = collector.getDataSet();
                if (dataSet.getLocation() != null) location = dataSet.getLocation();
                if (dataSet.getWifiInfoList() != null) wifiList = dataSet.getWifiInfoList();
            }
        }, new IntentFilter(DataCollector.XYBRID_DATA_SET_AVAILABLE));

        // The collector and each source are switched on before start, the same order the collector
        // tests use.
        collector.enable();
        collector.enableGps();
        collector.enableWifi();
        collector.start();

        // The phone's side: one GPS fix.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(49.2827);
        fix.setLongitude(-123.1207);
        fix.setAltitude(70.0);
        fix.setAccuracy(5.0f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling the main looper runs the posted location callback and delivers the collector's
        // broadcast, so location is set before the scan is fed in.
        shadowOf(Looper.getMainLooper()).idle();

        // The phone's side: one scan of two access points, then the platform's broadcast.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                accessPoint("00:1a:2b:3c:4d:01", "office", -48),
                accessPoint("00:1a:2b:3c:4d:02", "guest", -67)));
        // Setting the results alone sends nothing; this broadcast is what makes the Wi-Fi side
        // read them.
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Disabled before storing, so no further readings can change location or wifiList while
        // they are being used.
        collector.disable();

        MeasurementDatabase database = new MeasurementDatabase(context).open();
        // The null middle argument is the cell-info list, so only the location and the Wi-Fi list
        // are stored.
        database.addMeasurement(location, null, wifiList);
        for (RawMeasurement measurement : database.fetchMeasurements()) {
            System.out.println("Stored: lat " + measurement.getLocation().getLat()
                    + ", lon " + measurement.getLocation().getLon());
            for (List<RadioInfo> list : measurement.getRadioInfoLists()) {
                for (RadioInfo info : list) {
                    // String concatenation calls the formatter's toString, which gives the
                    // semicolon-joined form checked in the formatter test.
                    System.out.println("  " + RadioInfoFormatterFactory.getRadioInfoFormatter(info));
                }
            }
        }
        database.close();

        String folder = context.getFilesDir().getPath() + File.separator;
        CsvWriter writer = CsvWriter.getCsvWriter(RadioInfoType.RADIO_TYPE_WIFI);
        // With append false the file is not appended to, so each run starts a fresh file with the
        // writer's header first.
        writer.open(folder, "wifi_observations.csv", false);
        for (RadioInfo info : wifiList) {
            // Every row takes the location's own time as its UTC field, so all rows of one scan
            // share it.
            writer.writeInfo(location.getTime(), location, info);
        }
        writer.close();
        System.out.println("wifi_observations.csv:");
        for (String line : Files.readAllLines(new File(folder, "wifi_observations.csv").toPath())) {
            System.out.println("  " + line);
        }
    }
}
