package com.wellenex.zilchR2.screens;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;

import com.wellenex.zilchR2.R;
import com.wellenex.zilchR2.game.PlayOrderManager;
import com.wellenex.zilchR2.helper.Constants;
import com.wellenex.zilchR2.helper.l;
import com.wellenex.zilchR2.images.Image;
import com.wellenex.zilchR2.images.ImageProvider;
import com.wellenex.zilchR2.interfaces.ScreenChangeObserver;
import com.wellenex.zilchR2.player.PlayerContainer;

/**
 * Registered under key 1 in ScreenManager; getScreenType must return the same key.
 */
public final class PlayOrderScreen extends Screen
{
	/**
	 * Title of the play order screen
	 */
	private Image m_imgTitle = null;
	
	/**
	 * Manages the play order
	 */
	private PlayOrderManager m_hPlayOrderManager = null;
	
	
	/**
	 * Constructor.
	 * @param hObserver Screen change observer.
	 * @param hContext Context.
	 */
	public PlayOrderScreen(ScreenChangeObserver hObserver, Context hContext)
	{
		super(hObserver, hContext);
		
		m_bmpBackground = ImageProvider.i().getBitmap(R.drawable.bg, false, m_hContext);
		
		m_imgTitle 				= new Image(new Point(35, 2), R.drawable.title_order, false, m_hContext);
		m_hPlayOrderManager		= new PlayOrderManager(this, m_hContext);
	}
	
	
	/*
	 *------------------------- Public --------------------------
	 */
	
	@Override
	public void invalidate(Canvas hCanvas)
	{
		// clear screen
		m_cvBuffer.drawBitmap(m_bmpBackground, 0, 0, null);
		
		// Paint order is back to front: background, title, then the manager. super.invalidate
		// comes last because it reads the finished buffer.
		m_imgTitle.paint(m_cvBuffer, null);
		
		m_hPlayOrderManager.paint(m_cvBuffer);
		
		super.invalidate(hCanvas);
	} /* invalidate */
	
	
	/**
	 * Initializes the play order screen.
	 * @see Screen.init
	 */
	@Override
	public void init()
	{
		// Runs each time this screen is preloaded, before the manager's own init.
		PlayerContainer.i().createPlayer(m_hContext);
		
		m_hPlayOrderManager.init();
		
		super.init();
	}/* init */
	
	
	/**
	 * De-Initializes the play order screen.
	 * @see Screen.deinit
	 */
	@Override
	public void deinit()
	{
		// Called by ScreenManager once the following screen has fully faded in.
		super.deinit();
		
		m_hPlayOrderManager.deinit();
	}/* deinit */
	
	
	/**
	 * Timed update.
	 * 
	 * @see Screen.update
	 */
	@Override
	public void update()
	{
		super.update();

		m_hPlayOrderManager.update();

	} /* update */
	
	
	
	/**
	 * Called on a state change of the screen
	 * @see Screen.onStateChanged
	 */
	@Override
	protected void onStateChanged(int newState)
	{
		// Base class first, so m_bAcceptInput already reflects the new state when the manager is
		// notified.
		super.onStateChanged(newState);
		
		m_hPlayOrderManager.OnScreenStateChange(this, newState);
		
	} /* onStateChanged */
	
	
	
	/**
	 * Reacts on a key event.
	 * 
	 * @param iKeyCode Android keycode of the key event.
	 */
	public void OnKey(int iKeyCode)
	{
		if (!m_bAcceptInput)
		{
			return;
		}
		
		l.v("OnKey " + iKeyCode);
		
		switch (iKeyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Disabled before the fade starts so repeated back presses do not restart it.
				m_bAcceptInput = false;
				m_iNextScreen = Constants.SCREEN_TYPE_TITLE; // title screen
				setState(Screen.SCREEN_STATE_FADE_OUT);
				break;
		
		}
	} /* OnKey */
	
	
	/**
	 * Reacts on a touch event.
	 * @param iX X coordinate (in pixels).
	 * @param iY Y coordinate.
	 * @see Screen.OnTouch
	 */
	@Override
	public void OnTouch(int iX, int iY)
	{
		if (!m_bAcceptInput)
		{
			return;
		}
		
		// Touches are only logged; this screen reacts to nothing but the back key.
		l.v("OnTouch x: " + iX + " y: " + iY);
	}
	
	
	
	/**
	 * Queries the screen type.
	 * 
	 * @return Game's screen type.
	 * @see Screen.getScreenType
	 */
	public int getScreenType()
	{
		// Must equal ScreenManager key 1; OnScreenChange records it so doUnload can find this
		// screen to deinit.
		return Constants.SCREEN_TYPE_PLAY_ORDER;
	}
	
} /* class PlayOrderScreen */
