/*
 * Runs the title menus as a small state machine with three button menus: main, difficulty and
 * player count. A touch picks a button by its caption resource and either stores a setting and
 * asks for a fade to another menu, or opens a dialog with input blocked. update() turns a pending
 * request into a FadeController transition. OnFadeFinished() switches the current menu, re-enables
 * input and records the menu in SaveGame. load() reads SaveGame back to pick the starting menu and
 * can flag the name entry dialog to reopen once the screen becomes active.
 */
package screens;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.wellenex.zilchR2.R;

import game.FadeController;
import game.MenuButton;

import helper.Constants;
import helper.DialogProvider;
import helper.Global;
import helper.SaveGame;
import helper.Settings;
import helper.l;

import images.Image;
import images.ImageProvider;

import interfaces.DialogDismissListener;
import interfaces.DialogRequestListener;
import interfaces.FadeObserver;
import interfaces.ScreenChangeObserver;

import java.util.ArrayList;
import java.util.List;

import player.PlayerContainer;

public final class TitleScreen
	extends Screen
	implements FadeObserver, DialogDismissListener, DialogRequestListener {

	/**
	 * One list is created for each index 0 to 4, but buttons are added only at indices 0, 1 and 3,
	 * so the state constants double as direct indexes into m_lstMenus.
	 */
	private static final int NUM_MENUS = 5;
	private static final int STATE_MAIN_MENU = 0;
	private static final int STATE_DIFFICULTY = 1;
	private static final int STATE_NUM_PLAYERS = 3;

	/**
	 * Value of m_iNextScreen while no menu change is pending.
	 */
	private static final int STATE_INVALID = -1;

	private Image m_imgTitle = null;
	/**
	 * Index into m_lstMenus of the menu that is drawn and hit-tested; it changes only in load()
	 * and OnFadeFinished().
	 */
	private int m_iCurrentButtonState = STATE_MAIN_MENU;
	private FadeController m_hFade = new FadeController(this);
	private List<List<MenuButton>> m_lstMenus = new ArrayList<List<MenuButton>>();
	/**
	 * Target menu of a pending fade request, set by startFading() and consumed and reset by
	 * doStartFade().
	 */
	private int m_iNextScreen = STATE_INVALID;
	private MenuButton m_btnPressed = null;
	/**
	 * Together with m_lRequestTime, this holds the fade back until the uptime passes the request
	 * time by more than this many milliseconds; with the usual 0, a request at uptime 1000 starts
	 * on the first update() at 1001 or later.
	 */
	private int m_iDelay = 0;
	private long m_lRequestTime = 0;
	/**
	 * Set by load() when the save was taken during name entry, and cleared by onStateChanged()
	 * after it reopens that dialog once.
	 */
	private boolean m_bShowNameEntryOnLoad = false;

	public TitleScreen(ScreenChangeObserver hObserver, Context hContext) {
		super(hObserver, hContext);

		// Every slot needs a list, even the empty ones, because other code calls get() on the
		// state index without a bounds check.
		for (int i = 0; i < NUM_MENUS; i++) {
			m_lstMenus.add(new ArrayList<MenuButton>());
		}

		// main
		List<MenuButton> lstMainMenu = m_lstMenus.get(STATE_MAIN_MENU);
		lstMainMenu.add(
			new MenuButton(
				new Point(35, 150),
				R.drawable.button1,
				R.drawable.button1_selected,
				R.string.CaptionButtonSolo,
				false,
				m_hContext));
		lstMainMenu.add(
			new MenuButton(
				new Point(35, 220),
				R.drawable.button2,
				R.drawable.button2_selected,
				R.string.CaptionButtonHotseat,
				true,
				m_hContext));
		lstMainMenu.add(
			new MenuButton(
				new Point(35, 290),
				R.drawable.button3,
				R.drawable.button3_selected,
				R.string.CaptionButtonOptions,
				false,
				m_hContext));
		lstMainMenu.add(
			new MenuButton(
				new Point(35, 360),
				R.drawable.button4,
				R.drawable.button4_selected,
				R.string.CaptionButtonExit,
				false,
				m_hContext));

		// difficulty
		List<MenuButton> lstDifficultyMenu = m_lstMenus.get(STATE_DIFFICULTY);
		lstDifficultyMenu.add(
			new MenuButton(
				new Point(35, 150),
				R.drawable.button1,
				R.drawable.button1_selected,
				R.string.CaptionButtonEasy,
				false,
				m_hContext));
		lstDifficultyMenu.add(
			new MenuButton(
				new Point(35, 220),
				R.drawable.button2,
				R.drawable.button2_selected,
				R.string.CaptionButtonMedium,
				true,
				m_hContext));
		lstDifficultyMenu.add(
			new MenuButton(
				new Point(35, 290),
				R.drawable.button3,
				R.drawable.button3_selected,
				R.string.CaptionButtonHard,
				true,
				m_hContext));
		lstDifficultyMenu.add(
			new MenuButton(
				new Point(35, 360),
				R.drawable.button4,
				R.drawable.button4_selected,
				R.string.CaptionButtonBack,
				false,
				m_hContext));

		// num players
		List<MenuButton> lstPlayerCountMenu = m_lstMenus.get(STATE_NUM_PLAYERS);
		lstPlayerCountMenu.add(
			new MenuButton(
				new Point(35, 150),
				R.drawable.button1,
				R.drawable.button1_selected,
				R.string.CaptionButtonTwoPlayers,
				false,
				m_hContext));
		lstPlayerCountMenu.add(
			new MenuButton(
				new Point(35, 220),
				R.drawable.button2,
				R.drawable.button2_selected,
				R.string.CaptionButtonThreePlayers,
				false,
				m_hContext));
		lstPlayerCountMenu.add(
			new MenuButton(
				new Point(35, 290),
				R.drawable.button3,
				R.drawable.button3_selected,
				R.string.CaptionButtonFourPlayers,
				false,
				m_hContext));
		lstPlayerCountMenu.add(
			new MenuButton(
				new Point(35, 360),
				R.drawable.button4,
				R.drawable.button4_selected,
				R.string.CaptionButtonBack,
				false,
				m_hContext));

		// The title image and background are painted first on every frame, under the menu or the
		// fade.
		m_imgTitle = new Image(new Point(36, 2), R.drawable.title, false, m_hContext);
		m_bmpBackground = ImageProvider.i().getBitmap(R.drawable.bg, false, m_hContext);

		// Registers for dialog events so that OnDismiss() and the dialog callbacks below reach
		// this screen.
		DialogProvider.i().addRequestListener(this);
		DialogProvider.i().addDismissListener(this);
	}

	@Override
	public void load() {
		// restore the menu that was shown when the game was saved
		switch (SaveGame.i().getState()) {
			case SaveGame.STATE_DIFFICULTY :
				m_iCurrentButtonState = STATE_DIFFICULTY;
				break;
			case SaveGame.STATE_PLAYER_COUNT :
				m_iCurrentButtonState = STATE_NUM_PLAYERS;
				break;
			// A save during name entry restores the menu that led there: player count for a
			// hotseat game, difficulty otherwise. The dialog itself is reopened later, in
			// onStateChanged(). Any other saved state leaves the main menu.
			case SaveGame.STATE_NAME_ENTRY :
				if (Settings.i().getGameType() == Constants.GAME_TYPE_HOTSEAT) {
					m_iCurrentButtonState = STATE_NUM_PLAYERS;
				} else {
					m_iCurrentButtonState = STATE_DIFFICULTY;
				}
				m_bShowNameEntryOnLoad = true;
				break;
			default:
		}
	}

	@Override
	public void init() {
		super.init();
		// Any player left from a previous game is discarded each time the title screen is
		// initialised.
		PlayerContainer.i().destroyPlayer();
	}

	@Override
	public void deinit() {
		super.deinit();
	}

	@Override
	public synchronized void update() {
		super.update();

		// A pending request turns into a fade only after its delay has passed, and doStartFade()
		// clears the request so it starts just once.
		if (m_iNextScreen != STATE_INVALID && SystemClock.uptimeMillis() - m_lRequestTime > m_iDelay) {
			doStartFade();
		}

		m_hFade.update();
	}

	@Override
	public synchronized void invalidate(Canvas hCanvas) {
		// If the cached background bitmap was recycled, its cache entry is removed and the bitmap
		// loaded again before it is drawn.
		if (m_bmpBackground.isRecycled()) {
			ImageProvider.i().removeBitmap(R.drawable.bg);
			m_bmpBackground = ImageProvider.i().getBitmap(R.drawable.bg, false, m_hContext);
		}
		m_cvBuffer.drawBitmap(m_bmpBackground, 0, 0, null);
		m_imgTitle.paint(m_cvBuffer, null);

		// The current menu's buttons are drawn here only when the fade's paint() returns false.
		boolean bResult = m_hFade.paint(m_cvBuffer);

		if (!bResult) {
			List<MenuButton> lstCurrent = m_lstMenus.get(m_iCurrentButtonState);

			for (MenuButton btnCurrent : lstCurrent) {
				if (btnCurrent != null) {
					btnCurrent.paint(m_cvBuffer, true, false);
				}
			}
		}

		super.invalidate(hCanvas);
	}

	@Override
	public synchronized void OnTouch(int iX, int iY) {
		// Touches are dropped while input is off, which covers the time from a fade request until
		// OnFadeFinished() and the time a dialog is open.
		if (m_bAcceptInput) {
			List<MenuButton> lstCurrent = m_lstMenus.get(m_iCurrentButtonState);

			for (MenuButton btnCurrent : lstCurrent) {
				if (btnCurrent != null) {
					boolean bClicked = btnCurrent.isClicked(iX, iY);

					// Only the first button that reports a hit acts, and every branch returns. The
					// action is chosen by caption resource rather than by position, so the same
					// Back caption works in both submenus.
					if (bClicked) {
						int iCaption = btnCurrent.getCaptionRessource();

						switch (m_iCurrentButtonState) {
							case STATE_MAIN_MENU :
								switch (iCaption) {
									case R.string.CaptionButtonSolo :
										Settings.i().setGameType(Constants.GAME_TYPE_SINGLE);
										startFading(STATE_DIFFICULTY, btnCurrent);
										return;
									case R.string.CaptionButtonHotseat :
										Settings.i().setGameType(Constants.GAME_TYPE_HOTSEAT);
										startFading(STATE_NUM_PLAYERS, btnCurrent);
										return;
									// Input stays off and the button stays pressed until
									// OnDismiss() receives DLG_OPTIONS and resets the main menu
									// buttons.
									case R.string.CaptionButtonOptions :
										m_bAcceptInput = false;
										btnCurrent.setPressed(true);
										DialogProvider.i().showDialog(DialogProvider.DLG_OPTIONS);
										return;
									case R.string.CaptionButtonExit :
										btnCurrent.setPressed(true);
										Global.i().exit();
										return;
									default :
										// A caption that does not belong to the current menu is
										// treated as a programming error and throws.
										throw new RuntimeException("Invalid caption " + iCaption);
								}
							case STATE_DIFFICULTY :
								switch (iCaption) {
									// Single player difficulties always set the player count to 2
									// before the name entry dialog opens. Input stays off until
									// that dialog is dismissed.
									case R.string.CaptionButtonEasy :
										Settings.i().setDifficulty(Constants.DIFFICULTY_EASY);
										Settings.i().setPlayerCount(2);
										DialogProvider.i().showDialog(DialogProvider.DLG_ENTER_NAMES);
										m_bAcceptInput = false;
										btnCurrent.setPressed(true);
										return;
									case R.string.CaptionButtonMedium :
										Settings.i().setDifficulty(Constants.DIFFICULTY_MEDIUM);
										Settings.i().setPlayerCount(2);
										DialogProvider.i().showDialog(DialogProvider.DLG_ENTER_NAMES);
										m_bAcceptInput = false;
										btnCurrent.setPressed(true);
										return;
									case R.string.CaptionButtonHard :
										Settings.i().setDifficulty(Constants.DIFFICULTY_HARD);
										Settings.i().setPlayerCount(2);
										DialogProvider.i().showDialog(DialogProvider.DLG_ENTER_NAMES);
										m_bAcceptInput = false;
										btnCurrent.setPressed(true);
										return;
									case R.string.CaptionButtonBack :
										startFading(STATE_MAIN_MENU, btnCurrent);
										return;
									default :
										throw new RuntimeException("Invalid caption " + iCaption);
								}
							case STATE_NUM_PLAYERS :
								switch (iCaption) {
									// The hotseat choices set counts of 2, 3 or 4 and then open
									// the same name entry dialog.
									case R.string.CaptionButtonTwoPlayers :
										Settings.i().setPlayerCount(2);
										DialogProvider.i().showDialog(DialogProvider.DLG_ENTER_NAMES);
										m_bAcceptInput = false;
										btnCurrent.setPressed(true);
										return;
									case R.string.CaptionButtonThreePlayers :
										Settings.i().setPlayerCount(3);
										DialogProvider.i().showDialog(DialogProvider.DLG_ENTER_NAMES);
										m_bAcceptInput = false;
										btnCurrent.setPressed(true);
										return;
									case R.string.CaptionButtonFourPlayers :
										Settings.i().setPlayerCount(4);
										DialogProvider.i().showDialog(DialogProvider.DLG_ENTER_NAMES);
										m_bAcceptInput = false;
										btnCurrent.setPressed(true);
										return;
									case R.string.CaptionButtonBack :
										startFading(STATE_MAIN_MENU, btnCurrent);
										return;
									default :
										throw new RuntimeException("Invalid caption " + iCaption);
								}
							default :
								throw new RuntimeException("Invalid caption " + iCaption);
						}
					}
				}
			}
		}
	}

	@Override
	public synchronized void OnKey(int iKeyCode) {
		if (m_bAcceptInput) {
			l.v("OnKey " + iKeyCode);

			switch (iKeyCode) {
				// Back exits from the main menu and fades back to it from either submenu. No
				// button is passed, so none is shown pressed. Other keys are ignored.
				case KeyEvent.KEYCODE_BACK :
					switch (m_iCurrentButtonState) {
						case STATE_MAIN_MENU :
							Global.i().exit();
							break;
						case STATE_DIFFICULTY :
							startFading(STATE_MAIN_MENU, null);
							break;
						case STATE_NUM_PLAYERS :
							startFading(STATE_MAIN_MENU, null);
							break;
						default :
							throw new RuntimeException("Invalid state " + m_iCurrentButtonState);
					}
					break;
			}
		}
	}

	/**
	 * Only records the request and disables input; update() starts the fade once the delay has
	 * passed.
	 */
	private void startFading(int iNextScreen, MenuButton btnPressed, int iDelay) {
		m_iNextScreen = iNextScreen;
		m_btnPressed = btnPressed;
		m_bAcceptInput = false;
		m_iDelay = iDelay;
		m_lRequestTime = SystemClock.uptimeMillis();
	}

	private void startFading(int iNextScreen, MenuButton btnPressed) {
		startFading(iNextScreen, btnPressed, 0);
	}

	/**
	 * The pressed look is applied only when the fade actually starts. The controller gets the
	 * outgoing and incoming button lists plus the target index, which it returns through
	 * getNextScreen() when the fade ends.
	 */
	private void doStartFade() {
		if (m_btnPressed != null) {
			m_btnPressed.setPressed(true);
		}
		m_hFade.set(m_lstMenus.get(m_iCurrentButtonState), m_lstMenus.get(m_iNextScreen), m_iNextScreen);
		m_iNextScreen = STATE_INVALID;
		m_btnPressed = null;
		m_iDelay = 0;
		m_lRequestTime = 0;
	}

	// fading finished
	@Override
	public void OnFadeFinished() {
		// The finished fade decides the new menu, and its state is written to SaveGame so that
		// load() can restore it later.
		m_iCurrentButtonState = m_hFade.getNextScreen();
		m_bAcceptInput = true;

		switch (m_iCurrentButtonState) {
			case STATE_DIFFICULTY :
				SaveGame.i().setState(SaveGame.STATE_DIFFICULTY);
				break;
			case STATE_MAIN_MENU :
				SaveGame.i().setState(SaveGame.STATE_MAIN_MENU);
				break;
			case STATE_NUM_PLAYERS :
				SaveGame.i().setState(SaveGame.STATE_PLAYER_COUNT);
				break;
		}
	}

	@Override
	public synchronized void OnDismiss(int iDlgID) {
		switch (iDlgID) {
			// reset buttons
			case DialogProvider.DLG_OPTIONS : {
				m_bAcceptInput = true;

				List<MenuButton> lstMainMenu = m_lstMenus.get(STATE_MAIN_MENU);
				for (MenuButton btn : lstMainMenu) {
					if (btn != null) {
						btn.setPressed(false);
					}
				}
				break;
			}

			// reset buttons
			case DialogProvider.DLG_ENTER_NAMES : {
				// Dismissing name entry unpresses the buttons of whichever submenu opened it and
				// lets touches through again.
				m_bAcceptInput = true;

				List<MenuButton> lstCurrent = m_lstMenus.get(m_iCurrentButtonState);
				for (MenuButton btn : lstCurrent) {
					if (btn != null) {
						btn.setPressed(false);
					}
				}
				break;
			}

		}
	}

	@Override
	protected void onStateChanged(int newState) {
		super.onStateChanged(newState);

		// On activation the current menu is written to SaveGame, in the same way as after a fade.
		// A flagged name entry is then shown once with input blocked.
		if (newState == SCREEN_STATE_ACTIVE) {
			switch (m_iCurrentButtonState) {
				case STATE_DIFFICULTY :
					SaveGame.i().setState(SaveGame.STATE_DIFFICULTY);
					break;
				case STATE_MAIN_MENU :
					SaveGame.i().setState(SaveGame.STATE_MAIN_MENU);
					break;
				case STATE_NUM_PLAYERS :
					SaveGame.i().setState(SaveGame.STATE_PLAYER_COUNT);
					break;
			}

			if (m_bShowNameEntryOnLoad) {
				m_bShowNameEntryOnLoad = false;
				DialogProvider.i().showDialog(DialogProvider.DLG_ENTER_NAMES);
				m_bAcceptInput = false;
			}
		}
	}

	// not needed
	@Override
	public void OnMainMenu() {
	}

	// not needed
	@Override
	public void OnRestart() {
	}

	@Override
	public int getScreenType() {
		return Constants.SCREEN_TYPE_TITLE;
	}

	/**
	 * Unpresses the current menu's buttons so they look normal if the screen is shown again, then
	 * moves to the play order screen.
	 */
	@Override
	public void OnCreatePlayOrder() {
		List<MenuButton> lstCurrentButtons = m_lstMenus.get(m_iCurrentButtonState);

		for (MenuButton btnCurrent : lstCurrentButtons) {
			if (btnCurrent != null) {
				btnCurrent.setPressed(false);
			}
		}

		switchScreen(Constants.SCREEN_TYPE_PLAY_ORDER);
	}
}
