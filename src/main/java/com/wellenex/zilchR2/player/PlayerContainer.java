package com.wellenex.zilchR2.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.wellenex.zilchR2.R;
import com.wellenex.zilchR2.game.GameNotification;
import com.wellenex.zilchR2.game.PlayOrderEntry;
import com.wellenex.zilchR2.helper.Constants;
import com.wellenex.zilchR2.helper.DialogProvider;
import com.wellenex.zilchR2.helper.LocalStats;
import com.wellenex.zilchR2.helper.Settings;
import com.wellenex.zilchR2.helper.SoundProvider;
import com.wellenex.zilchR2.interfaces.PlayerListener;

import java.util.ArrayList;
import java.util.List;

//####################################################################################################

/**
 * this class is a based on a singleton pattern
 * it is called the player container
 * it is the central storage of all game players
 * it administrates a list with all players, playing (and non playing updates are notified, the current player and the overall scores)
 *
 * @see             Player
 */

public final class PlayerContainer
{
    //! the single instance
    private static PlayerContainer m_hInstance = null;

    //! container for players
    private List<Player> m_lstPlayer = new ArrayList<Player>(Constants.MAX_PLAYERS);

    //! live and reflects on players list
    private int m_iCurrentPlayer = 0;

    //! list of player listeners
    private List<PlayerListener> m_lstListener = new ArrayList<PlayerListener>();

    //! the l10n context
    private Context m_hContext = null;

    //! current round number
    private int m_iRoundNumber = 1;

    //! theis set if last round is reached
    private boolean m_bLastRound = false;

    //! player who triggered the last round
    private Player m_hLastRoundPlayer = null;

    //! contains the winner object
    private Player m_hWinner = null;

    //! last round message, only read from resources at game start
    private String m_sLastRoundMessage = null;

    //! heap optimized string builder
    private StringBuilder m_sbToastBuilder = new StringBuilder(50);

    //! game start time
    private long m_lStartTime = 0;

    //! set to false if a winner is set
    private boolean m_bGameActive = true;

    //------------------------------------------------------------
    /**
     * ctor
     *
     * @see             init
     */

    private PlayerContainer()
    {
    }

    //------------------------------------------------------------
    /**
     * returns the single instance
     *
     * @return          this object
     *
     * @see             init
     * @see             deinit
     */

    public static PlayerContainer i()
    {
        //return value
        return m_hInstance;
    }

    //------------------------------------------------------------
    /**
     * initializes this object
     *
     * @see             i
     * @see             deinit
     */

    public static void init()
    {
        //instantiate
        m_hInstance = new PlayerContainer();
    }

    //------------------------------------------------------------
    /**
     * de-initializes this object
     *
     * @see             i
     * @see             init
     */

    public void deinit()
    {
        //release
        m_hInstance = null;
    }

    //------------------------------------------------------------
    /**
     * create all players
     *
     * @param           hContext context interface
     */

