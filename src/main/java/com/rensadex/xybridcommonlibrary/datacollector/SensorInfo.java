package com.rensadex.xybridcommonlibrary.datacollector;

/**
 * SensorInfo stores information about on-device sensors used for observations
 */

public class SensorInfo {
	/**
	 * The type is shared by all instances and has no setter.
	 */
	private static final RadioInfoType mSensorType = RadioInfoType.RADIO_TYPE_SENSOR;
	/**
	 * The value is 0.0 until setPressure() is called.
	 */
	private float mPressure = 0.0f;
	
	public RadioInfoType getRadioType() {
		return mSensorType;
	}
	
	public SensorInfo setPressure(float pressure) {
		mPressure = pressure;
		return this; // support method chaining
	}
		
	public float getPressure() {
		return mPressure;
	}
}
