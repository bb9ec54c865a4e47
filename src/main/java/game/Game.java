/*
 * Runs one dice game screen: the constructor wires the dice, buttons, shake sensor and dialogs
 * back to this object, init and deinit start and stop a match, and update and paint run once per
 * frame. A state field moves from shuffle to shuffle-in-progress to shuffle-finishing, then to
 * choose-or-shuffle, or back to shuffle on a zilch; banking with free dice left moves to
 * continue-or-shuffle for the next player. getAllowedActions turns that state and the pressed
 * score into a bit mask, which guards the calls players make through GameActionImpl. Dice, scores
 * and players live in shared singletons, and tutorial dialogs pause everything until they are
 * dismissed.
 */
package game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.wellenex.zilchR2.R;

import helper.Constants;
import helper.DialogProvider;
import helper.Global;
import helper.SaveGame;
import helper.Settings;
import helper.ShakeSensor;
import helper.SoundProvider;
import helper.TutorialStatus;

import interfaces.ClickListener;
import interfaces.DialogDismissListener;
import interfaces.GameActions;
import interfaces.ShakeListener;
import interfaces.ShuffleListener;

import java.util.List;

import player.HumanPlayer;
import player.Player;
import player.PlayerContainer;

public final class Game implements ShuffleListener, ShakeListener, DialogDismissListener
{
	/**
	 * Banks only when the pressed score plus the player's pending score reaches MIN_BANK; for
	 * example, a pending 200 and a pressed 50 give 250, and if that is below MIN_BANK a warning
	 * toast is shown instead.
	 */
	private class BankClickListener implements ClickListener
	{
		@Override
		public void OnClick(final GameButton btn,
			final boolean _bEnabled, final int _iUserData, final boolean _bGeneratedEvent)
		{
			final int iScorePressed = ScoreCounter.i().getPressedScore();
			final Player hPlayer = PlayerContainer.i().getCurrentPlayer();
			
			// This handler calls bank() directly and skips GameActionImpl's mask check, so the
			// bank threshold has to be tested here.
			if (iScorePressed + hPlayer.getPendingScore() < Constants.MIN_BANK)
			{
				GameNotification.i().showWarningMessage(Global.i().getWarningBank(),
					Constants.DEFAULT_DISPLAY_DELAY, Constants.COLOR_TOAST_DEFAULT, m_hContext);
			}
			else
			{
				bank();
			}
		}
	}
	
	/**
	 * Rolls with _bContinue set, which in CONTINUE_OR_SHUFFLE takes over the score left by the
	 * player who banked; in other states the flag is ignored.
	 */
	private class ContinueRollClickListener implements ClickListener
	{
		@Override
		public void OnClick(final GameButton btn,
			final boolean _bEnabled, final int _iUserData, final boolean _bGeneratedEvent)
		{
			roll(true, true);
		}
	}
	
	/**
	 * Handed to the current player on each update; each action throws a RuntimeException unless
	 * its bit is set in the mask recomputed at call time, so a player may only use actions from
	 * the mask it was given.
	 */
	private class GameActionImpl implements GameActions
	{
		@Override
		public void roll()
		{
			if ((getAllowedActions() & Game.ACTION_ROLL) != Game.ACTION_ROLL)
				throw new RuntimeException("Invalid action call");
			
			Game.this.roll(true, false);
		}
		
		@Override
		public void bank()
		{
			if ((getAllowedActions() & Game.ACTION_BANK) != Game.ACTION_BANK)
				throw new RuntimeException("Invalid action call");
			
			Game.this.bank();
		}
		
		@Override
		public void continueRoll()
		{
			if ((getAllowedActions() & Game.ACTION_CONTINUE) != Game.ACTION_CONTINUE)
				throw new RuntimeException("Invalid action call");
			
			Game.this.roll(true, true);
		}
		
		@Override
		public int getContinueScore()
		{
			// Score the previous player banked while free dice remained; it is zero after a zilch,
			// after a bank that used every die, or once the player rolls fresh instead of
			// continuing.
			return m_iContinuePendingScore;
		}
		