    public void createPlayer(Context hContext)
    {
        //no winner
        m_hWinner = null;
        // A new game is active again; destroyPlayer and the end of the last round set this to
        // false.
        m_bGameActive = true;

        //start with default values
        m_hLastRoundPlayer = null;
        // The trigger player from an earlier game is cleared, so it cannot end the new game in
        // nextPlayer.
        m_bLastRound = false;
        // Listeners are dropped here, so addPlayerListener calls must come after createPlayer.
        m_lstListener.clear();

        //store context
        m_hContext = hContext;
        // The human names are read from the default preferences. A missing key gives "", which
        // makes the Player constructor throw.
        SharedPreferences hPrefs = PreferenceManager.getDefaultSharedPreferences(hContext);

        //get last round message
        m_sLastRoundMessage = hContext.getString(R.string.ToastLastRound);

        //round number
        m_iRoundNumber = 1;

        //reset data
        m_lstPlayer.clear();
        // -1 means there is no current player yet. getCurrentPlayer returns null,
        // getPreviousPlayer throws, and the first nextPlayer call skips deactivation and starts at
        // index 0.
        m_iCurrentPlayer = -1;

        //get game type
        int iGameType = Settings.i().getGameType();

        //get number of players
        int iNumPlayers = Settings.i().getPlayerCount();

        //select action (0: against CPU, 1: human players)
        switch(iGameType)
        {
            // Game type 0 is one CPU player followed by one human, so the CPU sits at index 0
            // unless setPlayerPositions reorders the list.
            case Constants.GAME_TYPE_SINGLE:
            {
                //get difficulty
                int iDifficulty = Settings.i().getDifficulty();

                //action (0: easy, 1: medium, 2: hard)
                switch(iDifficulty)
                {
                    // Difficulty 0 is the easy AI, 1 the medium AI and 2 the hard AI, all named
                    // "CPU".
                    case Constants.DIFFICULTY_EASY:
                    {
                        //me the first
                        m_lstPlayer.add(new CPUPlayerEasy("CPU"));

                        //break
                        break;
                    }
                    case Constants.DIFFICULTY_MEDIUM:
                    {
                        //me the first
                        m_lstPlayer.add(new CPUPlayerMedium("CPU"));

                        //break
                        break;
                    }
                    case Constants.DIFFICULTY_HARD:
                    {
                        //me the first
                        m_lstPlayer.add(new CPUPlayerHard("CPU"));

                        //break
                        break;
                    }
                    // Any other difficulty throws before the human is added, leaving the list
                    // empty.
                    default:
                    {
                        // The list was cleared above, so after this exception there are no
                        // players.
                        throw new RuntimeException("Invalid difficulty");
                    }
                }

                //human opponent
                m_lstPlayer.add(new HumanPlayer(hPrefs.getString("1st_PLAYER_NAME", "")));

                //break
                break;
            }
            // Human games always get two players. A third and fourth are added only for counts of
            // at least 3 and 4, so counts above 4 still give four players and counts below 2 still
            // give two.
            case Constants.GAME_TYPE_HOTSEAT:
            {
                //first player
                m_lstPlayer.add(new HumanPlayer(hPrefs.getString("1st_PLAYER_NAME", "")));

                //create two
                m_lstPlayer.add(new HumanPlayer(hPrefs.getString("2nd_PLAYER_NAME", "")));

                //another one?
                if(iNumPlayers >= 3)
                {
                    //create another one
                    m_lstPlayer.add(new HumanPlayer(hPrefs.getString("3rd_PLAYER_NAME", "")));
                }

                //another one?
                if(iNumPlayers >= 4)
                {
                    //create another one
                    m_lstPlayer.add(new HumanPlayer(hPrefs.getString("4th_PLAYER_NAME", "")));
                }

                //break
                break;
            }
            // Only game types 0 and 1 create players. Any other type throws with the list empty.
            default:
            {
                //invalid, this should never happen
                throw new RuntimeException("Invalid game type");
            }
        }

        //store time
        m_lStartTime = SystemClock.uptimeMillis();
    }

    //------------------------------------------------------------
    /**
     * adds a single player listener instance
     *
     * @param           hListener player listener
     */

    public void addPlayerListener(PlayerListener hListener)
    {
        //add listener
        m_lstListener.add(hListener);
    }

    //------------------------------------------------------------
    /**
     * destroy all player(s)
     */

    public void destroyPlayer()
    {
        //set to inactive
        m_bGameActive = false;

        //null dependend vars
        m_hLastRoundPlayer = null;
        // Last-round state is cleared, but the winner and round number stay until createPlayer
        // resets them.
        m_bLastRound = false;
        // Without listeners, later score and player-change callbacks reach no one.
        m_lstListener.clear();
        // The current index keeps its old value after this. getCurrentPlayer then returns null
        // through its bounds check, and getPreviousPlayer throws.
        m_lstPlayer.clear();
        // The context is released; createPlayer stores a new one.
        m_hContext = null;
    }

    //------------------------------------------------------------
    /**
     * bank for current player
     */

    public void bank()
    {
        // The sound plays before Player.bank, so it also plays when banking throws for fewer than
        // 50 pending points.
        SoundProvider.i().play(R.raw.cash_register, m_hContext);

        //get player
        Player hPlayer = getCurrentPlayer();

        //get pending score (value will be zero on hot bank)
        int iPendingScore = hPlayer.getPendingScore();

        //bank it
        hPlayer.bank();

        //point changed notification
        for (PlayerListener hListener : m_lstListener)
        {
            //call back
            hListener.OnPlayerScoreChanged(hPlayer, iPendingScore);
        }

        //perform tests for last round
        //not yet last round, players bank score will now be 10.000 of greater
        boolean bLastRoundBegin = false;
        // Only the first player to reach 10000 banked starts the last round. Because m_bLastRound
        // stays set, later players crossing 10000 do not move the trigger. For example 9800 + 250
        // = 10050 triggers it.
        if(m_bLastRound == false && hPlayer.getBankScore() >= Constants.MAX_SCORE)
        {
            //not more wih this condition
            bLastRoundBegin = true;
            // From now on the CPU players switch to the take-over rule in their bank decision.
            m_bLastRound = true;
            // nextPlayer ends the game when the turn comes back to this player, so every other
            // player gets exactly one more turn. getWinner starts its search from this player.
            m_hLastRoundPlayer = hPlayer;
        }

        //last round notification
        if(bLastRoundBegin == true)
        {
            //clear string builder
            if(m_sbToastBuilder.length() > 0)
            {
                //clear
                m_sbToastBuilder.delete(0, m_sbToastBuilder.length());
            }

            //build message
            m_sbToastBuilder.append(hPlayer.getName());
            // The toast reads "<name> <message>", using the text loaded once in createPlayer; the
            // builder was emptied above.
            m_sbToastBuilder.append(" ");
            // m_sLastRoundMessage comes from createPlayer, so bank must not run before it.
            m_sbToastBuilder.append(m_sLastRoundMessage);

            //show toast
            GameNotification.i().showLastRoundMessage(m_sbToastBuilder.toString(), m_hContext);
        }
    }

