/*
 * Keeps the fixed set of Constants.MAX_DIES dice as a singleton that init creates from die
 * displays, and answers questions about their locked, pressed and rolled state. Face counts built
 * here feed ScoreCounter. Reset, lock, shuffle and press steps then ask ScoreCounter to refresh
 * its all-dice and pressed-dice scores. Several helpers walk ScoreCounter.getAllScores, a list of
 * encoded actions ended by the first 0, and decode each with bit2DieCount and bit2DieSide.
 * setEnabled turns one action value into die presses.
 */
package com.wellenex.zilchR2.game;

import com.wellenex.zilchR2.helper.Constants;
import com.wellenex.zilchR2.interfaces.DiePressListener;
import com.wellenex.zilchR2.player.Player;
import com.wellenex.zilchR2.player.PlayerContainer;

public final class DieContainer
{
	//Die count representation should be handled here

	private static DieContainer m_hInstance = null;
	
	/**
	 * Reused count arrays indexed by face minus 1; they are returned directly, so the next call
	 * overwrites what a caller holds.
	 */
	private int[] m_arrAllDieCount = new int[Constants.DIE_FACES];
	private int[] m_arrPressedDieCount = new int[Constants.DIE_FACES];
	
	private Die[] m_arrDies = null;
	//---------------------------------------------------------------------
	
	public static void init(DieDisplay[] arrDieDisplay)
		{ m_hInstance = new DieContainer(arrDieDisplay); }
	/**
	 * Instance method that clears the static instance; after it, i() returns null until init runs
	 * again.
	 */
	public void deinit()
		{ m_hInstance = null; }
	public static DieContainer i()
		{ return m_hInstance; }
	
	/**
	 * arrDieDisplay needs at least Constants.MAX_DIES entries, one display per die in order.
	 */
	public DieContainer(DieDisplay[] arrDieDisplay)
	{
		m_arrDies = new Die[Constants.MAX_DIES];
		
		for (int i = 0; i < m_arrDies.length; i++)
			m_arrDies[i] = new Die(arrDieDisplay[i]);
	}
	
	/**
	 * A full reset, unlike resetFree, also refreshes both scores in ScoreCounter.
	 */
	public void reset()
	{
		for (int i = 0; i < m_arrDies.length; i++)
		{
			m_arrDies[i].reset();
		}
		
		ScoreCounter.i().refreshAllDieScore();
		ScoreCounter.i().refreshPressedDieScore();
	}

	/**
	 * Resets only dice that are neither locked nor pressed, and leaves the scores unrefreshed.
	 */
	public void resetFree()
	{
		for (int i = 0; i < m_arrDies.length; i++)
		{
			if (!m_arrDies[i].isLocked() && !m_arrDies[i].isPressed())
			{
				m_arrDies[i].reset();
			}
		}
	}
	
	public void setPressListener(DiePressListener hListener)
	{
		for (int i = 0; i < m_arrDies.length; i++)
		{
			m_arrDies[i].getDisplay().setPressListener(hListener);
		}
	}
	
	/**
	 * Counts unlocked dice by face; for unlocked faces 1, 5, 5, index 0 gets 1 and index 4 gets 2.
	 * Returns null at once if any unlocked die has no result (-1).
	 */
	public int[] getAllDieCount()
	{
		resetArray(m_arrAllDieCount);
		
		for(Die hDie: m_arrDies)
		{
			if (hDie.isLocked())
				continue;
				
			int iResult = hDie.getResult()
				;
			if (iResult == -1)
			{
				return null;
			}
			
			m_arrAllDieCount[iResult-1]++;
		}
		
		return m_arrAllDieCount;
	}
	