		@Override
		public int getGameState()
		{
			return m_iCurrentGameState;
		}		
	}
	
	private class RollClickListener implements ClickListener
	{
		@Override
		public void OnClick(final GameButton btn,
			final boolean _bEnabled, final int _iUserData, final boolean _bGeneratedEvent)
		{
			roll(true, false);
		}
	}
	
	/**
	 * Actions are single bits so they can be combined with | and tested with &; for example, bank,
	 * roll and pick together give 0x08 | 0x01 | 0x02 = 0x0B.
	 */
	public static final int ACTION_INVALID = -1;
	public static final int ACTION_NONE = 0x00;
	public static final int ACTION_ROLL = 0x01;
	public static final int ACTION_PICK = 0x02;
	public static final int ACTION_CONTINUE = 0x04;
	public static final int ACTION_BANK = 0x08;
	
	public static final int GAME_STATE_INACTIVE = 0;
	public static final int GAME_STATE_SHUFFLE = 1;
	public static final int GAME_STATE_SHUFFLE_IN_PROGRESS = 2;
	public static final int GAME_STATE_SHUFFLE_FINISHING = 3;
	public static final int GAME_STATE_CHOOSE_OR_SHUFFLE = 4;
	public static final int GAME_STATE_CONTINUE_OR_SHUFFLE = 5;
	
	private final ScoreChangeEffect m_hScoreChange;
	private final Context m_hContext;
	
	/**
	 * Read by GameActionImpl.getGameState, so players see the same state the mask is built from.
	 */
	public int m_iCurrentGameState = GAME_STATE_INACTIVE;
	
	/**
	 * Given in base units and scaled once in the constructor through translateValue; init builds
	 * the shuffle rectangle from the scaled values.
	 */
	private int m_iShuffleHPadding = 10;
	private int m_iShuffleBottomLimit = 330;
	/**
	 * Dice still moving in the current shuffle; set to the free-die count before each shuffle and
	 * counted down by OnShuffleFinished.
	 */
	private int m_iNumDiceInTransit = 0;
	private int m_iContinuePendingScore = 0;
	
	private final ButtonArea m_hButtonArea;
	private final GameActionImpl m_hActionImpl = new GameActionImpl();
	/**
	 * Copied from update's argument on each frame that is not paused; while false,
	 * getAllowedActions returns ACTION_NONE and touches and shakes are ignored.
	 */
	private boolean m_bAcceptInput = false;
	/**
	 * While set, update skips everything, so m_bAcceptInput keeps the false value a tutorial
	 * dialog gave it until OnDismiss clears both.
	 */
	private boolean m_bPaused = false;
	
	private final RankingArea m_hRankingArea;
	private final ShuffleArea m_hShuffleArea;
	private final ZilchEffect m_hZilchEffect;
	private final RoundDisplay m_hRoundDisplay;
	
	public Game(final Context context)
	{
		m_hRankingArea = new RankingArea(context);
		m_hShuffleArea = new ShuffleArea(context);
		m_hZilchEffect = new ZilchEffect(context);
		m_hRoundDisplay = new RoundDisplay(context);
		m_hScoreChange = new ScoreChangeEffect();
		
		// Registered as a player listener so score changes can be animated.
		PlayerContainer.i().addPlayerListener(m_hScoreChange);
		
		m_hContext = context;
		
		final DieDisplay[] arrDies = m_hShuffleArea.getDies();
		
		// The shared die container must be built from the shuffle area's dice before
		// DieContainer.i() is used below.
		DieContainer.init(arrDies);
		
		// Every die reports the end of its own shuffle here, which drives the in-transit count.
		for (final DieDisplay hDie : arrDies)
			hDie.setShuffleListener(this);
		
		m_hButtonArea = new ButtonArea(m_hActionImpl, context);
		// Tapped dice tell the button area, which shows the pressed score.
		DieContainer.i().setPressListener(m_hButtonArea);
		
		m_iShuffleHPadding = Global.i().translateValue(m_iShuffleHPadding);
		m_iShuffleBottomLimit = Global.i().translateValue(m_iShuffleBottomLimit);
		
		m_hButtonArea.getBankButton().setListener(new BankClickListener());
		m_hButtonArea.getRollButton().setListener(new RollClickListener());
		m_hButtonArea.getContinueRollButton().setListener(new ContinueRollClickListener());
		
		DialogProvider.i().addDismissListener(this);
	}
	