    //------------------------------------------------------------
    /**
     * returns the last round state
     *
     * @return          last round
     */

    public boolean isLastRound()
    {
        //return value
        return m_bLastRound;
    }

    //------------------------------------------------------------
    /**
     * return current player reference
     *
     * @return          current player reference
     *
     * @see             Player
     */

    public Player getCurrentPlayer()
    {
        //return value
        return (m_iCurrentPlayer >= 0 && m_iCurrentPlayer < m_lstPlayer.size()) ? (m_lstPlayer.get(m_iCurrentPlayer)) : (null);
    }

    //------------------------------------------------------------
    /**
     * return previous player
     *
     * @return          previous player
     *
     * @see             Player
     */

    public Player getPreviousPlayer()
    {
        //valid?
        if(m_iCurrentPlayer < 0 || m_iCurrentPlayer >= m_lstPlayer.size())
        {
            //error
            throw new RuntimeException("Invalid player index");
        }
        else
        {
            //get previous
            int iIndex = m_iCurrentPlayer-1;

            //start position?
            if(iIndex < 0)
            {
                //last
                iIndex = m_lstPlayer.size()-1;
            }

            //return value
            return m_lstPlayer.get(iIndex);
        }
    }

    //------------------------------------------------------------
    /**
     * invokes zilch and switches to next player
     */

    public void zilch()
    {
        //get player
        Player hPlayer = getCurrentPlayer();

        //zilch
        hPlayer.zilch();

        //chomp 500?
        if(hPlayer.getZilchCount() == 0)
        {
            //update points
            for(PlayerListener listener : m_lstListener)
            {
                //call back
                listener.OnPlayerScoreChanged(hPlayer, -Constants.ZILCH_MALUS);
            }
        }

        //this will switch to next player
        nextPlayer();
    }

    //------------------------------------------------------------
    /**
     * switches from current to next player
     */

    public void nextPlayer()
    {
        //declare
        Player hLastPlayer = null;

        //deactivate current
        if(m_iCurrentPlayer != -1)
        {
            //current
            hLastPlayer = m_lstPlayer.get(m_iCurrentPlayer);

            //not active anymore
            hLastPlayer.setActive(false);
        }

        //incement
        ++m_iCurrentPlayer;

        //round change
        if(m_iCurrentPlayer >= m_lstPlayer.size())
        {
            //increase round number
            ++m_iRoundNumber;

            //first player
            m_iCurrentPlayer = 0;
        }

        //next player
        Player hNextPlayer = m_lstPlayer.get(m_iCurrentPlayer);

        //end of game
        if(m_bLastRound == true && hNextPlayer == m_hLastRoundPlayer)
        {
            //game stopped now
            m_bGameActive = false;

            //ask for winner
            Player hWinner = getWinner();

            //notifier outputs
            switch(Settings.i().getGameType())
            {
                // getWinner, called above, gives a human winner 7 points per whole second left of
                // 13 minutes since createPlayer. For example, a win after 10 minutes leaves 180 s,
                // giving 1260 points; after 13 minutes the bonus is 0. In a CPU game the result is
                // also recorded per difficulty.
                case Constants.GAME_TYPE_SINGLE:
                {
                    //human player won?
                    if(hWinner instanceof HumanPlayer)
                    {
                        //create statistics entry
                        LocalStats.i().wonGame(Settings.i().getDifficulty());

                        //show
                        DialogProvider.i().showDialog(12, 2000);
                    }
                    else
                    {
                        //create statistics entry
                        LocalStats.i().lostGame(Settings.i().getDifficulty());

                        //show
                        DialogProvider.i().showDialog(11, 2000);
                    }

                    //break
                    break;
                }
                // Types 1 and 2 show the same dialog and record no statistics.
                case Constants.GAME_TYPE_HOTSEAT:
                // Any other type shows no dialog, but listeners are still told below, with null as
                // the next player.
                case Constants.GAME_TYPE_NETWORK:
                {
                    //show
                    DialogProvider.i().showDialog(13, 2000);

                    //break
                    break;
                }
            }

            //callback
            for(PlayerListener listener : m_lstListener)
            {
                //call back
                listener.OnCurrentPlayerChanged(hLastPlayer, null);
            }
        }
        else
        {
            //set next player active
            hNextPlayer.setActive(true);

            //inform all observers
            for(PlayerListener hListener : m_lstListener)
            {
                //call back
                hListener.OnCurrentPlayerChanged(hLastPlayer, hNextPlayer);
            }
        }
    }

