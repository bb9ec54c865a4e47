/*
 * Shows the play-order selection screen. It draws the background, the title and the
 * PlayOrderManager into the shared offscreen buffer, and passes init, deinit, update and state
 * changes on to that manager. Reaching the active state records the play-order step in the save
 * game. The back key fades out toward the title screen.
 */
package screens;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

import com.wellenex.zilchR2.R;

import game.PlayOrderManager;

import helper.Constants;
import helper.SaveGame;
import helper.l;

import images.Image;
import images.ImageProvider;

import interfaces.ScreenChangeObserver;

import player.PlayerContainer;

public final class PlayOrderScreen extends Screen
{
	//--PRIVATE MEMBERS
	/* Title */
	private Image m_imgTitle = null;
	/* Play order manager */
	private PlayOrderManager m_hPlayOrderManager = null;

	//--PUBLIC METHODS
	@Override
	public int getScreenType()
	{
		return Constants.SCREEN_TYPE_PLAY_ORDER;
	}

	/**
	 * Constructor
	 * @param hObserver
	 * @param hContext
	 */
	public PlayOrderScreen(ScreenChangeObserver hObserver, Context hContext)
	{
		super(hObserver, hContext);
		
		m_bmpBackground = ImageProvider.i().getBitmap(R.drawable.bg, false, m_hContext);
		
		/* Create title */
		m_imgTitle = new Image(new Point(35, 2), R.drawable.title_order, false, hContext);
		
		/* Create the player order manager */
		m_hPlayOrderManager = new PlayOrderManager(this, m_hContext);
	}
	
	@Override
	public void invalidate(Canvas hCanvas)
	{
		/* Recreate background bitmap if recycled */
		if(m_bmpBackground.isRecycled())
		{
			// A recycled bitmap cannot be drawn, so its cache entry is dropped before the
			// background is fetched again.
			ImageProvider.i().removeBitmap(R.drawable.bg);			
			m_bmpBackground = ImageProvider.i().getBitmap(R.drawable.bg, false, m_hContext);
		}
		
		/* Draw background */
		m_cvBuffer.drawBitmap(m_bmpBackground, 0.f, 0.f, null);
		
		/* Draw title */
		m_imgTitle.paint(m_cvBuffer, null);
		
		/* Paint the play order selection */
		m_hPlayOrderManager.paint(m_cvBuffer);
		
		// Called last because the base class either snapshots the finished buffer or copies or
		// pixelates it onto the given canvas.
		super.invalidate(hCanvas);
	}
	
	@Override
	public void init()
	{
		/* Initalize a new player container */
		PlayerContainer.i().createPlayer(m_hContext);
		
		/* Initialize the player order manager */
		m_hPlayOrderManager.init();
		
		super.init();
	}
	
	@Override
	public void deinit()
	{
		super.deinit();
		
		/* Deinitialize */
		m_hPlayOrderManager.deinit();
	}
	
	@Override
	public void update()
	{
		super.update();
		
		/* Update the play order */
		m_hPlayOrderManager.update();
	}

	@Override
	protected void onStateChanged(int newState)
	{
		super.onStateChanged(newState);
		// The manager hears of every state, after the base class has already set m_bAcceptInput
		// for it.
		m_hPlayOrderManager.OnScreenStateChange(this, newState);
		
		switch(newState)
		{
		case SCREEN_STATE_ACTIVE:
			SaveGame.i().setState(SaveGame.STATE_PLAY_ORDER);
			break;
		}
	}

	@Override
	public void OnTouch(int iX, int iY)
	{
		if(m_bAcceptInput)
		{
			l.v("OnTouch x: " + iX + " y: " + iY);
		}
	}
	
	@Override
	public void OnKey(int iKeyCode)
	{
		if(m_bAcceptInput)
		{
			l.v("OnKey " + iKeyCode);
			switch(iKeyCode)
			{
			case android.view.KeyEvent.KEYCODE_BACK:
				// Input stops at once, so repeated back presses during the fade are ignored. When
				// the fade ends, Screen.pixelate hands m_iNextScreen to the observer.
				m_bAcceptInput = false;
				m_iNextScreen = Constants.SCREEN_TYPE_TITLE;
				setState(Screen.SCREEN_STATE_FADE_OUT);
				break;
			}
		}
	}
}
