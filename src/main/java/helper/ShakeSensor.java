package helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import interfaces.ShakeListener;

/// The class which implements the Shake sensor to retrieve relative
/// acceleration information from the movement of the phone.
/// It uses a strategy to get rid of unwanted shakes.
public final class ShakeSensor implements SensorEventListener
{
	// *** Static members ***
	
	/// Static instance variable
	private static ShakeSensor m_hInstance;
	
	/// The minimal acceleration difference that counts as a shake
	private static float		m_fShakeSensitivity;
	
	/// Watchdog timeout in ms, if the time between the two shakes exceeds
	/// this limit, then the time watchdog restarts.
	private static final int	WATCHDOG_TIMEOUT = 400;
	/**
	 * After reset(), every event within this many ms is dropped.
	 */
	private static final int	LOCK_TIMEOUT = 1000;
	// *** End of Static members  ***
	
	
	// *** Members ***
	
	/// The sensor manager for accessing h/w
	private SensorManager 		m_hSensorManager;
	
	/// The current accuracy of the sensor
	private int					m_iAccuracy;
	
	/// The interfaced listener called when the shake movement is detected
	private ShakeListener		m_hListener;
	
	/// Last values of the recognized shakes
	private float				m_fLastX;
	private float				m_fLastY;
	
	/// Shake sensor initialisation flag
	private boolean				m_bInitialized;
	
	/// The first shake time
	private long				m_lWatchdogTimestamp;
	
	/// The last shake direction detected
	private int					m_iLastDirection;
	
	/// If the shake detected was the first or not
	private	boolean				m_bFirstShake;
	
	/// To lock the rolls in a moment after the re-roll
	private long				m_lLockTime;
	
	/**
	 * m_bShouldBeActive means the game wants shakes. m_bIsRegistered means the listener is
	 * actually registered with the sensor manager.
	 */
	private boolean				m_bShouldBeActive;
	private	boolean				m_bIsRegistered;
	// *** End of Members ***
	
	
	/// Initializing the instance
	static
	{
		m_hInstance = null;
		// This is overwritten in the constructor from Settings, so Settings.init must run before
		// ShakeSensor.init.
		m_fShakeSensitivity = Constants.DEFAULT_SENSITIVITY;
	}
	
	/// A read only accessor to the Instance
	public static ShakeSensor i()
	{
		return m_hInstance;
	}
	
	/// Initializes the shake sensor
	/// @param hContext The context object
	public static void init( Context hContext )
	{
		// A second call keeps the existing instance and its original context.
		if( m_hInstance == null ) m_hInstance = new ShakeSensor( hContext );
	}
	
	/// Destroys the instance
	public void deinit()
	{
		// Stops the events before the manager is dropped.
		disableSensor();
		m_hSensorManager = null;
		m_hInstance = null;
	}
	
	/// Locks the sensor for a moment and restarts the value tracking
	public void reset()
	{
		// Clearing m_bInitialized makes the first event after the lock capture a new baseline
		// instead of comparing against stale values.
		m_lLockTime = SystemClock.uptimeMillis();
		m_bInitialized = false;
	}
	
	/// Setter for the event listener
	public void setShakeListener( ShakeListener hListener )
	{
		m_hListener = hListener;
	}
	
	/// Pause supporting function
	public void pause()
	{
		// m_bIsRegistered is left true, so resume() registers again with the same conditions.
		if( m_bShouldBeActive && m_bIsRegistered && Settings.i().isShakeSensorEnabled())
		{
			m_hSensorManager.unregisterListener( m_hInstance );
		}
	}
	
	/// Resume supporting function
	public void resume()
	{
		if( m_bShouldBeActive && m_bIsRegistered && Settings.i().isShakeSensorEnabled())
		{
			Sensor hSensor = m_hSensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
			m_hSensorManager.registerListener( this, hSensor, SensorManager.SENSOR_DELAY_GAME );
		}
	}
	
	/// Enables the sensor for game mode and enables the listener
	public void enableSensor()
	{
		m_bShouldBeActive = true;
		if( Settings.i().isShakeSensorEnabled())
		{
			Sensor hSensor = m_hSensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
			m_hSensorManager.registerListener( this, hSensor, SensorManager.SENSOR_DELAY_GAME );
			m_bIsRegistered = true;
		}
	}
	
	/// Disables the sensor for game mode and disables the listener
	public void disableSensor()
	{
		m_bShouldBeActive = false;
		if( m_bIsRegistered )
		{
			m_hSensorManager.unregisterListener( m_hInstance );
			m_bIsRegistered = false;
		}
	}
	
