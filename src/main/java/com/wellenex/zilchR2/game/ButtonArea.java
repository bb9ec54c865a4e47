/*
 * Builds and runs the game's lower control panel. It holds a roll button, a bank button, a
 * continue-roll button at the bank button's position, a fading free-roll image and a top row of
 * five action buttons. The constructor lays out the positions and registers this object as press
 * listener on every die display, and init must run before the buttons are painted, updated or
 * touched. Available scoring actions come from ScoreCounter and fill the action buttons. Each die
 * press or action click ends in updatePressedScore, which rewrites the bank caption, recolours
 * roll and bank and sets the free-roll target.
 */
package com.wellenex.zilchR2.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.wellenex.zilchR2.R;
import com.wellenex.zilchR2.helper.Constants;
import com.wellenex.zilchR2.helper.FPS;
import com.wellenex.zilchR2.helper.Global;
import com.wellenex.zilchR2.images.Image;
import com.wellenex.zilchR2.interfaces.ClickListener;
import com.wellenex.zilchR2.interfaces.DiePressListener;
import com.wellenex.zilchR2.interfaces.GameActions;
import com.wellenex.zilchR2.player.Player;
import com.wellenex.zilchR2.player.PlayerContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/******************************************************************************
 * 
 * ABSTRACT:
 * Creates the button area (everything but the die display does here)
 * 
 * CLASSES:
 * ButtonArea
 * 
 * 
 *****************************************************************************/
