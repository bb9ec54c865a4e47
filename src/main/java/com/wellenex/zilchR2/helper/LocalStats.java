/*
 * Keeps per-difficulty win and loss counts and a local high score in the default shared
 * preferences, loading them all once when init() builds the instance. Each update changes the
 * in-memory value and writes that key at once through saveValue(), so the cache and the
 * preferences stay in step as long as nothing else writes those keys. i() is null before init()
 * and after deinit().
 */
package com.wellenex.zilchR2.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LocalStats {
	public static final String LOCAL_HIGHSCORE = "LOCAL_HIGHSCORE";
	
	/**
	 * Indexed by difficulty constant; the loader reads these for every index below DIFFICULTY_MAX,
	 * so each array needs at least that many keys.
	 */
	public static final String[] m_arrWonKeys = {"WON_DIFFICULTY_EASY","WON_DIFFICULTY_MEDIUM","WON_DIFFICULTY_HARD"},
								 m_arrLostKeys = {"LOST_DIFFICULTY_EASY","LOST_DIFFICULTY_MEDIUM","LOST_DIFFICULTY_HARD"};
	
	// 'GLOBAL' KLASSE. STEHE ALLEN KLASSEN ZUR VERFUEGUNG
	private static LocalStats m_hInstance = null;
	
	// TODO: Ist diese Methode noch noetig?
	public static LocalStats i() { return m_hInstance; }
	
	public static void init(Context hContext) { m_hInstance = new LocalStats(hContext); }
	
	public void deinit() { m_hInstance = null; }
	
	// Share preferences
	SharedPreferences m_hPrefs = null;
	
	private int m_iHighscore = 0;
	
	private int[] m_arrGamesWon = new int[Constants.DIFFICULTY_MAX],
				  m_arrGamesLost = new int[Constants.DIFFICULTY_MAX];
	
	private LocalStats(Context hContext) {
		m_hPrefs = PreferenceManager.getDefaultSharedPreferences(hContext);
		
		// restore values from 'disk'
		int iIndex = 0;
		
		// Missing keys default to 0, so a fresh install starts with empty counts.
		for (iIndex = 0; iIndex < m_arrGamesWon.length; ++iIndex) m_arrGamesWon[iIndex] = m_hPrefs.getInt(m_arrWonKeys[iIndex], 0);
		for (iIndex = 0; iIndex < m_arrGamesLost.length; ++iIndex) m_arrGamesLost[iIndex] = m_hPrefs.getInt(m_arrLostKeys[iIndex], 0);
				
		m_iHighscore = m_hPrefs.getInt(LOCAL_HIGHSCORE, 0);
	}

	public int getLocalHighscore() { return m_iHighscore; }
	
	/**
	 * Stores whatever it gets; comparing against the old score is left to the caller.
	 */
	public void setLocalHighscore(int iHighscore) { m_iHighscore = iHighscore; saveValue(LOCAL_HIGHSCORE, m_iHighscore); }
	
	public int getGamesWon(int iDifficulty) {
		if ((iDifficulty <= Constants.DIFFICULTY_INVALID) || (iDifficulty >= Constants.DIFFICULTY_MAX)) throw new RuntimeException("Invalid difficulty value");
		return m_arrGamesWon[iDifficulty];
	}
	
	public int getGamesLost(int iDifficulty) {
		if ((iDifficulty <= Constants.DIFFICULTY_INVALID) || (iDifficulty >= Constants.DIFFICULTY_MAX)) throw new RuntimeException("Invalid difficulty value");
		return m_arrGamesLost[iDifficulty];
	}
	
	public void wonGame(int iDifficulty) {
		// The range check comes before the increment, so a bad value throws without touching the
		// counts or the preferences.
		if ((iDifficulty <= Constants.DIFFICULTY_INVALID) || (iDifficulty >= Constants.DIFFICULTY_MAX)) throw new RuntimeException("Invalid difficulty value");
		
		++m_arrGamesWon[iDifficulty];
		saveValue(m_arrWonKeys[iDifficulty], m_arrGamesWon[iDifficulty]);
	}

	public void lostGame(int iDifficulty) {
		if ((iDifficulty <= Constants.DIFFICULTY_INVALID) || (iDifficulty >= Constants.DIFFICULTY_MAX)) throw new RuntimeException("Invalid difficulty value");
		
		++m_arrGamesLost[iDifficulty];
		saveValue(m_arrLostKeys[iDifficulty], m_arrGamesLost[iDifficulty]);
	}
	
	/**
	 * commit() writes the change before returning; its success result is not checked.
	 */
	public void saveValue(String sKey, int iValue) {
		SharedPreferences.Editor hEditor = m_hPrefs.edit();
		
		hEditor.putInt(sKey, iValue);
		hEditor.commit();
	}
}
