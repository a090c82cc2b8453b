/*
 * Drives PressureSensorListener and DataCollector under Robolectric with a shadow sensor manager.
 * The first test adds a shadow barometer, starts the listener, pushes two pressure readings and
 * checks pressure and altitude, then checks that stop unregisters the listener. The second runs
 * with no barometer and checks that start fails and that a GPS-only collection carries no sensor
 * info.
 */
package com.rensadex.xybridcommonlibrary.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;

import com.rensadex.xybridcommonlibrary.datacollector.DataCollector;
import com.rensadex.xybridcommonlibrary.gps.GpsReceiverTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class PressureSensorListenerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    @Test
    public void sensorEventSetsPressureAndAltitude() {
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        // The barometer is added before start. Here start returns true, while in the second test,
        // where no barometer is added, it returns false.
        shadowOf(sensorManager).addSensor(barometer);
        PressureSensorListener listener = new PressureSensorListener(context);

        assertTrue(listener.start());
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(barometer, new float[] {SensorManager.PRESSURE_STANDARD_ATMOSPHERE}).build());
        assertEquals(1013.25f, listener.getPressure(), 0);
        // Standard atmosphere pressure is expected to give zero altitude, within a hundredth.
        assertEquals(0f, listener.getAltitude(), 0.01f);

        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(barometer, new float[] {900f}).build());
        assertEquals(900f, listener.getPressure(), 0);
        // Lower pressure gives higher altitude, and the check only asks that 900 hPa gives more
        // than 900, not an exact figure.
        assertTrue(listener.getAltitude() > 900f);

        listener.stop();
        assertFalse(shadowOf(sensorManager).hasListener(listener));
    }

    @Test
    public void withoutSensorNothingStartsAndDataSetHasNoSensorInfo() {
        assertFalse(new PressureSensorListener(context).start());

        // Only GPS is enabled on the collector, so the data set built from the fix is expected to
        // hold no sensor info.
        DataCollector collector = new DataCollector(context);
        collector.enable();
        collector.enableGps();
        collector.start();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(GpsReceiverTest.fix(49.25, -123.1, 1700000000000L));
        // Idling the main looper delivers the simulated location to the collector before its
        // broadcast type and data set are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DataCollector.BROADCAST_DATA_TYPE_GPS, collector.getBroadcastDataType());
        assertNull(collector.getDataSet().getSensorInfo());
    }
}
