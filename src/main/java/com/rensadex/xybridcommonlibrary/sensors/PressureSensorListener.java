package com.rensadex.xybridcommonlibrary.sensors;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * Listens to the barometric pressure sensor and keeps the latest reading.
 * It is possible the device does not have this sensor.
 * 
 */
public class PressureSensorListener implements SensorEventListener {

	private static final String TAG = "PressureSensorListener";

	// Member Variables
	private final Context mContext;

	private final SensorManager mSensorManager;
	private final Sensor mBarometer;
	
	/**
	 * Stays 0 until the first sensor event arrives, and stays 0 if the device has no barometer.
	 */
	private float mBarometricPressure = 0;

	/**
	 * Constructor
	 * 
	 * 
	 * @param context
	 */
	public PressureSensorListener(Context context) {
		// Save Application Context
		mContext = context;
		
		// Setup the Barometer Sensor
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		// Null when the device has no pressure sensor; start() checks for this before registering.
		mBarometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_PRESSURE);

	}
	
	public float getPressure() {
		return mBarometricPressure;
	}
	
	
	/**
	 * This only silences the lint check; the call below still needs API level 9 at run time.
	 */
	@TargetApi(9)
	public float getAltitude() {
		// Standard-atmosphere formula: 1013.25 hPa gives 0 m, and lower pressure gives a higher
		// altitude.
		return SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE,
				mBarometricPressure);
	}

	/**
	 * Starts the pressure listener
	 * 
	 * @return True when a sensor is available
	 */
	public boolean start() {
		boolean active = false;

		// Check for existence before setting up listeners
		if (mBarometer != null) {
			Log.i(TAG, "Barometric Pressure Sensor started");
			mSensorManager.registerListener(this,
					mBarometer, SensorManager.SENSOR_DELAY_NORMAL);
			active = true;
		} else {
			Log.w(TAG, "Barometric Pressure Sensor failed to start");
		}
		// Return true if everything was started
		return active;
	}

	/**
	 * Stops the Pressure listeners
	 */
	public void stop() {
		Log.i(TAG, "Barometric Pressure Sensor stopped");
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Log.d(TAG, "Barometric Pressure Sensor accuracy changed: " + accuracy);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		// An event with an empty values array leaves the last reading in place.
		if (values.length > 0) {
			mBarometricPressure = values[0];
		}
	}

}
