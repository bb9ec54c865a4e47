package player;

import android.os.SystemClock;

import game.DieContainer;
import game.Game;
import game.ScoreCounter;

import interfaces.GameActions;

/**
 * Class representing an easy AI player.
 * All free dice are pressed and the score is banked early.
 */
public final class CPUPlayerEasy extends CPUPlayer
{
	private static final int SCORE_THRESHOLD = 300;
	private static final int DICE_THRESHOLD = 3;
	
	/**
	 * default constructor
	 * 
	 * @param sName player name
	 */
	public CPUPlayerEasy(final String sName)
	{
		super(sName);
	}
	
	@Override
	public void update(final int iAllowedActions,
					   final GameActions hActions)
	{
		if(!isActive())
			throw new RuntimeException("Invalid AI call");

		// nothing allowed
		if(iAllowedActions == 0)
		{
			// Storing 0 makes the next nonzero mask count as a change and start a new wait.
			m_iLastActions = iAllowedActions;
		}
		
		// wait for gui to be ready
		else if(m_iLastActions != iAllowedActions)
		{
			// A new mask only records the time. Acting waits until the mask stays unchanged for
			// ACTION_WAIT_INTERVAL ms.
			m_lLastActionTime = SystemClock.uptimeMillis();
			m_iLastActions = iAllowedActions;
		}
		else if((SystemClock.uptimeMillis() - m_lLastActionTime) < ACTION_WAIT_INTERVAL)
		{
			// wait
		}

		
		
		// press all free dies to improve score
		else if((iAllowedActions & Game.ACTION_PICK) == Game.ACTION_PICK)
		{
			// Bit 2 wins over every other bit, so all free dice are pressed before any roll or
			// bank.
			m_lLastActionTime = SystemClock.uptimeMillis();
			DieContainer.i().setAllEnabled();
		}
		
		// after pressing dies is done -> decide if we continue rolling or keep our
		// current score pending
		else if((iAllowedActions & Game.ACTION_ROLL) == Game.ACTION_ROLL &&
				(iAllowedActions & Game.ACTION_CONTINUE) == Game.ACTION_CONTINUE)
		{
			m_lLastActionTime = SystemClock.uptimeMillis();
			hActions.roll();
		}
		else if((iAllowedActions & Game.ACTION_ROLL) == Game.ACTION_ROLL &&
				(iAllowedActions & Game.ACTION_BANK) == Game.ACTION_BANK)
		{
			m_lLastActionTime = SystemClock.uptimeMillis();
			final int FREE_DICE = DieContainer.i().getNumFree();
			
			// Banking is only considered with 1 or 2 free dice; with 0 or at least 3 free dice it
			// always rolls.
			if(FREE_DICE == 0)
			{
				// just roll the dice
				hActions.roll();
			}
			else if(FREE_DICE >= DICE_THRESHOLD)
			{
				// just roll the dice
				hActions.roll();
			}
			
			// continue rolling
			else 
			{
				// check if this is a last round
				final boolean LAST_ROUND = PlayerContainer.i().isLastRound();
				
				if(LAST_ROUND)
				{
					// roll dice until score is reached
					final Player PLAYER = PlayerContainer.i().getCurrentPlayer();
					final int THIS_SCORE = PLAYER.getBankScore() + PLAYER.getPendingScore() + ScoreCounter.i().getPressedScore();
					// It banks only when strictly ahead of the previous player's bank score; a tie
					// keeps rolling.
					final int OPPONENT_SCORE = PlayerContainer.i().getPreviousPlayer().getBankScore();
					
					// 	our score is above opponent score? -> bank score
					if(THIS_SCORE > OPPONENT_SCORE)
					{
						hActions.bank();
					}
					else
					{
						hActions.roll();
					}
				}
				
				// no last round
				else
				{
					// our score is above threshold? -> bank score
					if(getPendingScore() >= SCORE_THRESHOLD)
					{
						hActions.bank();
					}
					// below it? -> roll on
					else
					{
						hActions.roll();
					}
				}
			}
		}
		
		else
		{
			m_lLastActionTime = SystemClock.uptimeMillis();
			// Any other mask without bit 1 set ends in an exception.
			if((iAllowedActions & Game.ACTION_ROLL) == Game.ACTION_ROLL)
			{
				hActions.roll();
			}
			else
				throw new RuntimeException("AI cant do anything");
		}
	}
}
