package player;

import android.os.SystemClock;

import game.DieContainer;
import game.Game;
import game.ScoreCounter;

import helper.Constants;

import interfaces.GameActions;

/**
 * Class representing a hard AI player.
 * Only the best dice are pressed, dice rolling is continued depending on the current
 * score, the number of current dice and the zilch count.
 */
public final class CPUPlayerHard extends CPUPlayer
{
	private static final int SCORE_THRESHOLD = 1000;
	private static final int CONTINUE_THRESHOLD = 1000;
	private static final int DICE_THRESHOLD = 3;
	
	/**
	 * default constructor
	 * 
	 * @param sName player name
	 */
	public CPUPlayerHard(final String sName)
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
		
		// wait for screen to update
		else if(m_iLastActions != iAllowedActions)
		{
			m_lLastActionTime = SystemClock.uptimeMillis();
			m_iLastActions = iAllowedActions;
		}
		else if((SystemClock.uptimeMillis() - m_lLastActionTime) < ACTION_WAIT_INTERVAL)
		{
			// wait
		}
		
		// get state
		else
		{
			// Every acting pass restarts the timer, so consecutive moves are at least 700 ms
			// apart.
			m_lLastActionTime = SystemClock.uptimeMillis();
			final int FREE_DICE = DieContainer.i().getNumFree();
			final int PRESSED_DICE = DieContainer.i().getNumPressed();
			final int SELECTABLE_DICE = DieContainer.i().getNumSelectable();
			final int PENDING_SCORE = getPendingScore() + ScoreCounter.i().getPressedScore();
			
			// i am in danger of zilching?
			final boolean ZILCH_DANGER = getZilchCount() + 1 == Constants.ZILCH_MALUS_THRESHOLD;
			
			// press all free dice to improve score
			if((iAllowedActions & Game.ACTION_PICK) == Game.ACTION_PICK && PRESSED_DICE == 0)
			{
				// press all for zilch test
				if(ZILCH_DANGER)
				{
					DieContainer.i().setAllEnabled();
				}
				else
				{
					final int BEST_SELECTABLE_DICE = DieContainer.i().getNumBestSelectable();
					
					// all possible dice selected? -> select all for chance to continue
					if(SELECTABLE_DICE == FREE_DICE)
					{
						DieContainer.i().setAllEnabled();
					}
					// nothing to select? -> select all for chance to continue
					else if(BEST_SELECTABLE_DICE == 0)
					{
						DieContainer.i().setAllEnabled();
					}
					else if(BEST_SELECTABLE_DICE == 0)
					{
						DieContainer.i().setAllEnabled();
					}
					// select the best dice only
					else
					{
						// Otherwise only the best BEST_SELECTABLE_DICE dice are pressed.
						DieContainer.i().setBestEnabled(BEST_SELECTABLE_DICE);
					}
				}
			}
			
			// after pressing dice is done -> decide if we continue rolling or keep our current score pending
			else if((iAllowedActions & Game.ACTION_ROLL) == Game.ACTION_ROLL &&
					(iAllowedActions & Game.ACTION_CONTINUE) == Game.ACTION_CONTINUE)
			{
				// risk of zilching, dont continue rolling?
				if(ZILCH_DANGER)
				{
					// In zilch danger it rolls instead of continuing.
					hActions.roll();
				}
				
				// matching continue conditions?
				else if(FREE_DICE < DICE_THRESHOLD && hActions.getContinueScore() < CONTINUE_THRESHOLD)
				{
					hActions.roll();
				}
				
				// continue rolling
				else 
				{
					hActions.continueRoll();
				}
			}
			
			// after pressing dice is done -> decide if we continue rolling or keep our current score pending
			else if((iAllowedActions & Game.ACTION_ROLL) == Game.ACTION_ROLL &&
					(iAllowedActions & Game.ACTION_BANK) == Game.ACTION_BANK)
			{
				// check if this is a last round
				final boolean LAST_ROUND = PlayerContainer.i().isLastRound();
				
				// ignore zilch danger if we need a high score
				if(ZILCH_DANGER && !LAST_ROUND)
				{
					hActions.bank();
				}
				else
				{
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

					// not all selectable dice pressed? -> press all
					else if(PRESSED_DICE != SELECTABLE_DICE)
					{
						DieContainer.i().setAllEnabled();
					}
					
					// roll dice if a higher score is required
					else if(LAST_ROUND)
					{
						final Player PLAYER = PlayerContainer.i().getCurrentPlayer();
						final int THIS_SCORE = PLAYER.getBankScore() + PLAYER.getPendingScore() + ScoreCounter.i().getPressedScore();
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
			
			// nothing to do, just roll the dice
			else
			{
				if((iAllowedActions & Game.ACTION_ROLL) == Game.ACTION_ROLL)
				{
					hActions.roll();
				}
				else
					throw new RuntimeException("AI cant do anything");
			}
		}
	}
}