	//Returns null if no die is pressed or a pressed die has no result
	public int[] getPressedDieCount()
	{
		// Counts pressed, unlocked dice; a pressed die with no result zeroes the count so the
		// method returns null.
		int iDieCount = 0;
		
		resetArray(m_arrPressedDieCount);
		
		for(Die hDie: m_arrDies)
		{
			if (hDie.isLocked() || !hDie.isPressed())
				continue;
			
			int iResult = hDie.getResult()
				;
			if (iResult == -1)
			{
				iDieCount = 0;
				break;
			}
			
			iDieCount++;
			
			m_arrPressedDieCount[iResult-1]++;
		}
		
		if (iDieCount == 0)
		{
			return null;
		}
		
		return m_arrPressedDieCount;
	}
	
	private void resetArray(int[] arrValues)
	{
		for (int i = 0; i < arrValues.length; i++)
			arrValues[i] = 0;
	}
	
	public int getNumLocked()
	{
		int iCount = 0;
		
		for (int i = 0; i < m_arrDies.length; i++)
		{
			if (m_arrDies[i].isLocked())
			{
				iCount++;
			}
		}
		
		return iCount;
	}
	
	public int getNumFree()
	{
		int iCount = 0;
		
		for (int i = 0; i < m_arrDies.length; i++)
		{
			if (!m_arrDies[i].isLocked() && !m_arrDies[i].isPressed())
			{
				iCount++;
			}
		}
		
		return iCount;
	}
	
