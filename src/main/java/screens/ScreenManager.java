package screens;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;

import helper.Constants;
import helper.SaveGame;
import helper.Settings;
import helper.l;

import interfaces.ScreenChangeObserver;

import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * Class which handles all the screens. 
 * 
 */
public final class ScreenManager implements ScreenChangeObserver
{
	//--PRIVATE MEMBERS
	private Screen m_hCurrentScreen = null;
	private final Map<Integer, Screen> m_tScreens = new TreeMap<Integer, Screen>();
	private int m_iLastScreen = Constants.SCREEN_TYPE_INVALID;
	/**
	 * Set from a draw call at the end of a fade-in and acted on in update, so deinit never runs
	 * inside pixelate.
	 */
	private boolean m_bUnloadPending = false;
	private final Context m_hContext;
	
	//--PUBLIC METHODS
	/**
	 * Constructor
	 * @param hContext
	 */
	public ScreenManager(Context hContext, final Handler hHandler)
	{	
		m_hContext = hContext;
		
		/* Create all screens */
		m_tScreens.put(Constants.SCREEN_TYPE_TITLE, new TitleScreen(this, m_hContext));
		m_tScreens.put(Constants.SCREEN_TYPE_PLAY_ORDER, new PlayOrderScreen(this, m_hContext));
		m_tScreens.put(Constants.SCREEN_TYPE_GAMEPLAY, new GameplayScreen(this, m_hContext, hHandler));
		
		/* Set the current screen and load it */
		final int iCurrentScreen = SaveGame.i().getScreen();
		// The saved screen must be 0, 1 or 2; any other value makes get return null and the
		// preload below throw.
		Settings.i().setCurrentScreen(iCurrentScreen);
		m_hCurrentScreen = m_tScreens.get(iCurrentScreen);		
		
		/* Preload, init, load, activate */
		m_hCurrentScreen.preload();
		m_hCurrentScreen.init();
		m_hCurrentScreen.load();
		m_hCurrentScreen.activate();
	}
	
	/**
	 * Update the current screen
	 */
	public void update()
	{
		/* Destroy old screen before updating the new one */
		if(m_bUnloadPending)
		{
			doUnload();
		}
		
		if(m_hCurrentScreen != null)
		{
			m_hCurrentScreen.update();
		}
	}
	
	/**
	 * @return whether the current screen is paused
	 */
	public boolean isPaused()
	{	
		return (m_hCurrentScreen != null) ? m_hCurrentScreen.isPaused() : false;
	}
	
	/**
	 * Redraw current screen
	 * @param cvBuffer
	 */
	public void redraw(Canvas cvBuffer)
	{
		if(m_hCurrentScreen != null)
		{
			m_hCurrentScreen.invalidate(cvBuffer);
		}
	}
	
	/**
	 * Received touch event
	 * @param iX
	 * @param iY
	 */
	public void OnTouch(int iX, int iY)
	{
		if(m_hCurrentScreen != null)
		{
			m_hCurrentScreen.OnTouch(iX, iY);
		}
	}
	
	/**
	 * Received key event
	 * @param iKeyCode
	 */
	public void OnKey(int iKeyCode)
	{
		if(m_hCurrentScreen != null)
		{
			m_hCurrentScreen.OnKey(iKeyCode);
		}
	}

	/**
	 * The outgoing type is kept so its deinit waits until the new screen's fade-in has finished.
	 */
	@Override
	public void OnScreenChange(int screenType)
	{
		/* Set current screen */
		Settings.i().setCurrentScreen(screenType);
		
		/* Copy last screen ID */
		m_iLastScreen = m_hCurrentScreen.getScreenType();
		
		/* Activate new screen */
		m_hCurrentScreen = m_tScreens.get(screenType);
		m_hCurrentScreen.activate();
	}
	
	@Override
	public void OnScreenUnload() 
	{
		m_bUnloadPending = true;
	}
	
	private void doUnload()
	{
		m_bUnloadPending = false;
		
		// The first screen's fade-in also reports an unload with no previous screen recorded, so
		// this branch is taken once at start.
		if(m_iLastScreen == Constants.SCREEN_TYPE_INVALID)
		{
			l.w("Last screen is invalid");
		}
		else
		{
			m_tScreens.get(m_iLastScreen).deinit();
			m_iLastScreen = Constants.SCREEN_TYPE_INVALID;
		}
	}

	@Override
	public void OnScreenPreload(int screenType)
	{
		// Initializes the target while the current screen is still fading out, before
		// OnScreenChange activates it.
		m_tScreens.get(screenType).init();		
	}
}
