package com.wellenex.zilchR2.screens;

import android.content.Context;
import android.graphics.Canvas;

import com.wellenex.zilchR2.helper.Constants;
import com.wellenex.zilchR2.helper.Settings;
import com.wellenex.zilchR2.helper.l;
import com.wellenex.zilchR2.interfaces.ScreenChangeObserver;

import java.util.Map;
import java.util.TreeMap;

/**
 * Manages all screen changes
 */
public final class ScreenManager implements ScreenChangeObserver
{
	/**
	 * Context of the host activity
	 */
	private Context					m_hContext				= null;
    
	/**
	 * Current screen we are on
	 */
	private Screen m_hCurrentScreen = null;
	
	/**
	 * Keys are screen types. Each screen's getScreenType must return its key, because
	 * OnScreenChange and doUnload look screens up by it.
	 */
	private Map<Integer, Screen> m_tScreens 			= new TreeMap<Integer, Screen>();
	
	/**
	 * -1 means no screen is waiting for deinit.
	 */
	private int	m_iLastScreen = Constants.SCREEN_TYPE_INVALID;
	
	/**
	 * Set from within the fade paint; doUnload runs on the next update instead.
	 */
	private boolean m_bUnloadPending = false;
	
	
	/*
	 *------------------------- Public --------------------------
	 */
	
	/** 
	 * Constructor
	 */
	public ScreenManager(Context context)
	{
		m_hContext   = context;
		
		m_tScreens.put( Constants.SCREEN_TYPE_TITLE, new TitleScreen(this, m_hContext) );
		m_tScreens.put( Constants.SCREEN_TYPE_PLAY_ORDER, new PlayOrderScreen(this, m_hContext) );
		m_tScreens.put( Constants.SCREEN_TYPE_GAMEPLAY, new GameplayScreen(this, m_hContext) );
		
		// initialize the initial screen
		int iCurrentScreen = Constants.SCREEN_TYPE_TITLE;
		// Screen 0 starts without a fade-out: it is initialized and activated directly, which
		// begins its fade-in.
		Settings.i().setCurrentScreen(iCurrentScreen);
		m_hCurrentScreen = m_tScreens.get(iCurrentScreen);
		m_hCurrentScreen.init();
		m_hCurrentScreen.activate();
    }  /* ScreenManager */
	
	
    public void update()
    {
    	// Runs before the current screen's update, so the previous screen is deinitialized first.
    	if (m_bUnloadPending)
    	{
    		doUnload();
    	}
    	
    	if (m_hCurrentScreen != null)
		{
			m_hCurrentScreen.update();
		}
    }
    
	public boolean isPaused()
	{
		if (m_hCurrentScreen != null)
		{
			return m_hCurrentScreen.isPaused();
		}
		else
		{
			return false;
		}
	}
	
    /**
     * Paints a screen in its current state to the active canvas.
     * 
     * @param cvCanvas Canvas to paint on.
     */
    public void invalidate(Canvas cvCanvas)
    {
    	if (m_hCurrentScreen != null)
		{
			m_hCurrentScreen.invalidate(cvCanvas);
		}
    }

    /**
     * Forwards the touch event to the current active screen
     * 
     * @param x X coordinate of touch event.
     * @param y Y coordinate of touch event.
     */
    public void OnTouch(int x, int y)
    {
    	if(m_hCurrentScreen != null)
    		m_hCurrentScreen.OnTouch(x, y);
    }
    
    public void OnKey(int keyCode)
    {
		if (m_hCurrentScreen != null)
		{
			m_hCurrentScreen.OnKey(keyCode);
		}
	}
    
    
	
	@Override
	public void OnScreenChange(int screenType)
	{
		Settings.i().setCurrentScreen(screenType);
		// Remembered so doUnload can deinit the outgoing screen once the new one has faded in.
		m_iLastScreen = m_hCurrentScreen.getScreenType();
		
		m_hCurrentScreen = m_tScreens.get(screenType);
		// activate snapshots the new screen and starts its fade-in.
		m_hCurrentScreen.activate();
	}


	@Override
	public void OnScreenPreload(int screenType)
	{
		// Called before the fade-out starts, so the target's init runs while the old screen is
		// still shown.
		m_tScreens.get(screenType).init();
	}


	@Override
	public void OnScreenUnload()
	{
		m_bUnloadPending = true;
	}
	
	/*
	 * -------------------- Private --------------------------
	 */
	
	private void doUnload()
	{
		m_bUnloadPending = false;
		
		// Occurs when OnScreenUnload fires with no screen change before it, e.g. after the initial
		// screen's fade-in.
		if (m_iLastScreen == Constants.SCREEN_TYPE_INVALID)
		{
			l.w("Last screen is invalid");
		}
		else
		{
			m_tScreens.get(m_iLastScreen).deinit();
			m_iLastScreen = Constants.SCREEN_TYPE_INVALID;
		}
	}
} /* class ScreenManager */