public final class ButtonArea
	implements
	DiePressListener
{
	/**
	 * Alpha step per update, scaled by the frame speed factor; at a speed factor of 1 the
	 * free-roll image goes from 0 to 1 in five updates (0.2 * 5).
	 */
	private final static float FADE_SPEED = 0.2f;
	private final static int NUM_FUNCTION_BUTTONS = 5;
	
	private Context m_hContext = null;
	
	private GameButton m_btnRoll = null;
	private GameButton m_btnContinueRoll = null;
	private GameButton m_btnBank = null;
	private Image m_imgFreeRoll = null;
	
	/**
	 * Each caption array holds the two lines passed together to GameButton.setCaption; the arrays
	 * are kept and edited in place by bank, roll and updatePressedScore.
	 */
	private String m_arrContinueRollCaption[] = new String[2];
	private String m_arrRollCaption[] = new String[2];
	private String m_arrBankCaption[] = new String[2];	
	/**
	 * One row per action button, so writing captions for one slot never changes the caption of
	 * another.
	 */
	private String m_arrActionCaption[][] = new String[NUM_FUNCTION_BUTTONS][2];	//Caption of the 5 action buttons
	
	//Cached strings
	private String m_sRoll = null;
	/**
	 * roll compares m_arrRollCaption[1] with this field by reference, so the caption must hold
	 * this same String object and not an equal copy.
	 */
	private String m_sRollOrShake = null;
	private String m_sRollAll = null;
	private GameButton m_arrFunctionButtons[] = null;
	
	private boolean m_bFreeRoll = false;
	/**
	 * Current alpha of the free-roll image, kept in [0, 1] and stepped toward m_bFreeRoll by
	 * update.
	 */
	private float m_fFreeRollAlpha = 0;
	private Paint m_hFreeRollPaint = Global.i().getNewPaint(false);
	
	//Memory optimization
	private StringBuilder m_sbBankCaption = new StringBuilder(10);
	/**
	 * Appended after the score in the bank caption; the reused m_sbBankCaption builds that caption
	 * without a new builder on each press.
	 */
	private String m_sScoreSuffix = null;
	
	private boolean	m_bJapanese = false;
	private GameActions m_hActions = null;
	
	/**
	 * Maps the i-th available scoring action to the slot of the action button that shows it;
	 * refilled on every updateAllScores.
	 */
	private List<Integer> m_lstIndexValues = new ArrayList<Integer>();
	
	//------------------------------------------------------------------------
	/******************************************************************************
	Constructor
	******************************************************************************/
	public ButtonArea(GameActions p_hActions, Context p_hContext)
	{
		Locale	hLocale = Locale.getDefault();
		
		String	sLanguage = hLocale.getLanguage();
		// For Japanese, bank and roll write both roll caption lines, so the order of the lines
		// differs from the other locales.
		if (sLanguage.equals("ja"))
		{
			m_bJapanese = true;
		}
		m_hContext = p_hContext;
		m_hActions = p_hActions;
		
		int iTopRow = 327;
		int iBottomRow = 403;
		
		// Both rows are moved up by the ad height, so all buttons keep their spacing and sit above
		// the ad.
		iTopRow -= Constants.ADMOB_HEIGHT;
		iBottomRow -= Constants.ADMOB_HEIGHT;
		
		m_sScoreSuffix = p_hContext.getString(R.string.ScoreSuffix);
		//*****************************************************
		//Free roll sign
		//*****************************************************
		m_imgFreeRoll = new Image(new Point(51, iBottomRow+12), R.drawable.free_roll, true, p_hContext);
		
		//*****************************************************
		//Roll, Continue Roll and bank buttons
		//*****************************************************
		m_btnRoll = new GameButton(false, new Point(37+36, iBottomRow), R.drawable.game_button_normal, R.drawable.game_button_pressed,
			5, false, p_hContext);
		
		m_btnBank = new GameButton(false, new Point(175, iBottomRow), R.drawable.game_button_normal, R.drawable.game_button_pressed,
			6, false, p_hContext);
		
		// Only one of bank and continue-roll is meant to be visible, because bank and roll swap
		// their visibility.
		m_btnContinueRoll = new GameButton(false, new Point(175, iBottomRow),	//Same position as bank button
			R.drawable.game_button_normal, R.drawable.game_button_pressed, 6, false, p_hContext);
		
		//*****************************************************
		//The five action ("function") buttons
		//*****************************************************
		m_arrFunctionButtons = new GameButton[NUM_FUNCTION_BUTTONS];
		
		m_arrFunctionButtons[0] = new GameButton(true, new Point(22, iTopRow), R.drawable.game_button_normal, R.drawable.game_button_pressed, 0, true, p_hContext);
		m_arrFunctionButtons[1] = new GameButton(true, new Point(73, iTopRow), R.drawable.game_button_normal, R.drawable.game_button_pressed, 1, true, p_hContext);
		m_arrFunctionButtons[2] = new GameButton(true, new Point(124, iTopRow), R.drawable.game_button_normal, R.drawable.game_button_pressed, 2, true, p_hContext);
		m_arrFunctionButtons[3] = new GameButton(true, new Point(175, iTopRow), R.drawable.game_button_normal, R.drawable.game_button_pressed, 3, true, p_hContext);
		m_arrFunctionButtons[4] = new GameButton(true, new Point(225, iTopRow), R.drawable.game_button_normal, R.drawable.game_button_pressed, 4, true, p_hContext);
		
		// One listener serves all five buttons; it tells them apart by the user data that
		// updateAllScores sets to the action value.
		ActionButtonListener hListener = new ActionButtonListener();
		for (GameButton button: m_arrFunctionButtons)
		{
			button.setListener(hListener);
		}
		
		// DieContainer.init must have run first, because i() returns null until then.
		DieContainer.i().setPressListener(this);
	}
	/******************************************************************************
	init: initializes the buttons
	******************************************************************************/
	public void init()
	{
		// Captions are loaded here, not in the constructor, so init restores the default roll and
		// bank texts each time it runs.
		m_sRollOrShake = m_hContext.getString(R.string.CaptionButtonRoll2);
		m_sRollAll = m_hContext.getString(R.string.CaptionButtonRoll2Alt);
		
		m_sRoll = m_hContext.getString(R.string.CaptionButtonRoll1);
		m_arrRollCaption[0] = m_sRoll;
		m_arrRollCaption[1] = m_sRollOrShake;
		
		m_arrBankCaption[0] = m_hContext.getString(R.string.CaptionButtonBank);
		// The second bank line starts as the count format filled with 0; updatePressedScore later
		// replaces it with score plus suffix.
		m_arrBankCaption[1] = String.format(m_hContext.getString(R.string.CaptionButtonBankCount), 0);
		
		m_arrContinueRollCaption[0] = m_hContext.getString(R.string.CaptionButtonContinueRoll1);
		m_arrContinueRollCaption[1] = m_hContext.getString(R.string.CaptionButtonContinueRoll2);
		
		m_btnRoll.init();
		m_btnBank.init();
		m_btnContinueRoll.init();
		
		m_btnRoll.setCaption(m_arrRollCaption, true);
		m_btnBank.setCaption(m_arrBankCaption, true);
		m_btnContinueRoll.setCaption(m_arrContinueRollCaption, true);
		
		m_btnRoll.setVisibility(true);
		m_btnBank.setVisibility(true);
		m_btnContinueRoll.setVisibility(false);
		
		m_btnBank.setColor(Constants.COLOR_WARM_RED);
		m_btnRoll.setColor(Constants.COLOR_WARM_GREEN);
		m_btnContinueRoll.setColor(Constants.COLOR_WARM_GREEN);

		for (GameButton btn: m_arrFunctionButtons)
		{
			btn.init();
		}
		
		// Clearing both the target and the alpha makes the free-roll image vanish at once instead
		// of fading out.
		m_bFreeRoll = false;
		m_fFreeRollAlpha = 0;
	}
	/******************************************************************************
	deinit: deinitializes the buttons
	******************************************************************************/
	public void deinit()
	{
		m_btnRoll.deinit();
		m_btnBank.deinit();
		m_btnContinueRoll.deinit();
		
		for (GameButton btn: m_arrFunctionButtons)
		{
			btn.deinit();
		}
	}
	/******************************************************************************
	paint: Paints the buttons
	******************************************************************************/
	public void paint(Canvas p_hCanvas)
	{
		//Paint roll button, continue roll button and bank button
		
		m_btnRoll.paint(p_hCanvas);
		// Continue-roll and bank share a position, and bank is painted last, so it is drawn on top
		// wherever both paint.
		m_btnContinueRoll.paint(p_hCanvas);
		m_btnBank.paint(p_hCanvas);

		// Paint the free roll "free" mark
		
		if (m_fFreeRollAlpha != 0)
		{
			// Maps alpha from [0, 1] to the 0 to 255 paint range, for example 0.6 gives 153.
			m_hFreeRollPaint.setAlpha( (int) (255*m_fFreeRollAlpha) );
			m_imgFreeRoll.paint(p_hCanvas, m_hFreeRollPaint);
		}
		
		// Paint action buttons
		
		for (GameButton btn: m_arrFunctionButtons)
		{
			btn.paint(p_hCanvas);
		}
	}
	/******************************************************************************
	update: updates the buttons
	******************************************************************************/
	public void update()
	{
		m_btnRoll.update();
		m_btnBank.update();
		m_btnContinueRoll.update();
		
		if (m_bFreeRoll)
		{
			if (m_fFreeRollAlpha < 1)
			{
				// Fades toward the target and clamps, so alpha never passes 1 or 0 even with a
				// large speed factor.
				m_fFreeRollAlpha += (FPS.getSpeedFactor() * FADE_SPEED);
				
				if (m_fFreeRollAlpha > 1)
				{
					m_fFreeRollAlpha = 1;
				}
			}
		}
		else
		{
			if (m_fFreeRollAlpha > 0)
			{
				m_fFreeRollAlpha -= (FPS.getSpeedFactor() * FADE_SPEED);
				
				if (m_fFreeRollAlpha < 0)
				{
					m_fFreeRollAlpha = 0;
				}
			}
		}

		
		for (GameButton btn: m_arrFunctionButtons)
		{
			btn.update();
		}
	}
	
	public boolean getFreeRoll()
	{
		return m_bFreeRoll;
	}
	/******************************************************************************
	touch: Handles touch events in the correct areas
	******************************************************************************/
	public void OnTouch(int p_iTouchX, int p_iTouchY)
	{
		// Every button gets every touch with no early exit; each button decides whether the point
		// hits it.
		m_btnRoll.OnTouch(p_iTouchX, p_iTouchY);
		m_btnBank.OnTouch(p_iTouchX, p_iTouchY);
		m_btnContinueRoll.OnTouch(p_iTouchX, p_iTouchY);
		
		for (GameButton btn: m_arrFunctionButtons)
		{
			btn.OnTouch(p_iTouchX, p_iTouchY);
		}
	}
	
	/**
	 * Unpressing as well as hiding keeps a hidden action button from staying in the pressed state.
	 */
	public void hideActions()
	{
		for (GameButton btn: m_arrFunctionButtons)
		{
			btn.setVisibility(false);
			btn.unpress();
		}
	}
	
	public GameButton getRollButton()
	{
		return m_btnRoll;
	}
	
	public GameButton getBankButton()
	{
		return m_btnBank;
	}
	
	public GameButton getContinueRollButton()
	{
		return m_btnContinueRoll;
	}
	
	public void bank()
	{
		hideActions();
		
		if (DieContainer.i().getNumFree() > 0)
		{
			m_btnBank.setVisibility(false);
			m_btnContinueRoll.setVisibility(true);
			
			if (m_bJapanese)
			{
				m_arrRollCaption[0] = m_sRollAll;
				m_arrRollCaption[1] = m_sRoll;
				m_btnRoll.setCaption(m_arrRollCaption, true );
				m_btnRoll.setColor(Constants.COLOR_WARM_GREEN);
				return;
			}
			else
			{
				m_arrRollCaption[1] = m_sRollAll;
				m_btnRoll.setCaption(m_arrRollCaption, false );
			}
		}

		m_btnRoll.setColor(Constants.COLOR_WARM_GREEN);
	}
	
	public void roll()
	{
		hideActions();
		
		m_btnBank.setVisibility(true);
		m_btnContinueRoll.setVisibility(false);
		m_btnRoll.setColor(Constants.COLOR_WARM_RED);
		
		if (m_bJapanese)
		{
			m_arrRollCaption[0] = m_sRoll;
			m_arrRollCaption[1] = m_sRollOrShake;
			m_btnRoll.setCaption(m_arrRollCaption, true);
		}
		else
		{
			if (m_arrRollCaption[1] != m_sRollOrShake)
			{
				m_arrRollCaption[1] = m_sRollOrShake;
				m_btnRoll.setCaption(m_arrRollCaption, false);
			}
		}
	}
	
	public void zilch()
	{
		updateScores();
	}
	
	public void updateScores()
	{
		updateAllScores();
		
		updatePressedScore();
	}
	
	/**
	 * The bank caption shows the pressed score plus the current player's pending score; for
	 * example 300 pressed and 450 pending gives 750 followed by the suffix. Bank turns red below
	 * Constants.MIN_BANK, and roll turns red when nothing is pressed while the game state is 3 or
	 * 4. The last step copies the free-roll flag from DieContainer.
	 */
	public void updatePressedScore()
	{
		Player hPlayer = PlayerContainer.i().getCurrentPlayer();
		int iScore = ScoreCounter.i().getPressedScore();

		if (hPlayer != null)
			iScore += hPlayer.getPendingScore();
		
		// The builder is reused, so it is emptied before the new score is appended.
		if (m_sbBankCaption.length() > 0)
		{
			m_sbBankCaption.delete(0, m_sbBankCaption.length());
		}
		m_sbBankCaption.append(iScore);
		m_sbBankCaption.append(m_sScoreSuffix);
		
		m_arrBankCaption[1] = m_sbBankCaption.toString();
		m_btnBank.setCaption(m_arrBankCaption, false);
		
		if (iScore < Constants.MIN_BANK)
		{
			m_btnBank.setColor(Constants.COLOR_WARM_RED);
		}
		else
		{
			m_btnBank.setColor(Constants.COLOR_WARM_GREEN);
		}
		
		int iGameState = m_hActions.getGameState();
		if (ScoreCounter.i().getPressedScore() == 0 && (iGameState == 4 || iGameState == 3))
		{
			m_btnRoll.setColor(Constants.COLOR_WARM_RED);
		}
		else
		{
			m_btnRoll.setColor(Constants.COLOR_WARM_GREEN);
		}
		
		m_bFreeRoll = DieContainer.i().getFreeRoll();
	}
	
	/**
	 * Clears the free-roll flag and places the actions in centred slots: one action goes to slot
	 * 2, two go to slots 1 and 3, three go to slots 0, 2 and 4. With no actions it returns before
	 * touching any button. The loop stops at the first 0 in the action array.
	 */
	private void updateAllScores()
	{
		m_bFreeRoll = false;
		
		int[] arrAllDieScore = ScoreCounter.i().getAllScores();
		
		//Map the count of available actions to the positions of the action buttons
		
		m_lstIndexValues.clear();
		
		switch (ScoreCounter.i().getAllScoreCount())
		{
		case 0:
			//No score available, leave the method
			return;
		case 1:
			m_lstIndexValues.add(2);
			break;
		case 2:
			m_lstIndexValues.add(1);
			m_lstIndexValues.add(3);
			break;
		case 3:
			m_lstIndexValues.add(0);
			m_lstIndexValues.add(2);
			m_lstIndexValues.add(4);
			break;
		}
		
		//The number of dice total are the number of dice on the screen minus the number of dice locked
		int iDiceLeft = Constants.MAX_DIES - DieContainer.i().getNumLocked();
		
		for (int i = 0; i < arrAllDieScore.length; i++)
		{
			int iValue = arrAllDieScore[i];
			
			if (iValue == 0)
				break;
				
			int iIndex = m_lstIndexValues.get(i);
			
			m_arrActionCaption[iIndex][0] = ScoreCounter.i().Action2String(iValue, m_hContext);
			m_arrActionCaption[iIndex][1] = ScoreCounter.i().getScoreAsString(iValue);
			
			// The action value becomes the button's user data, which ActionButtonListener passes
			// to DieContainer.setEnabled.
			m_arrFunctionButtons[iIndex].setUserData(iValue);
			m_arrFunctionButtons[iIndex].setCaption(m_arrActionCaption[iIndex], true);
			m_arrFunctionButtons[iIndex].setVisibility(true);
			
			iDiceLeft -= ScoreCounter.i().bit2DieCount(iValue);
		}
		
		if (iDiceLeft < 0)
			throw new RuntimeException("Less than 0 dice left");
	}
	
	/**
	 * Called by the die displays registered in the constructor, so a tapped die refreshes the bank
	 * caption and button colours.
	 */
	@Override
	public void OnPress(DieDisplay p_hDieDisplay)		//Die is pressed
	{	
		updatePressedScore();
	}
	
	/**
	 * Turns an action button press or release into pressing or releasing the matching dice.
	 */
	private class ActionButtonListener
		implements
		ClickListener
	{
		@Override
		public void OnClick(GameButton p_hButton, boolean p_bPressed, int p_iUserData, boolean generatedEvent)
		{
			// The user data is the encoded action, and true asks ScoreCounter to refresh the
			// pressed-dice score at once.
			DieContainer.i().setEnabled(p_iUserData, p_bPressed, true);
			
			// Only clicks not flagged as generated rebuild the action buttons and the pressed
			// score.
			if (!generatedEvent)
				updateScores();
		}
	}
};
