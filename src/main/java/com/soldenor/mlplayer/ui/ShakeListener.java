/*
 * Takes accelerometer readings at game rate between start and stop, uses at most one every 70 ms,
 * and calls the listener when the change since the last used reading is fast enough. The last
 * reading is kept in fields, so the first reading after start is compared with zeros or with
 * values left from an earlier run.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hears the accelerometer and tells its listener when the device is shaken.
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		boolean onShake();
	}

	/** Speed (change of acceleration per second, in m/s^2) above which a move counts as a shake. */
	private static final float SPEED_THRESHOLD = 2000;
	/**
	 * Minimum milliseconds between used readings; faster events return early without touching the
	 * stored values or the time.
	 */
	private static final int UPDATE_INTERVAL_TIME = 70;

	private final SensorManager mSensorManager;
	private OnShakeListener mListener = null;
	private float mLastX, mLastY, mLastZ;
	private long mLastUpdateTime = 0;

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	public void start() {
		// A device without an accelerometer registers nothing and never reports a shake.
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - mLastUpdateTime;
		if (interval < UPDATE_INTERVAL_TIME) {
			return;
		}
		mLastUpdateTime = now;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float dx = x - mLastX, dy = y - mLastY, dz = z - mLastZ;
		mLastX = x;
		mLastY = y;
		mLastZ = z;
		// Length of the change vector divided by the elapsed milliseconds, times 10000; e.g. a
		// change of 14 over 70 ms gives 14 / 70 * 10000 = 2000, just at the threshold, while a
		// long pause makes the interval large and the speed small.
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		if (speed >= SPEED_THRESHOLD && mListener != null) {
			mListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
