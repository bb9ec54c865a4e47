/*
 * Saves and restores where the player left off, using the default shared preferences. save()
 * always writes the current state. Depending on that state, it also writes choices read from
 * Settings and, during gameplay, the player index, the round number and each player's bank and
 * name. load() runs once, from the constructor, and pushes the stored choices back into Settings.
 * It also picks the screen to resume on and then resets the stored state to STATE_NONE, so a saved
 * session is restored only once. Settings must therefore be initialised before init(). Global's
 * uncaught-exception handler sets STATE_NONE and saves, so nothing is resumed after a crash.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SaveGame
{
	/**
	 * No resumable progress; load() sends the app to the title screen.
	 */
	public static final int STATE_NONE = 0;
	
	// last remembered state for navigation through the menu
	public static final int STATE_MAIN_MENU = 1;
    public static final int STATE_DIFFICULTY = 2;
    public static final int STATE_PLAYER_COUNT = 3;
    public static final int STATE_NAME_ENTRY = 4;
    public static final int STATE_PLAY_ORDER = 5;
    
    // save state
    public static final int STATE_GAMEPLAY = 6;
    
    /**
     * Preference keys; the ones other than SAVE_STATE are written only in the states that need
     * them.
     */
    private static final String SAVE_STATE = "SAVE_STATE";				// state information
    private static final String SAVE_GAME_TYPE = "SAVE_GAME_TYPE";    	// game type
    private static final String SAVE_DIFFICULTY = "SAVE_DIFFICULTY"; 	// difficulty
    private static final String SAVE_PLAYER_COUNT = "SAVE_PLAYER_COUNT";// amount of players
    private static final String SAVE_PLAYER_INDEX = "SAVE_PLAYER_INDEX";// index of player that is active
    private static final String SAVE_ROUND_NUMBER = "SAVE_ROUND_NUMBER";// round number
    
    /**
     * One key per player slot, four in total. Save and load touch only the first getPlayerCount()
     * slots.
     */
    private static final String[] SAVE_BANKED = 						// value in bank
    	new String[] {"SAVE_BANKED_1", "SAVE_BANKED_2", "SAVE_BANKED_3", "SAVE_BANKED_4"};
    
    private static final String[] SAVE_NAMES = 							// name of player
		new String[] {"SAVE_NAME_1", "SAVE_NAME_2", "SAVE_NAME_3", "SAVE_NAME_4"};

    private static SaveGame m_hInstance  = null;

    /**
     * Decides which fields save() writes; set by load() and by setState().
     */
    private int m_iState = STATE_NONE;
    /**
     * Set only by load(); tells the caller which screen to open on resume.
     */
    private int m_iScreen = Constants.SCREEN_TYPE_INVALID;

    /**
     * -1 until gameplay code sets it or load() restores it.
     */
    private int m_iCurrentPlayerIndex = -1;
    private int m_iCurrentRoundNumber = -1;

    private int[] m_arrBankedValues = new int[Constants.MAX_PLAYERS];
    private String[] m_arrPlayerNames = new String[Constants.MAX_PLAYERS];

    SharedPreferences m_hPrefs = null;

    /**
     * Loading in the constructor means the stored state is read, and cleared, as soon as init()
     * runs.
     */
    private SaveGame(Context hContext)
    {
        m_hPrefs = PreferenceManager.getDefaultSharedPreferences(hContext);
        load();
    }

    public static SaveGame i()
    {
        return m_hInstance;
    }

    public static void init(Context hContext)
    {
        m_hInstance = new SaveGame(hContext);
    }

    /**
     * Saves before dropping the instance, so the state current at shutdown is what the next launch
     * resumes.
     */
    public void deinit()
    {
        save();
        m_hInstance  = null;
    }

    public int getState()
    {
        return m_iState;
    }

    /**
     * state2String throws on an unknown value before the assignment, so an invalid state is never
     * stored.
     */
    public void setState(int iState)
    {
        l.v("save state changed to " + state2String(iState));
        m_iState = iState;
    }

    public int getScreen()
    {
        return m_iScreen;
    }

    /**
     * Builds one editor and commits once, so the state and its data are written together.
     */
    public void save()
    {
        SharedPreferences.Editor hEditor = m_hPrefs.edit();

        // save state
        hEditor.putInt(SAVE_STATE, m_iState);

        // save remaining information
        switch(m_iState)
        {
            // These states need nothing beyond SAVE_STATE.
            case STATE_NONE:
            case STATE_MAIN_MENU:
            {
            	break;
            }
            // At the difficulty and player-count steps, only the game type has been chosen so far.
            case STATE_DIFFICULTY:
            {
                hEditor.putInt(SAVE_GAME_TYPE, Settings.i().getGameType());       	
                break;
            }
            case STATE_PLAYER_COUNT:
            {
                hEditor.putInt(SAVE_GAME_TYPE, Settings.i().getGameType());
                break;
            }
            // From name entry on, the player count is known. A difficulty exists only in
            // single-player games, so multiplayer saves skip that key.
            case STATE_NAME_ENTRY:
            {
                hEditor.putInt(SAVE_GAME_TYPE, Settings.i().getGameType());
                hEditor.putInt(SAVE_PLAYER_COUNT, Settings.i().getPlayerCount());

                if (Settings.i().getGameType() == Constants.GAME_TYPE_SINGLE)
                {
                    hEditor.putInt(SAVE_DIFFICULTY, Settings.i().getDifficulty());
                }

                break;
            }
            case STATE_PLAY_ORDER:
            {
                hEditor.putInt(SAVE_GAME_TYPE, Settings.i().getGameType());
                hEditor.putInt(SAVE_PLAYER_COUNT, Settings.i().getPlayerCount());

                if (Settings.i().getGameType() == Constants.GAME_TYPE_SINGLE)
                {
                    hEditor.putInt(SAVE_DIFFICULTY, Settings.i().getDifficulty());
                }

                break;
            }
            // Gameplay stores everything needed to continue a match. Only slots 0 to
            // iPlayerCount-1 are written. For example, with 2 players, SAVE_BANKED_3 and
            // SAVE_BANKED_4 keep whatever they held before.
            case STATE_GAMEPLAY:
            {
                hEditor.putInt(SAVE_GAME_TYPE, Settings.i().getGameType());

                int iPlayerCount = Settings.i().getPlayerCount();
                hEditor.putInt(SAVE_PLAYER_COUNT, iPlayerCount);

                if (Settings.i().getGameType() == Constants.GAME_TYPE_SINGLE)
                {
                    hEditor.putInt(SAVE_DIFFICULTY, Settings.i().getDifficulty());
                }

                hEditor.putInt(SAVE_PLAYER_INDEX, m_iCurrentPlayerIndex);
                hEditor.putInt(SAVE_ROUND_NUMBER, m_iCurrentRoundNumber);

                for (int i = 0; i < iPlayerCount; i++)
                {
                    hEditor.putInt(SAVE_BANKED[i], m_arrBankedValues[i]);
                    hEditor.putString(SAVE_NAMES[i], m_arrPlayerNames[i]);
                }

                break;
            }
        }
  
        // commit to disk
        hEditor.commit();
    }

    /**
     * Missing keys fall back to the INVALID constants, and Settings receives them as they are.
     */
    private void load()
    {
    	// load state
        m_iState = m_hPrefs.getInt(SAVE_STATE, STATE_NONE);

        // load remaining information
        switch(m_iState)
        {
            // All states up to name entry resume on the title screen with only the earlier choices
            // restored. Play order resumes on its own screen, and gameplay resumes on the gameplay
            // screen.
            case STATE_NONE:
            {
            	m_iScreen = Constants.SCREEN_TYPE_TITLE;
            	break;
            }
            case STATE_MAIN_MENU:
            {
            	m_iScreen = Constants.SCREEN_TYPE_TITLE;
            	break;
            }
            case STATE_DIFFICULTY:
            {
                m_iScreen = Constants.SCREEN_TYPE_TITLE;
                Settings.i().setGameType(m_hPrefs.getInt(SAVE_GAME_TYPE, Constants.GAME_TYPE_INVALID));
                break;
            }
            case STATE_PLAYER_COUNT:
            {
                m_iScreen = Constants.SCREEN_TYPE_TITLE;
                Settings.i().setGameType(m_hPrefs.getInt(SAVE_GAME_TYPE, Constants.GAME_TYPE_INVALID));
                break;
            }
            case STATE_NAME_ENTRY:
            {
                m_iScreen = Constants.SCREEN_TYPE_TITLE;
                Settings.i().setGameType(m_hPrefs.getInt(SAVE_GAME_TYPE, Constants.GAME_TYPE_INVALID));

                Settings.i().setPlayerCount(m_hPrefs.getInt(SAVE_PLAYER_COUNT, Constants.PLAYER_COUNT_INVALID));

                if (Settings.i().getGameType() == Constants.GAME_TYPE_SINGLE)
                {
                    Settings.i().setDifficulty(m_hPrefs.getInt(SAVE_DIFFICULTY, Constants.DIFFICULTY_INVALID));
                }

                break;
            }
            case STATE_PLAY_ORDER:
            {
                m_iScreen = Constants.SCREEN_TYPE_PLAY_ORDER;
                Settings.i().setGameType(m_hPrefs.getInt(SAVE_GAME_TYPE, Constants.GAME_TYPE_INVALID));

                Settings.i().setPlayerCount(m_hPrefs.getInt(SAVE_PLAYER_COUNT, Constants.PLAYER_COUNT_INVALID));

                if (Settings.i().getGameType() == Constants.GAME_TYPE_SINGLE)
                {
                    Settings.i().setDifficulty(m_hPrefs.getInt(SAVE_DIFFICULTY, Constants.DIFFICULTY_INVALID));
                }

                break;
            }
            case STATE_GAMEPLAY:
            {
                m_iScreen = Constants.SCREEN_TYPE_GAMEPLAY;

                Settings.i().setGameType(m_hPrefs.getInt(SAVE_GAME_TYPE, Constants.GAME_TYPE_INVALID));
                Settings.i().setPlayerCount(m_hPrefs.getInt(SAVE_PLAYER_COUNT, Constants.PLAYER_COUNT_INVALID));

                if (Settings.i().getGameType() == Constants.GAME_TYPE_SINGLE)
                {
                    Settings.i().setDifficulty(m_hPrefs.getInt(SAVE_DIFFICULTY, Constants.DIFFICULTY_INVALID));
                }

                // -2 marks a missing key here because -1 is this field's own unset value; a
                // missing index aborts the restore with an exception.
                m_iCurrentPlayerIndex = m_hPrefs.getInt(SAVE_PLAYER_INDEX, -2);

                if (m_iCurrentPlayerIndex == -2)
                {
                    throw new RuntimeException("Invalid player index");
                }

                m_iCurrentRoundNumber = m_hPrefs.getInt(SAVE_ROUND_NUMBER, -2);

                if (m_iCurrentRoundNumber == -2)
                {
                    throw new RuntimeException("Invalid round number");
                }

                int iPlayerCount = Settings.i().getPlayerCount();
                for (int i = 0; i < iPlayerCount; i++)
                {
                    // -1 marks a missing banked value, so a stored bank of exactly -1 is also
                    // rejected.
                    m_arrBankedValues[i] = m_hPrefs.getInt(SAVE_BANKED[i], -1);

                    if (m_arrBankedValues[i] == -1)
                    {
                        throw new RuntimeException("Invalid banked value");
                    }

                    // An empty string marks a missing name; a saved empty name is treated the same
                    // way.
                    m_arrPlayerNames[i] = m_hPrefs.getString(SAVE_NAMES[i], "");

                    if (m_arrPlayerNames[i].length() == 0)
                    {
                        throw new RuntimeException("Invalid player name");
                    }
                }

                break;
            }
        }

         // mark as loaded
        SharedPreferences.Editor hEditor = m_hPrefs.edit();
        hEditor.putInt(SAVE_STATE, STATE_NONE);
        hEditor.commit();
    }

    /**
     * Used for logging in setState; any value outside the seven defined states throws.
     */
    private String state2String(int iState)
    {
        String sStateName = null;

        switch (iState)
        {
            case STATE_NONE:
            {
                sStateName = "STATE_NONE";
                break;
            }
            case STATE_MAIN_MENU:
            {
                sStateName = "STATE_MAIN_MENU";
                break;
            }
            case STATE_DIFFICULTY:
            {
                sStateName = "STATE_DIFFICULTY";
                break;
            }
            case STATE_PLAYER_COUNT:
            {
                sStateName = "STATE_PLAYER_COUNT";
                break;
            }
            case STATE_NAME_ENTRY:
            {
                sStateName = "STATE_NAME_ENTRY";
                break;
            }
            case STATE_PLAY_ORDER:
            {
                sStateName = "STATE_PLAY_ORDER";
                break;
            }
            case STATE_GAMEPLAY:
            {
                sStateName = "STATE_GAMEPLAY";
                break;
            }
            default:
            {
                throw new RuntimeException("Unknown save state");
            }
        }

        return sStateName;
    }

    public void setCurrentPlayerIndex(int iPlayerIndex)
    {
        m_iCurrentPlayerIndex = iPlayerIndex;
    }

    public int getCurrentPlayerIndex()
    {
        return m_iCurrentPlayerIndex;
    }

    public void setCurrentRoundNumber(int iRoundNumber)
    {
        m_iCurrentRoundNumber = iRoundNumber;
    }

    public int getCurrentRoundNumber()
    {
        return m_iCurrentRoundNumber;
    }

    /**
     * Bounds are MAX_PLAYERS, not the current player count, so any slot may be filled.
     */
    public void setBankedValue(int iPlayerIndex, int iBankedValue)
    {
        if (iPlayerIndex < 0 || iPlayerIndex >= m_arrBankedValues.length)
        {
            throw new RuntimeException("Invalid player index");
        }

        m_arrBankedValues[iPlayerIndex] = iBankedValue;
    }

    /**
     * Returns the field itself, so changes made through it are what save() writes.
     */
    public int[] getBankedValues()
    {
        return m_arrBankedValues;
    }

    /**
     * Checked against m_arrBankedValues.length, which equals the names array's length because both
     * are sized MAX_PLAYERS.
     */
    public void setPlayerName(int iPlayerIndex, String sPlayerName)
    {
        if (iPlayerIndex < 0 || iPlayerIndex >= m_arrBankedValues.length)
        {
            throw new RuntimeException("Invalid player index");
        }

        m_arrPlayerNames[iPlayerIndex] = sPlayerName;
    }

    /**
     * Returns the live array, like getBankedValues.
     */
    public String[] getPlayerNames()
    {
        return m_arrPlayerNames;
    }
}
