package com.wellenex.zilchR2.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.wellenex.zilchR2.EnterNames;
import com.wellenex.zilchR2.R;
import com.wellenex.zilchR2.game.FadeController;
import com.wellenex.zilchR2.game.MenuButton;
import com.wellenex.zilchR2.helper.ActivityProvider;
import com.wellenex.zilchR2.helper.Constants;
import com.wellenex.zilchR2.helper.DialogProvider;
import com.wellenex.zilchR2.helper.Global;
import com.wellenex.zilchR2.helper.Settings;
import com.wellenex.zilchR2.helper.l;
import com.wellenex.zilchR2.images.Image;
import com.wellenex.zilchR2.images.ImageProvider;
import com.wellenex.zilchR2.interfaces.ActivityFinishedListener;
import com.wellenex.zilchR2.interfaces.DialogDismissListener;
import com.wellenex.zilchR2.interfaces.FadeObserver;
import com.wellenex.zilchR2.interfaces.ScreenChangeObserver;
import com.wellenex.zilchR2.player.PlayerContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu screen with three button menus. Every state change goes through a fade, and input stays
 * locked from the request until the fade or the sub-dialog ends.
 */
public final class TitleScreen extends Screen
							   implements FadeObserver, ActivityFinishedListener,
							   			  DialogDismissListener
{
	private static final int STATE_INVALID		= -1;
	private static final int STATE_MAIN_MENU	= 0;
	private static final int STATE_DIFFICULTY	= 1;
	/**
	 * State values index m_lstMenus directly, so this 3 points at the fourth list. Lists 2 and 4
	 * stay empty.
	 */
	private static final int STATE_NUM_PLAYERS	= 3;
	/**
	 * Must be greater than the largest state value, or m_lstMenus.get(state) throws.
	 */
	private static final int NUM_MENUS			= 5;

	private FadeController m_hFade	= null;
	private int m_iCurrentButtonState = STATE_INVALID;
	private List< List<MenuButton> > m_lstMenus	= null;
	private Intent m_hEnterNamesIntent	= null;
	private Image m_imgTitle = null;
	/**
	 * -1 means no fade is pending. Any other value is the state that update() will fade to.
	 */
	private int m_iNextScreen = STATE_INVALID;
	private MenuButton m_btnPressed = null;
	private int m_iDelay = 0;
	private long m_lRequestTime = 0;

	//:~Constructor
	public TitleScreen(ScreenChangeObserver hObserver, Context hContext)
	{
		super(hObserver, hContext);

		m_hFade	= new FadeController(this);
		m_lstMenus = new ArrayList< List<MenuButton> >();
		m_imgTitle = null;
		m_iCurrentButtonState = STATE_MAIN_MENU;

		//Initialize all our menus
		for(int i = 0; i < NUM_MENUS; i++)
		{
			m_lstMenus.add(new ArrayList<MenuButton>());
		}

		//Create the enter name intent
		m_hEnterNamesIntent = new Intent(m_hContext, EnterNames.class);

		//Init the main menu
		List<MenuButton> hList = m_lstMenus.get(STATE_MAIN_MENU);

		// Buttons sit 70 px apart: y = 155, 225, 295, 365. The other menus use the same slots so
		// the fade swaps buttons in place.
		hList.add(new MenuButton(new Point(35, 155),
							  	 R.drawable.button1,
							  	 R.drawable.button1_selected,
							  	 R.string.CaptionButtonSolo,
							  	 false,
							  	 m_hContext));
		hList.add(new MenuButton(new Point(35, 225),
							 	 R.drawable.button2,
							 	 R.drawable.button2_selected,
							 	 R.string.CaptionButtonHotseat,
							 	 true,
							 	 m_hContext));
		hList.add(new MenuButton(new Point(35, 295),
							 	 R.drawable.button3,
							 	 R.drawable.button3_selected,
							 	 R.string.CaptionButtonOptions,
							 	 false,
							 	 m_hContext));
		hList.add(new MenuButton(new Point(35, 365),
							 	 R.drawable.button4,
							 	 R.drawable.button4_selected,
							 	 R.string.CaptionButtonExit,
							 	 false,
							 	 m_hContext));

		//Init the difficulty menu
		hList = m_lstMenus.get(STATE_DIFFICULTY);

		hList.add(new MenuButton(new Point(35, 155),
						  	 	 R.drawable.button1,
						  	 	 R.drawable.button1_selected,
						  	 	 R.string.CaptionButtonEasy,
						  	 	 false,
						  	 	 m_hContext));
		hList.add(new MenuButton(new Point(35, 225),
						 	 	 R.drawable.button2,
						 	 	 R.drawable.button2_selected,
						 	 	 R.string.CaptionButtonMedium,
						 	 	 true,
						 	 	 m_hContext));
		hList.add(new MenuButton(new Point(35, 295),
						 	 	 R.drawable.button3,
						 	 	 R.drawable.button3_selected,
						 	 	 R.string.CaptionButtonHard,
						 	 	 true,
						 	 	 m_hContext));
		hList.add(new MenuButton(new Point(35, 365),
							 	 R.drawable.button4,
							 	 R.drawable.button4_selected,
							 	 R.string.CaptionButtonBack,
							 	 false,
							 	 m_hContext));

		//Init the player count menu
		hList = m_lstMenus.get(STATE_NUM_PLAYERS);

		hList.add(new MenuButton(new Point(35, 155),
			 	 R.drawable.button1,
			 	 R.drawable.button1_selected,
			 	 R.string.CaptionButtonTwoPlayers,
			 	 false,
			 	 m_hContext));
		hList.add(new MenuButton(new Point(35, 225),
						R.drawable.button2,
						R.drawable.button2_selected,
						R.string.CaptionButtonThreePlayers,
						false,
						m_hContext));
		hList.add(new MenuButton(new Point(35, 295),
						R.drawable.button3,
						R.drawable.button3_selected,
						R.string.CaptionButtonFourPlayers,
						false,
						m_hContext));
		hList.add(new MenuButton(new Point(35, 365),
						R.drawable.button4,
						R.drawable.button4_selected,
						R.string.CaptionButtonBack,
						false,
						m_hContext));

		m_imgTitle = new Image(new Point(36,2), R.drawable.title, false, m_hContext);

		m_bmpBackground = ImageProvider.i().getBitmap(R.drawable.bg, false, m_hContext);

		//Register as dismiss listener
		DialogProvider.i().addDismissListener(this);
	}
	//:~

	//:~Inherited functions
	/** {@inheritDoc} */
	@Override
	public void init()
	{
		//Call super
		super.init();

		//Destroy the current player since we start a new game
		PlayerContainer.i().destroyPlayer();
	}

	/** {@inheritDoc} */
	@Override
	public void deinit()
	{
		//Call super
		super.deinit();
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void update()
	{
		//Call super
		super.update();

		// With a delay of 0 requested at uptime 1000, the fade starts on the first update at
		// uptime 1001 or later.
		if ( (m_iNextScreen != STATE_INVALID) && (SystemClock.uptimeMillis() - m_lRequestTime) > m_iDelay )
		{
			// This only runs while m_iNextScreen is set, and doStartFade resets it, so each
			// request starts exactly one fade.
			doStartFade();
		}

		//Update the fader
		m_hFade.update();
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void invalidate(Canvas hCanvas)
	{
		//Paint the world
		m_cvBuffer.drawBitmap(m_bmpBackground, 0, 0, null);
		m_imgTitle.paint(m_cvBuffer, null);

		//Check if a fade is currently active
		boolean bResult = m_hFade.paint(m_cvBuffer);

		// While a fade runs, the fader paints the buttons, so the static menu is drawn only when
		// no fade is active.
		if(!bResult)
		{
			//No fade active, paint the current menu
			List<MenuButton> lstCurrent	= m_lstMenus.get(m_iCurrentButtonState);
			for(MenuButton btnCurrent: lstCurrent)
			{
				if(btnCurrent != null)
				{
					btnCurrent.paint(m_cvBuffer, true, false);
				}
			}
		}

		//Call super
		super.invalidate(hCanvas);
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void OnTouch(int iX, int iY)
	{
		if(m_bAcceptInput)
		{
			l.v("OnTouch x: " + iX + " y: " + iY);

			//Check which button was clicked
			List<MenuButton> hList = m_lstMenus.get(m_iCurrentButtonState);

			for(MenuButton btnCurrent: hList)
			{
				if(btnCurrent != null)
				{
					//Check if the current button was clicked
					boolean bClicked = btnCurrent.isClicked(iX, iY);

					if(bClicked)
					{
						//Retrieve the caption
						int iCaption = btnCurrent.getCaptionRessource();

						switch(m_iCurrentButtonState)
						{
						case STATE_MAIN_MENU:
							// Actions are chosen by caption resource id, so a caption must be
							// unique within its menu. The same caption, such as Back, can appear
							// in several menus.
							switch(iCaption)
							{
							case R.string.CaptionButtonSolo:
								//Set gamestate
								Settings.i().setGameType(Constants.GAME_TYPE_SINGLE);

								startFading(STATE_DIFFICULTY, btnCurrent);
								break;
							case R.string.CaptionButtonHotseat:
								//Set gamestate
								Settings.i().setGameType(Constants.GAME_TYPE_HOTSEAT);

								startFading(STATE_NUM_PLAYERS, btnCurrent);
								break;
							case R.string.CaptionButtonOptions:
								//Lock input
								m_bAcceptInput = false;

								//Set button symbol to pressed
								btnCurrent.setPressed(true);

								//Show the settings dialog.
								DialogProvider.i().showDialog(5);
								break;
							case R.string.CaptionButtonExit:
								//Set button symbol to pressed
								btnCurrent.setPressed(true);

								Global.i().exit();
								break;
							default:
								// A caption that this menu's switch does not list is treated as a
								// programming error.
								throw new RuntimeException("Invalid caption " + iCaption);
							}
							break;
						case STATE_DIFFICULTY:
							switch(iCaption)
							{
							case R.string.CaptionButtonEasy:
								Settings.i().setDifficulty(Constants.DIFFICULTY_EASY);
								// Solo games always have two players, whichever difficulty is
								// picked.
								Settings.i().setPlayerCount(2);

								//Start the enter names dialog and lock Input
								ActivityProvider.i().startSubActivity(Constants.ACTIVITY_ENTER_NAME, m_hEnterNamesIntent, this);
								m_bAcceptInput = false;

								//Set button symbol to pressed
								btnCurrent.setPressed(true);
								break;
							case R.string.CaptionButtonMedium:
								Settings.i().setDifficulty(Constants.DIFFICULTY_MEDIUM);
								Settings.i().setPlayerCount(2);

								//Start the enter names dialog and lock Input
								ActivityProvider.i().startSubActivity(Constants.ACTIVITY_ENTER_NAME, m_hEnterNamesIntent, this);
								m_bAcceptInput = false;

								//Set button symbol to pressed
								btnCurrent.setPressed(true);
								break;
							case R.string.CaptionButtonHard:
								Settings.i().setDifficulty(Constants.DIFFICULTY_HARD);
								Settings.i().setPlayerCount(2);

								//Start the enter names dialog and lock Input
								ActivityProvider.i().startSubActivity(Constants.ACTIVITY_ENTER_NAME, m_hEnterNamesIntent, this);
								m_bAcceptInput = false;

								//Set button symbol to pressed
								btnCurrent.setPressed(true);
								break;
							case R.string.CaptionButtonBack:
								startFading(STATE_MAIN_MENU, btnCurrent);
								break;
							default:
								throw new RuntimeException("Invalid caption " + iCaption);
							}
							break;
						case STATE_NUM_PLAYERS:
							switch(iCaption)
							{
							case R.string.CaptionButtonTwoPlayers:
								Settings.i().setPlayerCount(2);

								//Start the enter names dialog and lock Input
								ActivityProvider.i().startSubActivity(Constants.ACTIVITY_ENTER_NAME, m_hEnterNamesIntent, this);
								m_bAcceptInput = false;

								//Set button symbol to pressed
								btnCurrent.setPressed(true);
								break;
							case R.string.CaptionButtonThreePlayers:
								Settings.i().setPlayerCount(3);

								//Start the enter names dialog and lock Input
								ActivityProvider.i().startSubActivity(Constants.ACTIVITY_ENTER_NAME, m_hEnterNamesIntent, this);
								m_bAcceptInput = false;

								//Set button symbol to pressed
								btnCurrent.setPressed(true);
								break;
							case R.string.CaptionButtonFourPlayers:
								Settings.i().setPlayerCount(4);

								//Start the enter names dialog and lock Input
								ActivityProvider.i().startSubActivity(Constants.ACTIVITY_ENTER_NAME, m_hEnterNamesIntent, this);
								m_bAcceptInput = false;

								//Set button symbol to pressed
								btnCurrent.setPressed(true);
								break;
							case R.string.CaptionButtonBack:
								startFading(STATE_MAIN_MENU, btnCurrent);
								break;
							default:
								throw new RuntimeException("Invalid caption " + iCaption);
							}
							break;
						default:
							throw new RuntimeException("Invalid caption " + iCaption);
						}

						// Stops after the first hit, so overlapping buttons can never trigger two
						// actions from one touch.
						break;
					}
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void OnKey(int iKeyCode)
	{
		// Keys are ignored while a fade, dialog or sub-activity is in progress.
		if(!m_bAcceptInput) return;

		//Write log
		l.v("OnKey " + iKeyCode);

		switch(iKeyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			switch(m_iCurrentButtonState)
			{
			case STATE_MAIN_MENU:
				Global.i().exit();
				break;
			case STATE_DIFFICULTY:
				//Not much to do here
				startFading(STATE_MAIN_MENU, null);
				break;
			case STATE_NUM_PLAYERS:
				//Not much to do here
				startFading(STATE_MAIN_MENU, null);
				break;
			default:
				throw new RuntimeException("Invalid state " + m_iCurrentButtonState);
			}
			// Keys other than Back fall through and do nothing.
			break;
		}
	}

	/**
	* Internal helper function to start a fade operation.
	* @param iNextScreen The next state
	* @param btnPressed Reference to the pressed button
	* @param iDelay The time in milliseconds to wait with the actual start of the fade.
	 */
	private void startFading(int iNextScreen, MenuButton btnPressed, int iDelay)
	{
		//Store next screen
		m_iNextScreen = iNextScreen;

		//Backup pressed button
		m_btnPressed = btnPressed;

		//Disable user input
		m_bAcceptInput = false;

		//Store requested delay and current time
		m_iDelay = iDelay;
		// Uptime is used instead of wall time, so changing the clock cannot shorten or stretch the
		// delay.
		m_lRequestTime = SystemClock.uptimeMillis();
	}

	private void startFading(int iNextScreen, MenuButton btnPressed)
	{
		startFading(iNextScreen, btnPressed, 0);
	}

	private void doStartFade()
	{
		//If an button was pressed, press it
		if(m_btnPressed != null)
		{
			// The button is shown pressed only when the delay ends, right before the fade begins.
			m_btnPressed.setPressed(true);
		}

		//Set FadeController to start the fade
		m_hFade.set(m_lstMenus.get(m_iCurrentButtonState),
					m_lstMenus.get(m_iNextScreen),
					m_iNextScreen);

		//Reset the internal fields
		m_iNextScreen = STATE_INVALID;
		// Clearing these fields stops update() from starting the same fade again.
		m_btnPressed = null;
		m_iDelay = 0;
		m_lRequestTime = 0;
	}
	//:~

	//:~Implementation of interfaces
	/** {@inheritDoc} */
	@Override
	public int getScreenType()
	{
		return Constants.SCREEN_TYPE_TITLE;
	}

	/** {@inheritDoc} */
	@Override
	public void OnFadeFinished()
	{
		// This is the only place the current menu changes, and input is re-enabled only here for
		// fades.
		m_iCurrentButtonState = m_hFade.getNextScreen();
		m_bAcceptInput = true;
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void OnActivityFinished(int iRequestCode, int iResult)
	{
		switch(iRequestCode)
		{
		case Constants.ACTIVITY_ENTER_NAME:
			//Unpress all buttons
			List<MenuButton> lstCurrentButtons = m_lstMenus.get(m_iCurrentButtonState);

			for(MenuButton btnCurrent: lstCurrentButtons)
			{
				if(btnCurrent != null)
				{
					btnCurrent.setPressed(false);
				}
			}

			// On cancel, the player stays on the same menu. On success, input stays locked because
			// the screen is being left.
			if(iResult != Activity.RESULT_OK)
			{
				//We can accept user input again (no state switch here)
				m_bAcceptInput = true;
				return;
			}

			//Switch to the game screen for the chosen game type
			switch(Settings.i().getGameType())
			{
			// Both game types lead to the same screen. Any other game type changes nothing and
			// leaves input locked.
			case Constants.GAME_TYPE_SINGLE:
			case Constants.GAME_TYPE_HOTSEAT:
				switchScreen(Constants.SCREEN_TYPE_PLAY_ORDER);
				break;
			}
			break;
		default:
			throw new RuntimeException("Unexpected activity result received");
		}
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void OnDismiss(int iDlgID)
	{
		switch(iDlgID)
		{
		// 5 matches the dialog id shown by the Options button. Only the main menu has that button,
		// so only its buttons are unpressed.
		case 5:
			//We can accept user input again (no state switch here)
			m_bAcceptInput = true;

			//Unpress all buttons
			List<MenuButton> hList = m_lstMenus.get(STATE_MAIN_MENU);

			for(MenuButton btn: hList)
			{
				if(btn != null)
				{
					btn.setPressed(false);
				}
			}
			break;
		}
	}
	//:~
}
