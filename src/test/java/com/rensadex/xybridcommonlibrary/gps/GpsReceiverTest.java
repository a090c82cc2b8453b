/*
 * Checks the GPS receiver. After enable and start, it turns a platform location into one GPS-type
 * location and one broadcast, hands that location out only once, and ignores later readings after
 * stop. A second test shows that a reading cleared by switching the provider off never reaches
 * getLocation. The helpers fix and countBroadcasts are public static because DataCollectorTest
 * uses fix too.
 */
package com.rensadex.xybridcommonlibrary.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t.RXN_PositionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class GpsReceiverTest {

    /** A GPS fix as the platform delivers it. */
    public static Location fix(double lat, double lon, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Fixed altitude and accuracy let tests check that altitude carries over and that accuracy
        // becomes the uncertainty.
        location.setAltitude(120.5);
        location.setAccuracy(8.0f);
        location.setTime(time);
        return location;
    }

    /** Counts the broadcasts of one action that the context delivers. */
    public static AtomicInteger countBroadcasts(Context context, String action) {
        // The counter lives outside the receiver, so the test can read it after onReceive has
        // incremented it.
        AtomicInteger broadcasts = new AtomicInteger();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter(action));
        return broadcasts;
    }

    @Test
    public void fixBecomesGpsLocationOnceAndStopEndsListening() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowLocationManager shadowLocation = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        AtomicInteger broadcasts = countBroadcasts(context, GpsReceiver.XYBRID_GPS_AVAILABLE);

        GpsReceiver receiver = new GpsReceiver(context);
        receiver.enable();
        receiver.start();
        // The first-fix time reported before the location arrives becomes the location's ttff.
        shadowLocation.simulateGnssStatusFirstFix(4200);
        shadowLocation.simulateLocation(fix(49.25, -123.1, 1700000000000L));
        shadowOf(Looper.getMainLooper()).idle();

        // One location gives exactly one broadcast.
        assertEquals(1, broadcasts.get());
        RXN_RefLocation_t location = receiver.getLocation();
        assertEquals(49.25, location.getLat(), 0);
        assertEquals(-123.1, location.getLon(), 0);
        assertEquals(120.5, location.getAlt(), 0);
        assertEquals(8.0f, location.getUncertainty(), 0);
        assertEquals(1700000000000L, location.getTime());
        assertEquals(RXN_PositionType.GPS, location.getFixPositionType());
        assertEquals(4200, location.getTtff());

        // getLocation hands a location out once: a second call returns null, and the collection
        // time then reads 0.
        assertNull(receiver.getLocation());
        assertEquals(0, receiver.getCollectionTime());

        // After stop, a new location is neither stored nor broadcast.
        receiver.stop();
        shadowLocation.simulateLocation(fix(10, 20, 1700000001000L));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(receiver.getLocation());
        assertEquals(1, broadcasts.get());
    }

    @Test
    public void fixClearedBeforeItIsReadIsNotHandedOut() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowLocationManager shadowLocation = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        GpsReceiver receiver = new GpsReceiver(context);
        receiver.enable();
        receiver.start();
        shadowLocation.simulateLocation(fix(49.25, -123.1, 1700000000000L));
        // The location and the provider being switched off both reach the receiver on the idle
        // below, in that order, and the switch-off clears the stored location.
        shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(receiver.getLocation());
    }
}