	/**
	 * The ranking area is initialised before its bottom border becomes the top of the shuffle
	 * rectangle; the match starts in SHUFFLE with input off until the next update passes true.
	 */
	public void init()
	{
		m_bPaused = false;
		
		DieContainer.i().reset();
		
		PlayerContainer.i().nextPlayer();
		
		ShakeSensor.i().setShakeListener(this);
		ShakeSensor.i().enableSensor();
		
		m_hRankingArea.init();
		
		int iShuffleBottomLimit = m_iShuffleBottomLimit;
		
		// The ad banner takes its height from the bottom of the shuffle area.
		if (Constants.ADMOB_ENABLED)
			iShuffleBottomLimit -= Constants.ADMOB_HEIGHT;
		
		// Spans the screen width minus the padding on both sides, from the ranking area's bottom
		// down to the limit.
		final Rect recShuffleArea = new Rect(m_iShuffleHPadding, m_hRankingArea.getBottomBorder(),
			Global.i().getWidth() - m_iShuffleHPadding,
			iShuffleBottomLimit);
		
		m_hShuffleArea.init(recShuffleArea);
		m_hRoundDisplay.init(recShuffleArea);
		
		m_hButtonArea.init();
		
		m_hZilchEffect.init();
		
		// The score-change effect is placed relative to the top of the shuffle area.
		m_hScoreChange.init(recShuffleArea.top);
		
		m_iCurrentGameState = GAME_STATE_SHUFFLE;
		
		m_bAcceptInput = false;
	}

	/**
	 * The state goes INACTIVE first so no action is allowed, and the sensor listener is cleared so
	 * shakes no longer reach this object.
	 */
	public void deinit()
	{
		m_iCurrentGameState = GAME_STATE_INACTIVE;
		
		ShakeSensor.i().disableSensor();
		ShakeSensor.i().setShakeListener(null);
		
		m_hShuffleArea.deinit();
		m_hRoundDisplay.deinit();
		m_hRankingArea.deinit();
		m_hButtonArea.deinit();
		m_hZilchEffect.deinit();
		m_hScoreChange.deinit();
	}
	
	/**
	 * Later calls draw on top, so notifications end up above the effects and the dice.
	 */
	public void paint(final Canvas g)
	{
		m_hRankingArea.paint(g);
		m_hButtonArea.paint(g);
		m_hRoundDisplay.paint(g);
		m_hShuffleArea.paint(g);
		m_hScoreChange.paint(g);
		m_hZilchEffect.paint(g);
		
		GameNotification.i().paint(g);
	}
	
	public void update(boolean bAcceptInput)
	{
		if (!m_bPaused)
		{
			final Player hCurrentPlayer = PlayerContainer.i().getCurrentPlayer();
			
			m_bAcceptInput = bAcceptInput;
			
			m_hRankingArea.update();
			m_hShuffleArea.update();
			m_hRoundDisplay.update();
			m_hButtonArea.update();
			m_hZilchEffect.update();
			m_hScoreChange.update();
			
			GameNotification.i().update();
			
			// Comparing the pressed-die count before and after the player's update detects dice
			// toggled during that update, so the pressed score is refreshed only when it changed.
			final int iPressedCountBefore = DieContainer.i().getNumPressed();
			
			if (PlayerContainer.i().isGameActive())
				PlayerContainer.i().getCurrentPlayer().update(getAllowedActions(), m_hActionImpl);
			
			final int iPressedCountAfter = DieContainer.i().getNumPressed();
			
			if (iPressedCountBefore != iPressedCountAfter)
				m_hButtonArea.updatePressedScore();
			
			// Uses the player read at the start of the frame, before the player's update could
			// change turns.
			if (Settings.i().isTutorialEnabled() && (hCurrentPlayer instanceof HumanPlayer))
				showTutorial();
		}
	}
	
