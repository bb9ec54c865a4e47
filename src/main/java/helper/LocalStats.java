/*
 * Keeps per-difficulty won and lost counts and one local highscore, all stored in the default
 * shared preferences. The constructor reads every value once into memory. From then on, getters
 * read only the in-memory copies, and each change is written back right away with saveValue.
 * Callers reach the single instance through i() after init(); deinit() only drops the reference
 * and writes nothing.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LocalStats
{
	/**
	 * Indexed by difficulty value, in step with m_arrGamesWon. Entry i is the preference key for
	 * the count of games won at difficulty i.
	 */
	public static final String[] m_arrWonKeys = new String[]
    {
        "WON_DIFFICULTY_EASY",
        "WON_DIFFICULTY_MEDIUM",
        "WON_DIFFICULTY_HARD"
    };
    
    public static final String[] m_arrLostKeys = new String[]
    {
        "LOST_DIFFICULTY_EASY",
        "LOST_DIFFICULTY_MEDIUM",
        "LOST_DIFFICULTY_HARD"
    };

    public static final String LOCAL_HIGHSCORE = "LOCAL_HIGHSCORE";

    private static LocalStats m_hInstance  = null;

    private int[] m_arrGamesWon = new int[Constants.DIFFICULTY_MAX];
    private int[] m_arrGamesLost = new int[Constants.DIFFICULTY_MAX];

    private int m_iHighscore = 0;

    SharedPreferences m_hPrefs = null;

    /**
     * Reads all counts and the highscore. A key that was never written reads as 0, so a fresh
     * install starts with zero wins, zero losses and a highscore of 0.
     */
    private LocalStats(Context hContext)
    {
        m_hPrefs = PreferenceManager.getDefaultSharedPreferences(hContext);

        for (int i = 0; i < m_arrGamesWon.length; i++)
        {
            m_arrGamesWon[i] = m_hPrefs.getInt(m_arrWonKeys[i], 0);
        }

        for (int i = 0; i < m_arrGamesLost.length; i++)
        {
            m_arrGamesLost[i] = m_hPrefs.getInt(m_arrLostKeys[i], 0);
        }

        m_iHighscore = m_hPrefs.getInt(LOCAL_HIGHSCORE, 0);
    }

    public static LocalStats i()
    {
        return m_hInstance;
    }

    public static void init(Context hContext)
    {
        m_hInstance = new LocalStats(hContext);
    }

    public void deinit()
    {
        m_hInstance  = null;
    }

    public int getLocalHighscore()
    {
        return m_iHighscore;
    }

    public void setLocalHighscore(int iHighscore)
    {
        m_iHighscore = iHighscore;
        saveValue(LOCAL_HIGHSCORE, m_iHighscore);
    }

    public int getGamesWon(int iDifficulty)
    {
        // A valid difficulty lies strictly between DIFFICULTY_INVALID and DIFFICULTY_MAX, the same
        // range Global.getScoreAdapter accepts. Anything else throws instead of indexing the
        // arrays.
        if (iDifficulty <= Constants.DIFFICULTY_INVALID || iDifficulty >= Constants.DIFFICULTY_MAX)
        {
            throw new RuntimeException("Invalid difficulty value");
        }

        return m_arrGamesWon[iDifficulty];
    }

    public int getGamesLost(int iDifficulty)
    {
        if (iDifficulty <= Constants.DIFFICULTY_INVALID || iDifficulty >= Constants.DIFFICULTY_MAX)
        {
            throw new RuntimeException("Invalid difficulty value");
        }

        return m_arrGamesLost[iDifficulty];
    }

    public void wonGame(int iDifficulty)
    {
        if (iDifficulty <= Constants.DIFFICULTY_INVALID || iDifficulty >= Constants.DIFFICULTY_MAX)
        {
            throw new RuntimeException("Invalid difficulty value");
        }
        
        // The count is increased in memory first, and then the new total is persisted. For
        // example, 4 stored wins become 5 both here and in the preferences.
        m_arrGamesWon[iDifficulty]++;
        saveValue(m_arrWonKeys[iDifficulty], m_arrGamesWon[iDifficulty]);
    }

    public void lostGame(int iDifficulty)
    {
        if (iDifficulty <= Constants.DIFFICULTY_INVALID || iDifficulty >= Constants.DIFFICULTY_MAX)
        {
            throw new RuntimeException("Invalid difficulty value");
        }

        m_arrGamesLost[iDifficulty]++;
        saveValue(m_arrLostKeys[iDifficulty], m_arrGamesLost[iDifficulty]);
    }

    /**
     * commit() writes synchronously, so the value is on disk when this returns.
     */
    public void saveValue(String sKey, int iValue)
    {
        SharedPreferences.Editor hEditor = m_hPrefs.edit();
        hEditor.putInt(sKey, iValue);
        hEditor.commit();
    }
}
