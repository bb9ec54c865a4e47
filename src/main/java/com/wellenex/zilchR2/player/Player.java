package com.wellenex.zilchR2.player;

import com.wellenex.zilchR2.helper.Constants;
import com.wellenex.zilchR2.helper.Global;
import com.wellenex.zilchR2.interfaces.GameActions;

//####################################################################################################

/**
 * this class is a container for player related data
 *
 */

public abstract class Player
{
    //! is active flag
    protected boolean m_bIsActive = false;

    //! the players name
    protected String m_sName = null;

    //! bank score
    protected int m_iBankScore = 0;

    //! pending bank score
    protected int m_iPendingScore = 0;

    //! the current zilch count
    private int m_iZilchCount = 0;

    //! overall dice shuffles
    private int m_iAbsoluteDieCount = 0;

    //! overall zilch events
    private int m_iAbsoluteZilchCount = 0;

    //------------------------------------------------------------
    /**
     * constructor, may throw a runtime exception if the player name is invalid
     * be aware that an CPU player name is not translatable and hardcoded to "CPU"
     *
     * @param           sName player name
     *
     * @see             getName
     */

    protected Player(String sName)
    {
        //remember name
        m_sName = sName.trim();

        //check length
        if(m_sName.length() <= 0)
        {
            // The name is trimmed before the check, so a name of only spaces is rejected. A null
            // name fails already in trim() with a NullPointerException. The empty defaults that
            // PlayerContainer reads from preferences end up here.
            throw new RuntimeException("Invalid name supplied");
        }
    }

    //------------------------------------------------------------
    /**
     * moves the pending points to the bank score
     *
     * @remark          may throw a runtime exception if the pending score is less than 50
     */

    public void bank()
    {
        //points to bank?
        if(m_iPendingScore < Constants.MIN_BANK)
        {
            //strong exception
            throw new RuntimeException("Not enough to bank");
        }
        else
        {
            //no zilches in a row
            m_iZilchCount = 0;

            //bank it
            m_iBankScore += m_iPendingScore;
            // Banking needs at least 50 pending points; below that it throws and leaves every
            // field unchanged. A successful bank also ends the zilch streak. For example 9800
            // banked + 350 pending gives 10150 with pending back at 0.
            m_iPendingScore = 0;
        }
    }

    //------------------------------------------------------------
    /**
     * adds points (temporary)
     *
     * @param           iScore points to add
     */

    public void addPending(int iScore)
    {
        //add
        m_iPendingScore += iScore;
    }

    //------------------------------------------------------------
    /**
     * a zilch occurred
     * 1st time: 0; 2nd time: 0; 3rd time; 500 points are subtracted and reset all
     *
     * @remark          invoke only once per ze zilch event (will cumulate otherwise)
     */

    public void zilch()
    {
        //increase
        ++m_iAbsoluteZilchCount;
        // The overall count always grows, while the streak count returns to 0 on the third zilch
        // in a row. At that point 500 is taken from the banked score, which can go below zero (200
        // becomes -300). PlayerContainer.zilch detects this penalty by the streak being 0
        // afterwards. Pending points are lost on every zilch.
        ++m_iZilchCount;

        //capture third
        if(m_iZilchCount >= Constants.ZILCH_MALUS_THRESHOLD)
        {
            //remove points
            m_iBankScore -= Constants.ZILCH_MALUS;

            //no zilches in a row
            m_iZilchCount = 0;
        }

        //no more available
        m_iPendingScore = 0;
    }

    //------------------------------------------------------------
    /**
     * returns number of zilches (in a row)
     *
     * @return          number of zilches
     *
     * @see             zilch
     */

    public int getZilchCount()
    {
        //return value
        return m_iZilchCount;
    }

    //------------------------------------------------------------
    /**
     * return unbaked points
     *
     * @return          unbaked points
     */

    public int getPendingScore()
    {
        //return value
        return m_iPendingScore;
    }

    //------------------------------------------------------------
    /**
     * return baked points
     *
     * @return          baked points
     */

    public int getBankScore()
    {
        //return value
        return m_iBankScore;
    }

    //------------------------------------------------------------
    /**
     * returns the player name
     *
     * @return          player name
     *
     * @see             Player
     */

    public String getName()
    {
        //return value
        return m_sName;
    }

    //------------------------------------------------------------
    /**
     * shuffles a single die
     *
     * @return          random die value from 1 to 6
     */

    public int getShuffleResult()
    {
        //random result (invoke once)
        int iResult = Global.i().getRamdomInt(1, Constants.DIE_FACES);

        //increase
        ++m_iAbsoluteDieCount;

        //return value
        return iResult;
    }

    //------------------------------------------------------------
    /**
     * bacause non active players also get notifications (being in same player list as active players)
     *
     * @param           bActive player is active or not
     */

    public void setActive(boolean bActive)
    {
        //store player state
        m_bIsActive = bActive;
    }

    //------------------------------------------------------------
    /**
     * returns the active state
     *
     * @return          requested value
     *
     * @see             setActive
     */

    public boolean isActive()
    {
        //return value
        return m_bIsActive;
    }

    //------------------------------------------------------------
    /**
     * pure virtual functioni, implemented by derived classed only
     *
     * @param           iAllowedActions a bitmask containing all timely allowed game actions
     * @param           hActions a object reference to the callback interface
     */

    public abstract void update(int iAllowedActions, GameActions hActions);

    //------------------------------------------------------------
}

//####################################################################################################
