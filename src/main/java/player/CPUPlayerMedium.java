package player;

import android.os.SystemClock;

import game.DieContainer;
import game.Game;
import game.ScoreCounter;

import interfaces.GameActions;

/**
 * Class representing a medium AI player.
 * All free dice are pressed, dice rolling is continued depending on the current
 * score and number of current dice.
 */
public final class CPUPlayerMedium extends CPUPlayer
{
	private static final int SCORE_THRESHOLD = 1000;
	private static final int CONTINUE_THRESHOLD = 1000;
	private static final int DICE_THRESHOLD = 3;
	
	/**
	 * default constructor
	 * 
	 * @param sName player name
	 */
	public CPUPlayerMedium(final String sName)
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
			final int FREE_DICE = DieContainer.i().getNumFree();
			
			// matching continue conditions?
			if(FREE_DICE < DICE_THRESHOLD && hActions.getContinueScore() < CONTINUE_THRESHOLD)
			{
				hActions.roll();
			}
			
			// continue rolling
			else 
			{
				hActions.continueRoll();
			}
		}
		
		// after pressing dies is done -> decide if we continue rolling or keep our
		// current score pending
		else if((iAllowedActions & Game.ACTION_ROLL) == Game.ACTION_ROLL &&
				(iAllowedActions & Game.ACTION_BANK) == Game.ACTION_BANK)
		{
			m_lLastActionTime = SystemClock.uptimeMillis();
			final int FREE_DICE = DieContainer.i().getNumFree();
			final int PENDING_SCORE = getPendingScore() + ScoreCounter.i().getPressedScore();
			
			// no dice left? -> roll to continue
			if(FREE_DICE == 0 && PENDING_SCORE < SCORE_THRESHOLD)
			{
				hActions.roll();
			}
			
			// enough dice left? -> roll to continue
			else if(FREE_DICE >= DICE_THRESHOLD)
			{
				hActions.roll();
			}
			
			else 
			{
				final boolean LAST_ROUND = PlayerContainer.i().isLastRound();
				
				if(LAST_ROUND)
				{
					// roll dice until score is reached
					final Player PLAYER = PlayerContainer.i().getCurrentPlayer();
					final int THIS_SCORE = PLAYER.getBankScore() + PLAYER.getPendingScore() + ScoreCounter.i().getPressedScore();
					final int OPPONENT_SCORE = PlayerContainer.i().getPreviousPlayer().getBankScore(); 
					
					// It banks only when strictly ahead of the previous player's bank score; a tie
					// keeps rolling.
					if(THIS_SCORE > OPPONENT_SCORE)
					{
						hActions.bank();
					}
					else
					{
						hActions.roll();
					}
				}
				else
				{
					// our score is above threshold? -> bank score
					if(PENDING_SCORE >= SCORE_THRESHOLD)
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
