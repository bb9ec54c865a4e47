package com.wellenex.zilchR2.player;

import android.os.SystemClock;

import com.wellenex.zilchR2.game.DieContainer;
import com.wellenex.zilchR2.game.ScoreCounter;
import com.wellenex.zilchR2.helper.Constants;
import com.wellenex.zilchR2.interfaces.GameActions;

//####################################################################################################

/**
 * This class derives from CPUPlayer and implements the hard CPU AI
 *
 * @see            CPUPlayer
 */

public final class CPUPlayerHard extends CPUPlayer
{
    //! the continue threshold
    private static final int CONTINUE_THRESHOLD = 1000;

    //! the score threshold
    private static final int SCORE_THRESHOLD = 1000;

    //! the dice threshold
    private static final int DICE_THRESHOLD = 3;

    //------------------------------------------------------------
    /**
     * constructor
     *
     * @param           sName player name
     *
     * @remark          be aware that an CPU player name is not translatable and hardcoded "CPU"
     */

    public CPUPlayerHard(String sName)
    {
        //call base class ctor within ctor-init
        super(sName);
    }

    //------------------------------------------------------------
    /**
     * update
     *
     * @param           iAllowedActions allowed actions (a bitmask: 1 shuffle, 2 shuffle all, 4 continue, 8 bank)
     * @param           hActions call back delegate for the game actions
     *
     * @remark          only refer to GameActions to do something, never player object call
     */