	/**
	 * Example: with pending 0, pressed 50 and an all-dice score of 150, ROLL and PICK are set;
	 * BANK is added only if 50 reaches MIN_BANK.
	 */
	public int getAllowedActions()
	{
		int iResult = ACTION_NONE;
		
		if (!m_bAcceptInput)
			return iResult;
		
		switch (m_iCurrentGameState)
		{
		case GAME_STATE_INACTIVE:
			break;
		case GAME_STATE_SHUFFLE:
			iResult = ACTION_ROLL;
			break;
		case GAME_STATE_SHUFFLE_IN_PROGRESS:
			break;
		case GAME_STATE_SHUFFLE_FINISHING:
			break;
		case GAME_STATE_CHOOSE_OR_SHUFFLE:
			final int iPressedScore = ScoreCounter.i().getPressedScore();
			final Player hPlayer = PlayerContainer.i().getCurrentPlayer();
			
			if ((hPlayer.getPendingScore() + iPressedScore) >= Constants.MIN_BANK)
				iResult |= Game.ACTION_BANK;
			
			if (iPressedScore > 0)
				iResult |= Game.ACTION_ROLL;
			
			// A pressed score below the score of all dice means scoring dice are still unpicked.
			if (ScoreCounter.i().getPressedScore() < ScoreCounter.i().getAllScore())
				iResult |=  Game.ACTION_PICK;
			
			break;
		case GAME_STATE_CONTINUE_OR_SHUFFLE:
			// The player either rolls fresh or continues with the previous player's banked dice
			// and score.
			iResult = Game.ACTION_ROLL | Game.ACTION_CONTINUE;
			break;
		default:
            throw new RuntimeException("Invalid gamestate");
		}
		
		return iResult;
	}
	
	/**
	 * Only human players get touches, and only in the three waiting states; buttons always see the
	 * touch, but dice only in CHOOSE_OR_SHUFFLE, so dice cannot be picked while they move or after
	 * a bank.
	 */
	public void OnTouch(int x, int y)
	{
		if (PlayerContainer.i().isGameActive() && !isPaused() && m_bAcceptInput)
		{
			if ((PlayerContainer.i().getCurrentPlayer() instanceof HumanPlayer) &&
				(m_iCurrentGameState == GAME_STATE_SHUFFLE || m_iCurrentGameState == GAME_STATE_CHOOSE_OR_SHUFFLE
				|| m_iCurrentGameState == GAME_STATE_CONTINUE_OR_SHUFFLE))
			{
				m_hButtonArea.OnTouch(x, y);
				
				if (m_iCurrentGameState == GAME_STATE_CHOOSE_OR_SHUFFLE)
				{
					for(DieDisplay hDie : m_hShuffleArea.getDies())
					{
						hDie.OnTouch(x, y);
					}
				}
			}
		}
	}
	
	/**
	 * Called once per shuffled die; the state becomes FINISHING at the first call so roll()
	 * ignores further requests, and with 4 dice in transit the count goes 3, 2, 1, 0 and the
	 * fourth call ends the roll.
	 */
	@Override
	public void OnShuffleFinished()
	{
		m_iCurrentGameState = GAME_STATE_SHUFFLE_FINISHING;
		
		--m_iNumDiceInTransit;
		
		if (m_iNumDiceInTransit == 0)
			OnRollFinished();		
	}
	
