/*
 * Holds the game's options in a static instance: sound, tutorial, shake sensitivity and
 * shake-sensor flags are read from the default shared preferences when init() runs, while player
 * count, difficulty, game type and current screen start from fixed defaults each launch. The
 * setters only change fields here; none writes back to the preferences. ShakeSensor reads its
 * sensitivity and enabled flag from this instance, so Settings.init() has to run before
 * ShakeSensor.init().
 */
package com.wellenex.zilchR2.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Settings {
	private static Settings m_hInstance = null;
	
	public static Settings i() { return m_hInstance; }
	
	public static void init(Context hContext) { m_hInstance = new Settings(hContext); }
	public void deinit() { m_hInstance = null; }
	
	/**
	 * Defaults used until a setter runs; the current screen starts as SCREEN_TYPE_INVALID and is
	 * never range-checked.
	 */
	private int m_iPlayerCount = 2,
			  m_iDifficulty = Constants.DIFFICULTY_MEDIUM,
			  m_iGameType = Constants.GAME_TYPE_SINGLE,
			  m_iCurrentScreen = Constants.SCREEN_TYPE_INVALID;
	
	private float m_fShakeSensitivity = Constants.DEFAULT_SENSITIVITY;
	
	// preferences + default values
	private boolean m_bSoundEnabled = true,
				 m_bTutorialEnabled = true,
				 m_bShakeSensorEnabled = true;
	
	/**
	 * The fallbacks equal the field defaults, so a missing key leaves the value as declared.
	 */
	private Settings(Context hContext) {
		SharedPreferences hPrefs = PreferenceManager.getDefaultSharedPreferences(hContext);
		
		m_bSoundEnabled = hPrefs.getBoolean("SOUND_PREFERENCE", true);
		m_bTutorialEnabled = hPrefs.getBoolean("TUTORIAL_PREFERENCE", true);
		m_fShakeSensitivity = hPrefs.getFloat("SENSITIVITY_PREFERENCE", Constants.DEFAULT_SENSITIVITY);
		m_bShakeSensorEnabled = hPrefs.getBoolean("SHAKESENSOR_PREFERENCE", true);
	}
	
	public int getCurrentScreen() { return m_iCurrentScreen; }
	
	public void setCurrentScreen(int iScreen) { m_iCurrentScreen = iScreen; }
	
	public boolean isSoundEnabled() { return m_bSoundEnabled; }
	public boolean isTutorialEnabled() { return m_bTutorialEnabled; }
	
	public void setSoundEnabled(boolean bSoundEnabled) { m_bSoundEnabled = bSoundEnabled; }
	public void setTutorialEnabled(boolean bTutorialEnabled) { m_bTutorialEnabled = bTutorialEnabled; }
	
	public int getGameType() {
		if ((m_iGameType <= Constants.GAME_TYPE_INVALID) || (m_iGameType >= Constants.GAME_TYPE_MAX)) throw new RuntimeException("Invalid difficulty value");
		return m_iGameType;
	}
	
	public void setGameType(int iGameType) {
		if ((iGameType <= Constants.GAME_TYPE_INVALID) || (iGameType >= Constants.GAME_TYPE_MAX)) throw new RuntimeException("Invalid game type value");
		m_iGameType = iGameType;
	}
	
	public int getDifficulty() {
		// Valid values lie strictly between the INVALID and MAX constants; the getters recheck
		// what the setters already rejected.
		if ((m_iDifficulty <= Constants.DIFFICULTY_INVALID) || (m_iDifficulty >= Constants.DIFFICULTY_MAX)) throw new RuntimeException("Invalid difficulty value");
		return m_iDifficulty;
	}
	
	public void setDifficulty(int iDifficulty) {
		if ((iDifficulty <= Constants.DIFFICULTY_INVALID) || (iDifficulty >= Constants.DIFFICULTY_MAX)) throw new RuntimeException("Invalid difficulty value");
		m_iDifficulty = iDifficulty; 
	}
	
	public int getPlayerCount() {
		if ((m_iPlayerCount <= Constants.PLAYER_COUNT_INVALID) || (m_iPlayerCount >= Constants.PLAYER_COUNT_MAX)) throw new RuntimeException("Invalid difficulty value");
		return m_iPlayerCount;
	}
	
	public void setPlayerCount(int iPlayerCount) {
		if ((iPlayerCount <= Constants.PLAYER_COUNT_INVALID) || (iPlayerCount >= Constants.PLAYER_COUNT_MAX)) throw new RuntimeException("Invalid difficulty value");
		m_iPlayerCount = iPlayerCount;
	}
	
	public float getSensitivity() { return m_fShakeSensitivity; }
	/**
	 * Stores the value unchecked; the sensor copies it into its own static field, so
	 * ShakeSensor.updateSensitivity() must be called to pick it up.
	 */
	public void setSensitivity(float fSensitivity) { m_fShakeSensitivity = fSensitivity; }
	
	/**
	 * Only changes the flag; ShakeSensor.updateSensorState() registers or unregisters the listener
	 * to match.
	 */
	public void setShakeSensorEnabled(boolean bEnabled) { m_bShakeSensorEnabled = bEnabled; }
	public boolean isShakeSensorEnabled() { return m_bShakeSensorEnabled; }
}
