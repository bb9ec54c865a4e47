package player;

import helper.Constants;
import helper.Global;

import interfaces.GameActions;

/**
 * Class representing a player.
 * This class stores all player-related data like bank score and pending score.
 */
public abstract class Player 
{
	protected boolean m_bIsActive = false;
	protected String m_sName = null;
	protected int m_iBankScore = 0;
	protected int m_iPendingScore = 0;
	
	private int m_iZilchCount = 0;
	
	private int m_iAbsoluteDieCount = 0;
	private int m_iAbsoluteZilchCount = 0;
	
	
	/**
	 * constructor
	 * 
	 * @param sName player name
	 */
	protected Player(final String sName)
	{
		// check argument
		m_sName = sName.trim();
		
		// The name is trimmed first, so an all-whitespace name is rejected. A null name throws
		// from trim().
		if(m_sName.length() <= 0)
		{
			throw new RuntimeException("Invalid name supplied");
		}
	}
	
	/**
	 * update
	 * 
	 * @param iAllowedActions	allowed actions which can be perfored
	 * @param hActions			access to actionable calls
	 */
	public abstract void update(final int iAllowedActions,
							   	final GameActions hActions);
	
	/** 
	 * bank pending score - banks current score
	 * 
	 * @throws	throws runtime exception if not enough pending score is reached to bank 
	 */
	public void bank()
	{
		// Banking needs at least 50 pending. Below that, e.g. with 40 pending, it throws.
		if(m_iPendingScore < Constants.MIN_BANK)
			throw new RuntimeException("Not enough to bank");
		
		// reset counters
		m_iZilchCount = 0;
		m_iBankScore += m_iPendingScore;
		m_iPendingScore = 0;
	}
	
	public void addPending(final int iAmount)
	{
		m_iPendingScore += iAmount;
	}
	
	public void zilch()
	{
		m_iAbsoluteZilchCount++;
		m_iZilchCount++;

		// three zilches in a row -> lose bank score
		if(m_iZilchCount >= Constants.ZILCH_MALUS_THRESHOLD)
		{
			m_iBankScore -= Constants.ZILCH_MALUS;
			m_iZilchCount = 0;
		}
		
		// A zilch always forfeits the pending score, with or without the penalty.
		m_iPendingScore = 0;
	}
	
	public int getZilchCount()
	{
		return m_iZilchCount;
	}
	
	public int getPendingScore()
	{
		return m_iPendingScore;
	}
	
	public int getBankScore()
	{
		return m_iBankScore;
	}
	
	public String getName()
	{
		return m_sName;
	}
	
	/**
	 * roll a single die
	 * 
	 * @return die value
	 */
	public int getShuffleResult()
	{
		final int MIN = 1;
		final int MAX = Constants.DIE_FACES;
		final int DIE_VAL = Global.i().getRamdomInt(MIN, MAX);
		m_iAbsoluteDieCount++;
		
		return DIE_VAL;
	}
	
	/**
	 * set player active state
	 * 
	 * @param bIsActive player active state
	 */
	public void setActive(final boolean bIsActive)
	{
		m_bIsActive = bIsActive;
	}
	
	/**
	 * check if player is active
	 */
	public boolean isActive()
	{
		return m_bIsActive;
	}
	
	/**
	 * set current bank score
	 * 
	 * @param iBankScore new bank score
	 */
	public void setBankScore(final int iBankScore)
	{
		// This sets the bank score directly and leaves the pending score and zilch streak
		// unchanged.
		m_iBankScore = iBankScore;
	}
}