    //------------------------------------------------------------
    /**
     * returns if the game is still active or not
     *
     * @return          requested value
     */

    public boolean isGameActive()
    {
        //return value
        return m_bGameActive;
    }

    //------------------------------------------------------------
    /**
     * returns the round winner
     *
     * @return          winner
     *
     * @remark          may throw a runtime exception if the winner is unknown
     */

    public Player getWinner()
    {
        //winner not yet selected
        if(m_hWinner == null)
        {
            //sanity check
            if(m_hLastRoundPlayer == null)
            {
                //throw
                throw new RuntimeException("Too early to get a winner");
            }
            else
            {
                //the player is the last, who will win
                Player hMaxPlayer = m_hLastRoundPlayer;

                //find the max
                for (Player hPlayer : m_lstPlayer)
                {
                    //bank score
                    if (hPlayer.getBankScore() > hMaxPlayer.getBankScore())
                    {
                        //this will not occur for the player itself
                        hMaxPlayer = hPlayer;
                    }
                }

                //set winner
                m_hWinner = hMaxPlayer;

                //human player won?
                if(m_hWinner instanceof HumanPlayer)
                {
                    //get difference (bonus time is 13 minutes)
                    long lMsBonus = Constants.MAX_PLAY_TIME-(SystemClock.uptimeMillis()-m_lStartTime);

                    //check minimum
                    if(lMsBonus < 0)
                    {
                        //zero
                        lMsBonus = 0;
                    }

                    //set (7 points per remaining second)
                    ((HumanPlayer)m_hWinner).setTimeBonus((int)(lMsBonus/1000L)*Constants.BONUS_PER_SECOND);
                }

                //return value
                return hMaxPlayer;
            }
        }
        else
        {
            //return value
            return m_hWinner;
        }
    }

    //------------------------------------------------------------
    /**
     * sets the distinct start position of all players
     *
     * @param          arrPlayers array with 2-4 playoder entries
     *
     * @see            PlayOrderEntry
     */

    public void setPlayerPositions(PlayOrderEntry arrPlayers[])
    {
        //restart
        m_iRoundNumber = 1;
        // Round 1 and index -1 make the next nextPlayer call start at the first entry of the new
        // order.
        m_iCurrentPlayer = -1;
        // Exactly the configured player count is taken from the array; a shorter array throws
        // ArrayIndexOutOfBoundsException. The player objects are reused as they are, and
        // last-round state is not touched.
        m_lstPlayer.clear();

        //foreach number out of settings (number of players)
        for(int i = 0; i < Settings.i().getPlayerCount(); i++)
        {
            //add current player out of the really random playOrder list
            m_lstPlayer.add(arrPlayers[i].getPlayer());
        }
    }

    //------------------------------------------------------------
    /**
     * sets the distinct start position of all players
     *
     * @param          arrPlayers array with the players in play order
     *
     * @see            Player
     */

    public void setPlayerPositions(Player arrPlayers[])
    {
        //restart
        m_iRoundNumber = 1;
        // Same restart as the other overload, so the first nextPlayer call activates
        // arrPlayers[0].
        m_iCurrentPlayer = -1;
        // Every array entry is added regardless of the configured player count. A null array
        // throws NullPointerException in the loop after the list has already been cleared.
        m_lstPlayer.clear();

        //foreach given player
        for (Player hPlayer : arrPlayers)
        {
            //add current player in the given order
            m_lstPlayer.add(hPlayer);
        }
    }

    //------------------------------------------------------------
    /**
     * returns the current round number
     *
     * @return          round number
     */

    public int getRoundNumber()
    {
        //return value
        return m_iRoundNumber;
    }

    //------------------------------------------------------------
    /**
     * returns a direct reference to the internal list
     * if modified this should be done only with absolute thread safety
     *
     * @return          direct reference
     */

    public List<Player> getPlayer()
    {
        //return value
        return m_lstPlayer;
    }

    //------------------------------------------------------------
    /**
     * returns a copy of the internal list
     * is should be safe to use this list
     *
     * @return          player list copy
     */

    public List<Player> getPlayerCopy()
    {
        //return value
        return new ArrayList<>(m_lstPlayer);
    }

    //------------------------------------------------------------
}

//####################################################################################################
