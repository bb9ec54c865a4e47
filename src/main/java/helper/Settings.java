/*
 * Holds the game settings in one process-wide instance, created by init and read through i(),
 * which returns null before init and after deinit. The constructor sets defaults, then replaces
 * the sound, tutorial, shake sensitivity and shake sensor values with any stored in the default
 * SharedPreferences. Player count, difficulty, game type and current screen always start from
 * their defaults. Setters change only the in-memory values and never write back to preferences.
 * The integer getters and setters throw RuntimeException for values outside their INVALID..MAX
 * range.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/// The class used to hold game settings
public final class Settings
{
	/// The static instance
	private static Settings 	m_hInstance;

	// *** Settings values ***	
	private int 				m_iPlayerCount;
	private boolean 			m_bSoundEnabled;
	private boolean				m_bShakeSensorEnabled;
	private float				m_fShakeSensitivity;
	private int					m_iCurrentScreen;
	private int					m_iDifficulty;
	private boolean				m_bTutorialEnabled;
	private int					m_iGameType;
	// **** End of Settings values ****
	
	static
	{
		m_hInstance = null;
	}
	
	/// A read only accessor to the Instance
	public static Settings i()
	{
		return m_hInstance;
	}
	
	/// Initializes the settings
	/// @param hContext The context object
	public static void init( Context hContext )
	{
		m_hInstance = new Settings( hContext );
	}
	
	/// Destroys the instance
	public void deinit()
	{
		// Clears only the static reference; callers still holding this object can keep using it.
		m_hInstance = null;
	}

	/// Private ctor
	private Settings( Context hContext )
	{
		// Defaults are set before reading preferences so that each get call below falls back to
		// them when its key is missing.
		m_iPlayerCount = 2;
		m_iDifficulty = Constants.DIFFICULTY_MEDIUM;
		m_iGameType = Constants.GAME_TYPE_SINGLE;
		m_bSoundEnabled = true;
		m_bTutorialEnabled = true;
		m_bShakeSensorEnabled = true;
		m_iCurrentScreen = Constants.SCREEN_TYPE_INVALID;
		m_fShakeSensitivity = Constants.DEFAULT_SENSITIVITY;
		
		final SharedPreferences hPrefs = PreferenceManager.getDefaultSharedPreferences( hContext );
		
		m_bSoundEnabled = hPrefs.getBoolean( "SOUND_PREFERENCE", m_bSoundEnabled );
		m_bTutorialEnabled = hPrefs.getBoolean( "TUTORIAL_PREFERENCE", m_bTutorialEnabled );
		// SharedPreferences.getFloat throws ClassCastException if this key was stored as another
		// type.
		m_fShakeSensitivity = hPrefs.getFloat( "SENSITIVITY_PREFERENCE", m_fShakeSensitivity );
		m_bShakeSensorEnabled = hPrefs.getBoolean( "SHAKESENSOR_PREFERENCE", m_bShakeSensorEnabled );
	}
	
	/// Getters and setters for the settings values
	
	public int getCurrentScreen()
	{
		return m_iCurrentScreen;
	}
	
	public void setCurrentScreen( int iScreen )
	{
		m_iCurrentScreen = iScreen;
	}
	
	public boolean isSoundEnabled() 
	{
		return m_bSoundEnabled;
	}
	
	public boolean isTutorialEnabled()
	{
		return m_bTutorialEnabled;
	}
	
	public void setSoundEnabled( boolean bValue )
	{
		m_bSoundEnabled = bValue;
	}
	
	public void setTutorialEnabled( boolean bValue )
	{
		m_bTutorialEnabled = bValue;
	}
	
	public int getGameType()
	{
		// The bounds are exclusive: GAME_TYPE_INVALID and GAME_TYPE_MAX are both rejected, and
		// only values strictly between them are returned.
		if(m_iGameType <= Constants.GAME_TYPE_INVALID || m_iGameType >= Constants.GAME_TYPE_MAX) 
			throw new RuntimeException( "Invalid difficulty value" );
		return m_iGameType;
	}
	
	public void setGameType( int iValue )
	{
		// Rejects the value before assigning it, so a failed call leaves the previous game type in
		// place.
		if( iValue <= Constants.GAME_TYPE_INVALID || iValue >= Constants.GAME_TYPE_MAX ) throw new RuntimeException( "Invalid game type value" );
		m_iGameType = iValue;
	}
	
	public int getDifficulty()
	{
		if(m_iDifficulty <= Constants.DIFFICULTY_INVALID || m_iDifficulty >= Constants.DIFFICULTY_MAX) 
			throw new RuntimeException( "Invalid difficulty value" );
		return m_iDifficulty;
	}
	
	public void setDifficulty( int iValue )
	{
		if( iValue <= Constants.DIFFICULTY_INVALID || iValue >= Constants.DIFFICULTY_MAX ) throw new RuntimeException( "Invalid difficulty value" );
		m_iDifficulty = iValue;
	}
	
	public int getPlayerCount()
	{
		// The default of 2 passes this check only if it lies strictly between PLAYER_COUNT_INVALID
		// and PLAYER_COUNT_MAX.
		if(m_iPlayerCount <= Constants.PLAYER_COUNT_INVALID || m_iPlayerCount >= Constants.PLAYER_COUNT_MAX) 
			throw new RuntimeException( "Invalid difficulty value" );
		return m_iPlayerCount;
	}
	
	public void setPlayerCount( int iValue )
	{
		if( iValue <= Constants.PLAYER_COUNT_INVALID || iValue >= Constants.PLAYER_COUNT_MAX ) throw new RuntimeException( "Invalid difficulty value" );
		m_iPlayerCount = iValue;
	}
	
	public float getSensitivity()
	{
		return m_fShakeSensitivity;
	}
	
	public void setSensitivity( float fStrength )
	{
		// No range check, unlike the integer setters; any float is stored as given.
		m_fShakeSensitivity = fStrength;
	}
	
	public void setShakeSensorEnabled( boolean bValue )
	{
		m_bShakeSensorEnabled = bValue;
	}
	
	public boolean isShakeSensorEnabled()
	{
		return m_bShakeSensorEnabled;
	}
};