    @Override public void update(int iAllowedActions, GameActions hActions)
    {
        //failed: invalid call
        if(isActive() == false)
        {
            //strong exception
            throw new RuntimeException("Invalid AI call");
        }

        //check if this is a new state or no action is allowed
        if(iAllowedActions == 0)
        {
            //store current state
            m_iLastActions = iAllowedActions;
        }

        //new state?
        else if(m_iLastActions != iAllowedActions)
        {
            //store current state
            m_lLastActionTime = SystemClock.uptimeMillis();
            // Same lock as in the other CPU players: a changed mask only records the time and the
            // mask. Any action waits for an unchanged mask at least 700 ms later.
            m_iLastActions = iAllowedActions;
        }

        //still locked?
        else if(SystemClock.uptimeMillis()-m_lLastActionTime < ACTION_WAIT_INTERVAL)
        {
            //wait
        }

        //has this player enough points to bank?
        //unlocked and wrong state
        else
        {
            //store current state
            m_lLastActionTime = SystemClock.uptimeMillis();


            //get free dices, pressed dies, selectable dies and current score
            int iNumFreeDies = DieContainer.i().getNumFree();
            // The count of pressed dice decides two things. The new-round branch acts only when
            // none are pressed. The bank branch enables all dice again while pressed and
            // selectable counts differ.
            int iNumPressedDies = DieContainer.i().getNumPressed();
            // When every free die is selectable, all are enabled instead of only the best subset.
            int iNumSelectable = DieContainer.i().getNumSelectable();
            // Unlike the easy player, the threshold check includes the pressed dice. For example
            // 700 pending + 300 pressed reaches the 1000 threshold. The danger flag below is true
            // only at a streak of exactly 2, where one more zilch would be the third and cost 500
            // banked points.
            int iPendingScore = getPendingScore()+ScoreCounter.i().getPressedScore();

            //zilch danger?
            boolean bZilchDanger = (getZilchCount()+1 == Constants.ZILCH_MALUS_THRESHOLD);


            //shuffle all (not an option)
            //new round
            if((iAllowedActions & 2) == 2 && iNumPressedDies == 0)
            {
                //zilch danger?
                if(bZilchDanger == true)
                {
                    //call back
                    DieContainer.i().setAllEnabled();
                }

                //not in danger
                else
                {
                    //get best seletable dies
                    int iNumBestSelectable = DieContainer.i().getNumBestSelectable();

                    //0x1 but nothing between
                    if(iNumSelectable == iNumFreeDies)
                    {
                        //call back
                        DieContainer.i().setAllEnabled();
                    }

                    //no best set
                    else if(iNumBestSelectable == 0)
                    {
                        //call back
                        DieContainer.i().setAllEnabled();
                    }

                    //not a useful configuration
                    else if(iNumBestSelectable == 0)
                    {
                        //call back
                        DieContainer.i().setAllEnabled();
                    }

                    //select them
                    else
                    {
                        //call back
                        DieContainer.i().setBestEnabled(iNumBestSelectable);
                    }
                }
            }

            //continue?
            else if((iAllowedActions & 1) == 1 &&
                    (iAllowedActions & 4) == 4)
            {
                //zilch danger?
                if(bZilchDanger == true)
                {
                    //continue anyway
                    hActions.roll();
                }

                //not in danger
                else
                {
                    //low dice count and score count?
                    if(iNumFreeDies < CPUPlayerHard.DICE_THRESHOLD && hActions.getContinueScore() < CPUPlayerHard.CONTINUE_THRESHOLD)
                    {
                        //call back
                        hActions.roll();
                    }

                    //all others continue
                    else
                    {
                        //call back
                        hActions.continueRoll();
                    }
                }
            }

            //bank?
            else if((iAllowedActions & 1) == 1 &&
                    (iAllowedActions & 8) == 8)
            {
                //ask player container for round number (and check if this is the last round)
                boolean bLastRound = PlayerContainer.i().isLastRound();

                //check situation
                //zilch danger?
                if(bZilchDanger == true && bLastRound == false)
                {
                    //call back
                    hActions.bank();
                }

                //shuffle all (all selected), but not enough points
                else if(iNumFreeDies == 0 && iPendingScore < CPUPlayerHard.SCORE_THRESHOLD)
                {
                    //call back
                    hActions.roll();
                }

                //reshuffle (have shuffled at least one time this round)
                else if(iNumFreeDies >= CPUPlayerHard.DICE_THRESHOLD)
                {
                    //call back
                    hActions.roll();
                }

                //start new round?
                else if(iNumPressedDies != iNumSelectable)
                {
                    //call back
                    DieContainer.i().setAllEnabled();
                }

                //bank?
                else
                {
                    //last round
                    if(bLastRound == true)
                    {
                        //get players
                        Player hPlayer = PlayerContainer.i().getCurrentPlayer();
                        // Same total as the threshold score plus banked points. hPlayer is the
                        // current player, which is this object while it is active.
                        int iOwnScore = hPlayer.getBankScore()+hPlayer.getPendingScore()+ScoreCounter.i().getPressedScore();
                        // Only the player seated before this one is compared, and the index wraps
                        // at 0. A tie does not bank; it rolls again.
                        int iOpponentScore = PlayerContainer.i().getPreviousPlayer().getBankScore();

                        //check for take over
                        if(iOwnScore > iOpponentScore)
                        {
                            //call back
                            hActions.bank();
                        }
                        //try to take it over
                        else
                        {
                            //do not bank, wait for last opponent
                            hActions.roll();
                        }
                    }

                    //all other rounds
                    //score threshold reached?
                    else if(iPendingScore >= CPUPlayerHard.SCORE_THRESHOLD)
                    {
                        //call back
                        hActions.bank();
                    }

                    //below threshold: bank anyway
                    else
                    {
                        //call back
                        hActions.bank();
                    }
                }
            }

            //roll / reshuffle
            //occurs if last die is selected
            else if((iAllowedActions & 1) == 1)
            {
                //call back
                hActions.roll();
            }

            //invalid action
            else
            {
                // Reached only when neither bit 1 nor bit 2 is set. A zilch-danger or continue
                // decision never gets here.
                throw new RuntimeException("AI cant do anything");
            }
        }
    }

    //------------------------------------------------------------
}

//####################################################################################################
