package com.wellenex.zilchR2.helper;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.wellenex.zilchR2.interfaces.ShakeListener;

/**
 * Reports a shake each time a large x movement reverses direction within 400 ms of the previous
 * large x movement.
 */
public final class ShakeSensor implements SensorListener {
	private static ShakeSensor m_hInstance = null;
	/**
	 * Static copy that only the constructor and updateSensitivity() refresh; changing Settings
	 * alone has no effect here.
	 */
	private static float m_fShakeSensitivity = Constants.DEFAULT_SENSITIVITY;
	
	public static ShakeSensor i() { return m_hInstance; }
	/**
	 * Repeated calls keep the existing instance. Settings must be initialised first.
	 */
	public static void init(Context hContext) { if (m_hInstance == null) m_hInstance = new ShakeSensor(hContext); }
	// Stops the events before the manager is dropped.
	public void deinit() { disableSensor(); m_hSensorManager = null; m_hInstance = null; }
	
	private SensorManager m_hSensorManager = null;
	
	private int m_iAccuracy = -1;
	private float m_fLastX = Float.MAX_VALUE,
				  m_fLastY = Float.MAX_VALUE;
	private boolean m_bInitialized = false;
	
	// 0 lies more than the timeout back, so the first shake only starts a series.
	private long m_lWatchdogTimestamp = 0;
	private static final int WATCHDOG_TIMEOUT = 400;
	
	private int m_iLastDirection = -1;
	
	private ShakeListener m_hListener = null;
	private boolean m_bFirstShake = true;
	
	private long m_lLockTime = 0;
	private static final int LOCK_TIMEOUT = 1000; // ms
	
	private boolean m_bShouldBeActive = false;
	private boolean m_bIsRegistered = false;
	
	private ShakeSensor(Context hContext) {
		m_hSensorManager = (SensorManager) hContext.getSystemService(Context.SENSOR_SERVICE); //TODO: Success?
		m_bInitialized = false;
		
		// TODO: not nice + getInstance again?
		m_fShakeSensitivity = Settings.i().getSensitivity();
	}
	
	/**
	 * Ignores readings for one second, then takes the next reading as the new reference.
	 */
	public void reset() {
		m_lLockTime = SystemClock.uptimeMillis();
		m_bInitialized = false;
	}
	
	public void enableSensor(ShakeListener hListener) {
		m_bShouldBeActive = true;
		m_hListener = hListener;
		
		// The listener is stored even while shaking is disabled, so updateSensorState() can
		// register it later.
		if (Settings.i().isShakeSensorEnabled()) { m_hSensorManager.registerListener(this, SensorManager.SENSOR_ORIENTATION | SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME); m_bIsRegistered = true; }
	}
	
	public void disableSensor() {
		m_bShouldBeActive = false;
		
		if (m_bIsRegistered) { m_hSensorManager.unregisterListener(m_hInstance); m_bIsRegistered = false; }
	}
	
	// workaround since running some of these methods is pretty expensive
	// (in our special case it's ok and really useful, with lots and lots of options it's not)
	public void updateSensorState() {
		boolean bShakeEnabled = Settings.i().isShakeSensorEnabled();
		
		// Acts only when the preference and the registration state disagree.
		if (!((bShakeEnabled && m_bIsRegistered) || (!bShakeEnabled && !m_bIsRegistered))) {
			if (bShakeEnabled && m_bShouldBeActive && !m_bIsRegistered) { enableSensor(m_hListener); }
			// Unregisters only; the game still wants shakes once the setting is on again.
			else if (!bShakeEnabled && m_bIsRegistered) { m_hSensorManager.unregisterListener(m_hInstance); m_bIsRegistered = false; }
		}
	}
	
	public static void updateSensitivity() {
		// TODO: not nice + getInstance again?
		m_fShakeSensitivity = Settings.i().getSensitivity();
	}
	
	@Override
	public void onAccuracyChanged(int iSensor, int iAccuracy) { if (iSensor == SensorManager.SENSOR_ACCELEROMETER) m_iAccuracy = iAccuracy; }
	@Override
	public void onSensorChanged(int iSensor, float[] arrValues) {
		// Only high-accuracy accelerometer readings count; until onAccuracyChanged reports high
		// accuracy, every event is dropped.
		if ((m_hListener == null) ||
			(iSensor != SensorManager.SENSOR_ACCELEROMETER) ||
		    (m_iAccuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH)) return; 
		
		if (m_lLockTime != 0) {
			if (SystemClock.uptimeMillis()-m_lLockTime < LOCK_TIMEOUT) return;
			else m_lLockTime = 0;
		}
		
		// X: links/rechts
		// Y: vorne/hinten
		// Z: auf/ab
		
		if (!m_bInitialized) {
			m_bInitialized = true;
			
			m_fLastX = arrValues[0];
			m_fLastY = arrValues[1];
		}
		else {
			float fDiffX = arrValues[0]-m_fLastX,
				  fDiffY;
			
			// With sensitivity 4, a change from 1 to -4 (diff -5) counts, while a change from 1 to
			// -2 does not.
			if (Math.abs(fDiffX) > m_fShakeSensitivity) {
				fDiffY = arrValues[1]-m_fLastY;
				
				m_fLastX = arrValues[0];
				m_fLastY = arrValues[1];
				
				long lCurrentTime = SystemClock.uptimeMillis(),
					 lTimeDiff = lCurrentTime-m_lWatchdogTimestamp;
				
				// direction: 1 for a negative x change, 0 otherwise
				if (lTimeDiff > WATCHDOG_TIMEOUT) {
					// A gap over 400 ms starts a new series; the first movement only records its
					// direction and does not notify.
					m_bFirstShake = true;
					m_lWatchdogTimestamp = lCurrentTime;
					m_iLastDirection = (fDiffX < 0) ? 1 : 0;
				} else {
					m_lWatchdogTimestamp = lCurrentTime;
					int iDirection = (fDiffX < 0) ? 1 : 0;
					
					// Only a reversal fires OnShake, so repeated moves in one direction do
					// nothing. The first-shake flag is true only for the first reversal of a
					// series.
					if (m_iLastDirection != iDirection) {
						m_iLastDirection = iDirection;
						
						l.v("x:" + (int)fDiffX + "y:" + (int)fDiffY);
						
						m_hListener.OnShake(m_iLastDirection, fDiffX, fDiffY, m_bFirstShake);
						m_bFirstShake = false;
					}
				}
			}
			else {	// initializing values so we don't have to set up a timer
					// that takes care about resetting the last values
				m_fLastX = arrValues[0];
				m_fLastY = arrValues[1];
			}
		}
	}
}