	/**
	 * _bFirstShake becomes _bFirstRoll, so repeated shakes during a shuffle only reshuffle the
	 * flying dice and play no extra sound.
	 */
	@Override
	public void OnShake(final int direction, final float x, final float y, final boolean _bFirstShake)
	{
		final Player hCurrentPlayer = PlayerContainer.i().getCurrentPlayer();
		
		if (hCurrentPlayer != null && hCurrentPlayer instanceof HumanPlayer && PlayerContainer.i().isGameActive() &&
			!isPaused() && m_bAcceptInput)
			roll(_bFirstShake, false);
	}
	
	private void OnRollFinished()
	{
		// A total score of zero for the rolled dice means nothing scored, which is a zilch.
		int iScore = ScoreCounter.i().refreshAllDieScore();
		
		//Zilch case
		if (iScore == 0)
		{
			// The tutorial dialog pauses the game, but the zilch handling below still runs in this
			// same call.
			if (Settings.i().isTutorialEnabled() && !TutorialStatus.getFirstZilchDone() && (PlayerContainer.i().getCurrentPlayer() instanceof HumanPlayer))
			{
				TutorialStatus.setFirstZilchDone();
				
				DialogProvider.i().showDialog(DialogProvider.DLG_TUTORIAL_FIRST_ZILCH);
				m_bPaused = true;
				m_bAcceptInput = false;
			}
			
			PlayerContainer.i().zilch();
			updateSaveGame();
			
			ScoreCounter.i().refreshPressedDieScore();
			m_hButtonArea.zilch();
			m_iCurrentGameState = GAME_STATE_SHUFFLE;
			
			// Green marks the roll button as ready; the roll methods turn it red while dice are
			// moving.
			m_hButtonArea.getRollButton().setColor(Constants.COLOR_WARM_GREEN);
			
			m_hZilchEffect.zilch();
			
			// Cleared so the next player cannot continue with a score from this turn.
			m_iContinuePendingScore = 0;
		}
		else //Normal round
		{
			ScoreCounter.i().refreshPressedDieScore();
			
			m_hButtonArea.updateScores();
			m_iCurrentGameState = GAME_STATE_CHOOSE_OR_SHUFFLE;
		}
	}
	
	/**
	 * In SHUFFLE_IN_PROGRESS the dice already moving are reshuffled; in FINISHING or INACTIVE
	 * nothing happens; the three waiting states choose among the roll kinds.
	 */
	private void roll(final boolean _bFirstRoll, final boolean _bContinue)
	{
		if (m_iCurrentGameState == GAME_STATE_SHUFFLE_IN_PROGRESS)
		{
			DieContainer.i().shuffle();
		}
		else if (m_iCurrentGameState == GAME_STATE_SHUFFLE || 
			m_iCurrentGameState == GAME_STATE_CHOOSE_OR_SHUFFLE
			|| m_iCurrentGameState == GAME_STATE_CONTINUE_OR_SHUFFLE)
		{
			if (m_iCurrentGameState == GAME_STATE_CHOOSE_OR_SHUFFLE)
				rollNextRound(_bFirstRoll);
			else if (m_iCurrentGameState == GAME_STATE_CONTINUE_OR_SHUFFLE)
				rollContinue(_bFirstRoll, _bContinue);
			else
				rollFirstRound(_bFirstRoll);
		}
	}
	
	/**
	 * With _bContinue the previous banked score is added to this player's pending score and the
	 * locked dice stay; without it that score is dropped and all dice are reset for a full roll.
	 */
	private void rollContinue(final boolean _bFirstRoll, final boolean _bContinue)
	{
		if (_bContinue)
		{
			PlayerContainer.i().getCurrentPlayer().addPending(m_iContinuePendingScore);
			ScoreCounter.i().refreshPressedDieScore();
		}
		else
		{
			m_iContinuePendingScore = 0;
			DieContainer.i().reset();
		}
		
		ScoreCounter.i().refreshPressedDieScore();
		// Only free dice are shuffled, so the in-transit count must equal the free count before
		// shuffling.
		m_iNumDiceInTransit = DieContainer.i().getNumFree();
		m_hButtonArea.roll();
		DieContainer.i().shuffle();
		
		m_hButtonArea.getRollButton().setColor(Constants.COLOR_WARM_RED);
		m_iCurrentGameState = GAME_STATE_SHUFFLE_IN_PROGRESS;
		
		// The sound plays only for the first roll request, using one of two roll clips picked at
		// random.
		if (_bFirstRoll) 
			SoundProvider.i().play(Global.i().getRamdomInt(0, 2) == 0 ?
					R.raw.roll1 : R.raw.roll2,
					m_hContext);
	}
	