	/// Method to be called when the setting has been changed
	public void updateSensorState()
	{
		boolean bSettingsValue = Settings.i().isShakeSensorEnabled(); // new value
		// This is true only when the setting and the registration disagree.
		if(( !bSettingsValue && m_bIsRegistered ) || ( bSettingsValue && !m_bIsRegistered ))
		{
			// not consistent with the current state of things
			if( bSettingsValue && ( m_bShouldBeActive ) && ( !m_bIsRegistered ))
			{
				// enable it if it should be enabled
				enableSensor();
			}
			else if (!bSettingsValue && m_bIsRegistered) 
			{
				// unregister it because it is registered right now; the game still wants shakes
				// once the setting is on again
				m_hSensorManager.unregisterListener( m_hInstance );
				m_bIsRegistered = false;
			}
		}
	}
	
	/// Notify static field that sensitivity changed
	public static void updateSensitivity()
	{
		// The sensitivity is cached in a static field, so call this after Settings.setSensitivity.
		m_fShakeSensitivity = Settings.i().getSensitivity();
	}
	
	/// private ctor inhibits outer instantiation
	private ShakeSensor( Context hContext )
	{
		m_iAccuracy = -1;
		m_fLastX = Float.MAX_VALUE;
		m_fLastY = Float.MAX_VALUE;
		// 0 lies more than the timeout back, so the first shake only starts a series.
		m_lWatchdogTimestamp = 0;
		m_iLastDirection = -1;
		m_bFirstShake = true;
		m_lLockTime = 0;
		m_bShouldBeActive = false;
		m_bIsRegistered = false;
		
		m_hSensorManager = (SensorManager)hContext.getSystemService( Context.SENSOR_SERVICE );
		m_bInitialized = false;
		
		// getting the sensitivity settings
		ShakeSensor.m_fShakeSensitivity = Settings.i().getSensitivity();
	}

	// *** Sensor listener ***
	
	@Override
	public void onAccuracyChanged( Sensor sensor, int accuracy ) 
	{
		m_iAccuracy = accuracy;
	}
	

	@Override
	public void onSensorChanged( SensorEvent event )
	{
		if(m_hListener == null) 
		{
			// not interested in the events
			return;
		}
		// Trying to filter unwanted shakes
		
		if(m_lLockTime != 0) 
		{
			// For example, with a lock at 5000 ms, events until 5999 ms are ignored. The lock
			// clears at 6000 ms.
			if(SystemClock.uptimeMillis() - m_lLockTime < LOCK_TIMEOUT)
			{
				return;
			}
			else
			{
				m_lLockTime = 0;
			}
		}
		
		float values[] = event.values;
		
		// The first event after init or reset only records the baseline and never reports a shake.
		if(!m_bInitialized) 
		{
			m_bInitialized = true;
			m_fLastX = values[0];
			m_fLastY = values[1];
			
			return;
		}
		
		// Only the X change is compared against sensitivity. For example, with sensitivity 4, last
		// X 1.0 and new X -3.5, fRelX is -4.5, which passes and gives direction 1.
		float fRelX = values[0] - m_fLastX;
		float fRelY;
		
		// Only if the relative shake was big enough we shall react
		if(Math.abs(fRelX) <= ShakeSensor.m_fShakeSensitivity) 
		{
			// saving the current values and baling out
			m_fLastX = values[0];
			m_fLastY = values[1];
			
			return;
		}
		
		// so making a fast finding of the fRelY
		fRelY = values[1] - m_fLastY;
		// and saving values
		m_fLastX = values[0];
		m_fLastY = values[1];		

		// getting the current uptime to calculate the watchdog time
		long lCurrentTime = SystemClock.uptimeMillis();
		// A gap over 400 ms starts a new sequence that only records the direction. A callback
		// needs a second qualifying event within 400 ms, going the opposite way.
		if( lCurrentTime - m_lWatchdogTimestamp > WATCHDOG_TIMEOUT )
		{
			// means the shakes between had been too slow or no shakes
			// before the last shake began
			// we should re-run the watchdog clock and resave the direction
			m_bFirstShake = true;
			m_lWatchdogTimestamp = lCurrentTime;
			m_iLastDirection = ( fRelX < 0 ? 1 : 0 );
			// returning
			return;
		}
		
		// reseting the watchdog timer
		m_lWatchdogTimestamp = lCurrentTime;
		
		// determining the shake direction
		int iCurrentDirection = ( fRelX < 0 ? 1 : 0 );
		// if it is not the same as it had been before the shake was
		if( m_iLastDirection != iCurrentDirection )
		{
			// went into different direction, so that indeed may be a shake
			m_iLastDirection = iCurrentDirection;
			
			// The first flag is true only for the first callback after a sequence restart.
			m_hListener.OnShake( m_iLastDirection, fRelX, fRelY, m_bFirstShake );
			// resetting the first shake var
			m_bFirstShake = false;
		}
	}
	
	// *** End of Sensor listener ***
};