	/**
	 * True only when every unlocked die is pressed and ScoreCounter says its face should be
	 * locked; with all dice locked the loop finds nothing and returns true.
	 */
	public boolean getFreeRoll()
	{
		for (int i = 0; i < m_arrDies.length; i++)
		{
			if (!m_arrDies[i].isLocked())
			{
				// Check both if the die is pressed and if the pressed die would lock
				// Lockable die not pressed = no free roll. A die that is pressed
				// but then can't be locked is not a valid selection
				if (!m_arrDies[i].isPressed() || !ScoreCounter.i().shouldBeLocked(m_arrDies[i].getResult()-1))
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Counts locked dice as well if they are still pressed.
	 */
	public int getNumPressed()
	{
		int iCount = 0;
		
		for (int i = 0; i < m_arrDies.length; i++)
		{
			if (m_arrDies[i].isPressed())
				iCount++;
		}
		
		return iCount;
	}
	//Go through each press die and lock it. The resulting locks might change future results (would a 1 and a 5 be available?)
	public void	lockPressed()
	{
		for (int i = 0; i < m_arrDies.length; i++)
		{	
			if (m_arrDies[i].isPressed())
			{
				m_arrDies[i].press(false);
				
				//Only lock if this is a valid action based combination
				if (ScoreCounter.i().shouldBeLocked(m_arrDies[i].getResult()-1))
				{
					m_arrDies[i].lock(true);
				}
			}
		}
		
		//Reset all lock 
		if (getNumLocked() == Constants.MAX_DIES)
		{
			unlockAll();
		}
		
		ScoreCounter.i().refreshAllDieScore();	//Will change due to changed locks
		ScoreCounter.i().refreshPressedDieScore();
	}
	
	private void unlockAll()
	{
		for (int i = 0; i < m_arrDies.length; i++)
		{
			m_arrDies[i].lock(false);
		}
	}
	
	
	/**
	 * Needs a current player; getShuffleResult is called once for each unlocked die.
	 */
	public void shuffle()
	{
		Player hPlayer = PlayerContainer.i().getCurrentPlayer();

		for (int i = 0; i < m_arrDies.length; i++)
			if (!m_arrDies[i].isLocked())
				m_arrDies[i].shuffle(hPlayer.getShuffleResult());
		
		ScoreCounter.i().refreshAllDieScore();
		ScoreCounter.i().refreshPressedDieScore();
	}
	
	/**
	 * Precondition: no die may be locked, otherwise it throws after pressing the dice before the
	 * locked one.
	 */
	public void press(boolean bPressed)
	{
		for(Die hDie: m_arrDies)
		{
			if (hDie.isLocked())
			{
				throw new RuntimeException("Request to press all but found a locked one");
			}
			
			hDie.press(bPressed);
		}
		
		ScoreCounter.i().refreshPressedDieScore();
	}
	
	/**
	 * Presses the first iDiceCount unlocked dice that show iDiceValue; with 2 and 5 on dice 5, 3,
	 * 5, 5 it presses the first and third and then stops. It throws if too few match. With a count
	 * of 0 and a matching die, the count drops below 0, all matching dice are pressed and it
	 * throws.
	 */
	public void press(int iDiceCount, int iDiceValue, boolean bPressed, boolean bRefresh)
	{
		for(Die hDie: m_arrDies)
		{
			if (hDie.isLocked())
				continue;
			
			if (hDie.getResult() != iDiceValue)
				continue;
			
			iDiceCount--;

			hDie.press(bPressed);
			
			if (iDiceCount == 0)
				break;
		}
	
		if (iDiceCount != 0)
		{
			throw new RuntimeException("Unable to press all requested dice"); 
		}
		
		if (bRefresh)
			ScoreCounter.i().refreshPressedDieScore();
	}
	
	/**
	 * An action with bit 0x40 or 0x80 presses or releases every die; any other action is decoded
	 * into a die count and face. The inner press never refreshes, so a refresh happens only once,
	 * when bRefresh is set.
	 */
	public void setEnabled(int iAction, boolean bEnabled, boolean bRefresh)
	{
		boolean bFinished = false;
		
		//If one was found don't look for others
		if ((iAction & 0x40) == 0x40)
		{
			this.press(bEnabled);
			
			bFinished = true;
		}
		
		if (!bFinished && (iAction & 0x80) == 0x80)
		{
			this.press(bEnabled);
			
			bFinished = true;
		}
		
		if (!bFinished)
		{
			int iDiceCount = ScoreCounter.i().bit2DieCount(iAction);
			int iDiceValue = ScoreCounter.i().bit2DieSide(iAction);
			
			this.press(iDiceCount, iDiceValue, bEnabled, false);
		}
		
		if (bRefresh)
			ScoreCounter.i().refreshPressedDieScore();
	}
	
	/**
	 * Sums the dice used by all available actions up to the first 0.
	 */
	public int getNumSelectable()
	{
		int[] arrValues = ScoreCounter.i().getAllScores();
		
		int i = 0;
		int iDiceCount = 0;
		int iVal = 0;
		for (i = 0; i < arrValues.length; i++)
		{
			iVal = arrValues[i];
			
			if (iVal == 0)
			{
				break;
			}
				
			iDiceCount += ScoreCounter.i().bit2DieCount(iVal);
		}
		
		return iDiceCount;
	}
	
	/**
	 * Sums ScoreCounter.getScore over the available actions up to the first 0.
	 */
	public int getPossibleScore()
	{
		int[] arrValues = ScoreCounter.i().getAllScores();
		
		int i = 0;
		int iScore = 0;
		int iVal = 0;

		for (i = 0; i < arrValues.length; i++)
		{
			iVal = arrValues[i];
			
			if (iVal == 0)
			{
				break;
			}
				
			iScore += ScoreCounter.i().getScore(iVal);
		}
		
		return iScore;
	}
	
	/**
	 * Returns 0 when an action with bit 0x40 or 0x80 appears. Ones or fives in groups of one or
	 * two and three twos are skipped, and every other action adds its dice. If nothing was added
	 * but a lone 1 or 5 exists, it returns 1; for three 4s plus one 5 it returns 3.
	 */
	public int getNumBestSelectable()
	{
		boolean bSingleFiveAvailable = false;
		boolean bSingleOneAvailable = false;
		int iNumBestSelectable = 0;
		int[] arrValues = ScoreCounter.i().getAllScores();
		
		int i = 0;
		int iVal = 0;
		int iNumDies = 0;
		int iDieVal = 0;
		for (i = 0; i < arrValues.length; i++)
		{
			iVal = arrValues[i];
			
			if (iVal == 0)
			{
				break;
			}
			
			if ((iVal & 0x40) == 0x40)
			{
				return 0;
			}
			
			if ((iVal & 0x80) == 0x80)
			{
				return 0;
			}
			
			iNumDies = ScoreCounter.i().bit2DieCount(iVal);
			iDieVal = ScoreCounter.i().bit2DieSide(iVal);
			
			//If this is one or 5 and we don't have three four a kind keep looking to find three of a kind
			
			if (iDieVal == 5 && (iNumDies == 1 || iNumDies == 2))
			{
				bSingleFiveAvailable = true;
			}
			else if (iDieVal == 1 && (iNumDies == 1 || iNumDies == 2))
			{
				bSingleOneAvailable = true;
			}
			else if (iDieVal == 2 && iNumDies == 3)
			{
			}
			else
			{
				iNumBestSelectable+= iNumDies;
			}
		}
		
		if (iNumBestSelectable == 0)
		{
			//Press 1 or 5
			if (bSingleOneAvailable || bSingleFiveAvailable)
				iNumBestSelectable++;
		}
		
		return iNumBestSelectable;
	}
	
	/**
	 * Uses the same tests as getNumBestSelectable and presses the first action that would be
	 * counted. If none exists it falls back to a fixed single-die action, preferring 1 over 5.
	 */
	public void setBestEnabled(int iNumBestSelectable)
	{
		int iVal = 0;
		int iNumDies = 0;
		int iDieVal = 0;
		int iSingleOneAction = 0;
		int iSingleFiveAction = 0;
		int[] arrValues = ScoreCounter.i().getAllScores();
		
		for (int i = 0; i < arrValues.length; i++)
		{
			iVal = arrValues[i];
			
			if (iVal == 0)
			{
				break;
			}
			
			if ((iVal & 0x40) == 0x40)
			{
				setEnabled(iVal, true, true);
				return;
			}
			
			if ((iVal & 0x80) == 0x80)
			{
				setEnabled(iVal, true, true);
				return;
			}
			
			iNumDies = ScoreCounter.i().bit2DieCount(iVal);
			iDieVal = ScoreCounter.i().bit2DieSide(iVal);
			
			//If this is one or 5 and we don't have three four a kind keep looking to find three of a kind
			
			if (iDieVal == 5 && (iNumDies == 1 || iNumDies == 2))
			{
				iSingleFiveAction = iVal;
			}
			else if (iDieVal == 1 && (iNumDies == 1 || iNumDies == 2))
			{
				iSingleOneAction = iVal;
			}
			else if (iDieVal == 2 && iNumDies == 3)
			{
			}
			else
			{
				setEnabled(iVal, true, true);
				return;
			}
		}
		
		//Press 1 or 5
		if (iSingleOneAction != 0)
		{
			setEnabled(16385, true, true);	//Default to one die
			return;
		}
		else if (iSingleFiveAction != 0)
		{
			setEnabled(16400, true, true);	//Default to one die
			return;
		}
	}
	
	//Checks whether the scoring dice cover all free dice
	public boolean wouldFreeRoll()
	{
		int[] arrValues = ScoreCounter.i().getAllScores();
		
		int i = 0;
		int iDiceCount = 0;
		int iVal = 0;
		for (i = 0; i < arrValues.length; i++)
		{
			iVal = arrValues[i];
			
			if (iVal == 0)
			{
				break;
			}
				
			iDiceCount += ScoreCounter.i().bit2DieCount(iVal);
		}
		
		return getNumFree() == iDiceCount;
	}
	//---------------------------------------------------------------------
	//Selects all available scoring dice
	public void	setAllEnabled()
	{
		int[] arrValues = ScoreCounter.i().getAllScores();
		
		for (int i = 0; i < arrValues.length; i++)
		{
			if (arrValues[i] == 0)
				break;
			
			setEnabled(arrValues[i], true, false);
		}
		
		ScoreCounter.i().refreshPressedDieScore();
	}

}