	/**
	 * Resets every die so a new turn starts with all dice free.
	 */
	private void rollFirstRound(final boolean _bFirstRoll)
	{
		DieContainer.i().reset();
		ScoreCounter.i().refreshPressedDieScore();
		m_iNumDiceInTransit = DieContainer.i().getNumFree();
		m_hButtonArea.roll();
		DieContainer.i().shuffle();
		
		m_hButtonArea.getRollButton().setColor(Constants.COLOR_WARM_RED);
		m_iCurrentGameState = GAME_STATE_SHUFFLE_IN_PROGRESS;
		
		if (_bFirstRoll) 
			SoundProvider.i().play(Global.i().getRamdomInt(0, 2) == 0 ?
				R.raw.roll1 : R.raw.roll2,
				m_hContext);
	}
	
	/**
	 * Example: pressed 100 with pending 200 locks the pressed dice, raises pending to 300 and
	 * shuffles only the remaining free dice.
	 */
	private void rollNextRound(final boolean _bFirstRoll)
	{
		final int iScore = ScoreCounter.i().getPressedScore();
		
		if (iScore == 0)
		{
			// The warning is shown only for the first request, so repeated shakes do not stack
			// toasts.
			if (_bFirstRoll)
			{
				GameNotification.i().showWarningMessage(
						Global.i().getWarningPickPoints(), Constants.DEFAULT_DISPLAY_DELAY,
						Constants.COLOR_TOAST_DEFAULT, m_hContext);
			}
		}
		else
		{
			DieContainer.i().lockPressed();
			PlayerContainer.i().getCurrentPlayer().addPending(iScore);
			
			ScoreCounter.i().refreshPressedDieScore();
			m_iNumDiceInTransit = DieContainer.i().getNumFree();
			m_hButtonArea.roll();
			DieContainer.i().shuffle();
			
			m_hButtonArea.getRollButton().setColor(Constants.COLOR_WARM_RED);
			m_iCurrentGameState = GAME_STATE_SHUFFLE_IN_PROGRESS;
			
			if (_bFirstRoll) 
				SoundProvider.i().play(Global.i().getRamdomInt(0, 2) == 0 ?
					R.raw.roll1 : R.raw.roll2,
					m_hContext);
		}	
	}
	
	/**
	 * Pressed dice that score nothing are released first, so they are neither locked nor carried
	 * over to the next player.
	 */
	private void bank()
	{
		DieContainer.i().unpressScoreless();
		m_hButtonArea.bank();
		
		final Player hCurrentPlayer = PlayerContainer.i().getCurrentPlayer();
		hCurrentPlayer.addPending(ScoreCounter.i().getPressedScore());
		final int iNumFree = DieContainer.i().getNumFree();
		
		// With free dice left, the next player may continue; for example, pending 200 plus pressed
		// 150 stores 350 as the continue score, and the pressed dice stay locked.
		if (iNumFree > 0)
		{
			m_iCurrentGameState = GAME_STATE_CONTINUE_OR_SHUFFLE;
			// Read here, before PlayerContainer.bank and nextPlayer run.
			m_iContinuePendingScore = hCurrentPlayer.getPendingScore();
			DieContainer.i().lockPressed();
		}
		else
		{
			// Every die is used, so nothing can be carried over and the dice are reset.
			m_iContinuePendingScore = 0;
			m_iCurrentGameState = GAME_STATE_SHUFFLE;
			DieContainer.i().reset();
			ScoreCounter.i().refreshPressedDieScore();
		}
		
		PlayerContainer.i().bank();
		PlayerContainer.i().nextPlayer();
		
		updateSaveGame();
		
		m_hButtonArea.updatePressedScore();
	}
	
