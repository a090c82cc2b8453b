/*
 * Checks the measurement database. addMeasurement stores a location with a cell-info list and a
 * Wi-Fi list, and fetchMeasurements reads whole measurements back. The per-type fetch methods
 * return cursors from which fetchRadioInfo, fetchLocation and fetchUtc read one row. It also
 * checks that nothing is stored before open or for a null or empty location, and that
 * deleteDatabase empties the store while it stays open.
 */
package com.rensadex.xybridcommonlibrary.measurements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.telephony.cdma.CdmaRadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.gsm.GsmRadioInfo;
import com.rensadex.xybridcommonlibrary.wifi.WifiRadioInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasurementDatabaseTest {

    /**
     * One instance per test; each test opens and closes it itself.
     */
    private final MeasurementDatabase database = new MeasurementDatabase(RuntimeEnvironment.getApplication());

    private static RXN_RefLocation_t location(double lat, double lon, long time) {
        // Altitude and uncertainty are fixed, so only position and time vary between the locations
        // built here.
        RXN_RefLocation_t location = new RXN_RefLocation_t(lat, lon, 70.5, 8f);
        location.setTime(time);
        return location;
    }

    @Test
    public void measurementsStoreAndReadBack() {
        database.open();
        List<RadioInfo> gsm = Arrays.asList(new GsmRadioInfo(310, 260, 1234, 5678, -70, 3),
                new GsmRadioInfo(310, 260, 1234, 5679, -90, 0));
        List<RadioInfo> wifi = Arrays.asList(new WifiRadioInfo("aa:01", -55, 54, "home", "N"),
                new WifiRadioInfo("aa:02", -71, 0, "cafe", ""));
        // addMeasurement returns true when it stores; the second call has cell info but a null
        // Wi-Fi list.
        assertTrue(database.addMeasurement(location(49.25, -123.1, 1000L), gsm, wifi));
        assertTrue(database.addMeasurement(location(36.5, 10.75, 2000L),
                Arrays.asList(new CdmaRadioInfo(4, 2, 7, 12, -75)), null));

        List<RawMeasurement> measurements = database.fetchMeasurements();
        assertEquals(2, measurements.size());
        // The test does not rely on the order fetchMeasurements returns, so the two are told apart
        // by location time.
        RawMeasurement first = measurements.get(0).getLocation().getTime() == 1000L ? measurements.get(0) : measurements.get(1);
        RawMeasurement second = first == measurements.get(0) ? measurements.get(1) : measurements.get(0);
        assertEquals(location(49.25, -123.1, 1000L), first.getLocation());
        assertTrue(first.getUtc() > 0);
        // Radio lists come Wi-Fi first, then cells. Order inside each list is not relied on, hence
        // containsAll.
        assertEquals(2, first.getRadioInfoLists().size());
        assertTrue(first.getRadioInfoLists().get(0).containsAll(wifi));
        assertTrue(first.getRadioInfoLists().get(1).containsAll(gsm));
        assertEquals(36.5, second.getLocation().getLat(), 0);
        // A measurement with only cell info has that list at index 0.
        CdmaRadioInfo cdma = (CdmaRadioInfo) second.getRadioInfoLists().get(0).get(0);
        assertEquals(Arrays.asList(4, 2, 7, 12, -75),
                Arrays.asList(cdma.getNid(), cdma.getSid(), cdma.getBaseId(), cdma.getRefPn(), cdma.getRxLev()));

        // One cursor row per stored Wi-Fi reading, so two here.
        Cursor cursor = database.fetchWifiMeasurements();
        assertEquals(2, cursor.getCount());
        WifiRadioInfo row = (WifiRadioInfo) database.fetchRadioInfo(RadioInfoType.RADIO_TYPE_WIFI, cursor);
        assertTrue(wifi.contains(row));
        // The cursor may sit on either Wi-Fi row, so the expected link speed follows the MAC that
        // was read.
        assertEquals(row.getMacAddress().equals("aa:01") ? 54 : 0, (int) row.getLinkSpeed());
        assertEquals(49.25, database.fetchLocation(cursor).getLat(), 0);
        assertEquals(first.getUtc(), database.fetchUtc(cursor));
        cursor.close();

        cursor = database.fetchGsmMeasurements();
        assertEquals(2, cursor.getCount());
        GsmRadioInfo gsmRow = (GsmRadioInfo) database.fetchRadioInfo(RadioInfoType.RADIO_TYPE_GSM, cursor);
        assertTrue(gsm.contains(gsmRow));
        // Both GSM rows belong to the first measurement, so either row gives its longitude.
        assertEquals(-123.1, database.fetchLocation(cursor).getLon(), 0);
        cursor.close();

        cursor = database.fetchCdmaMeasurements();
        assertEquals(1, cursor.getCount());
        // Read through the cursor, the CDMA row must equal an info whose refPn and rxLev are zero,
        // though fetchMeasurements gave 12 and -75 for the same reading.
        assertEquals(new CdmaRadioInfo(4, 2, 7, 0, 0), database.fetchRadioInfo(RadioInfoType.RADIO_TYPE_CDMA, cursor));
        assertEquals(2000L, database.fetchLocation(cursor).getTime());
        cursor.close();
        database.close();
    }

    @Test
    public void emptyLocationsAndClosedDatabaseStoreNothing() {
        // Before open, addMeasurement stores nothing and returns false, and fetchMeasurements
        // returns an empty list rather than failing.
        assertFalse(database.addMeasurement(location(1, 2, 3), null, null));
        assertTrue(database.fetchMeasurements().isEmpty());

        database.open();
        assertFalse(database.addMeasurement(null, null, null));
        // A default-constructed location counts as empty and is refused, just like null.
        assertFalse(database.addMeasurement(new RXN_RefLocation_t(), null, null));
        assertTrue(database.fetchMeasurements().isEmpty());

        assertTrue(database.addMeasurement(location(1, 2, 3), null, null));
        // deleteDatabase removes the rows but leaves the database open for further use.
        assertTrue(database.deleteDatabase());
        assertTrue(database.isOpen());
        assertTrue(database.fetchMeasurements().isEmpty());
        database.close();
    }
}