	public boolean isPaused()
	{
		return m_bPaused;
	}
	
	/**
	 * Shows at most one dialog per call, in the order of this chain; each step is marked done so
	 * it appears once, and the game stays paused with input off until OnDismiss.
	 */
	public void showTutorial()
	{
		final int iActions = getAllowedActions();
		
		if (!TutorialStatus.getFirstRollDone() && ((iActions & Game.ACTION_ROLL) == Game.ACTION_ROLL))
		{
			TutorialStatus.setFirstRollDone();
			
			DialogProvider.i().showDialog(DialogProvider.DLG_TUTORIAL_FIRST_ROLL);
			m_bPaused = true;
			m_bAcceptInput = false;
		}
		else if (!TutorialStatus.getFirstScoreDone() && ((iActions & Game.ACTION_PICK) == Game.ACTION_PICK))
		{
			TutorialStatus.setFirstScoreDone();
			
			DialogProvider.i().showDialog(DialogProvider.DLG_TUTORIAL_FIRST_SCORE);
			m_bPaused = true;
			m_bAcceptInput = false;
		}
		else if (!TutorialStatus.getFirstBankAvailable() && ((iActions & Game.ACTION_BANK) == Game.ACTION_BANK))
		{
			TutorialStatus.setFirstBankAvailable();
			
			DialogProvider.i().showDialog(DialogProvider.DLG_TUTORIAL_FIRST_BANK_AVAILABLE);
			m_bPaused = true;
			m_bAcceptInput = false;
		}
		else if (!TutorialStatus.getFirstFreeRoll() && m_hButtonArea.getFreeRoll())
		{
			TutorialStatus.setFirstFreeRoll();
			
			DialogProvider.i().showDialog(DialogProvider.DLG_TUTORIAL_FIRST_FREE_ROLL);
			m_bPaused = true;
			m_bAcceptInput = false;
		}
	}
	
	/**
	 * Only tutorial dialogs resume play; dismissing any other dialog leaves both flags as they
	 * are.
	 */
	@Override
	public void OnDismiss(final int _iDialogID)
	{
		switch (_iDialogID)
		{
		case DialogProvider.DLG_TUTORIAL_FIRST_ROLL:
		case DialogProvider.DLG_TUTORIAL_FIRST_SCORE:
		case DialogProvider.DLG_TUTORIAL_FIRST_BANK_AVAILABLE:
		case DialogProvider.DLG_TUTORIAL_FIRST_ZILCH:
		case DialogProvider.DLG_TUTORIAL_FIRST_FREE_ROLL:
			m_bAcceptInput = true;
			m_bPaused = false;
			break;
		}
	}
	
	/**
	 * In the last round the save state is cleared so a finished game is not resumed; otherwise the
	 * current player index, the round and each player's bank score and name are stored by list
	 * index.
	 */
	public void updateSaveGame()
	{
		if (PlayerContainer.i().getLastRound())
		{
			if (SaveGame.i().getState() != SaveGame.STATE_NONE)
				SaveGame.i().setState(SaveGame.STATE_NONE);
		}
		else
		{
			final SaveGame hSaveGame = SaveGame.i();
			final PlayerContainer hPlayerContainer = PlayerContainer.i();
			
			hSaveGame.setCurrentPlayerIndex(hPlayerContainer.getCurrentPlayerIndex());
			hSaveGame.setCurrentRoundNumber(hPlayerContainer.getRoundNumber());
			
			final List<Player> lstPlayer = hPlayerContainer.getPlayer();
			final int num_player = lstPlayer.size();
			
			for (int i = 0; i < num_player; i++)
			{
				final Player hPlayer = lstPlayer.get(i);
				
				hSaveGame.setBankedValue(i,  hPlayer.getBankScore());
				hSaveGame.setPlayerName(i,  hPlayer.getName());
			}
		}
	}
}
