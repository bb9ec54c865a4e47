/*
 * Cross-fades two lists of menu buttons. set() starts a fade with the outgoing buttons at full
 * alpha, and each update() lowers that alpha by a speed-scaled step while raising the incoming
 * buttons' alpha by the same amount. When alpha reaches zero the observer is notified and the
 * lists are cleared, so paint() and update() do nothing until the next set(). getNextScreen()
 * returns the screen index passed to set().
 */
package com.wellenex.zilchR2.game;

import android.graphics.Canvas;

import com.wellenex.zilchR2.helper.FPS;
import com.wellenex.zilchR2.interfaces.FadeObserver;

import java.util.List;

public final class FadeController
{
	private final static float FADE_SPEED		= 0.1f; 
	
	private List<MenuButton> m_lstInButtons		= null;
	private List<MenuButton> m_lstOutButtons	= null;
	private float m_fAlpha						= 0;
	private int m_iNextScreen					= 0;
	private FadeObserver m_hObserver			= null;
	
	public FadeController(FadeObserver hObserver)
	{
		m_hObserver = hObserver;
	}
	
	public void set(List<MenuButton> lstOutButtons, List<MenuButton> lstInButtons, int iNextScreen)
	{
		m_lstInButtons = lstInButtons;
		m_lstOutButtons = lstOutButtons;
		m_iNextScreen = iNextScreen;
		
		m_fAlpha = 1;
		
		// Applies the first step at once, so the outgoing buttons start just below full alpha.
		update();
	}
	
	public boolean paint(Canvas hCanvas)
	{
		if (m_lstInButtons == null || m_lstOutButtons == null)
		{
			return false;
		}
		
		MenuButton btnOld = null;
		MenuButton btnNew = null;
		
		// Lists of unequal length are walked to the end of the longer one; positions with no
		// button on either side are skipped.
		int iNumButtons = Math.max(m_lstInButtons.size(), m_lstOutButtons.size());
		
		for (int i = 0; i < iNumButtons; ++i)
		{
			// A list shorter than the other has no button at this position
			btnOld = i < m_lstOutButtons.size() ? m_lstOutButtons.get(i) : null;
			btnNew = i < m_lstInButtons.size() ? m_lstInButtons.get(i) : null;
			
			if (btnOld != null || btnNew != null)
			{
				// Where both lists have a button, the old one is drawn first so the new one lies
				// on top of it.
				if (btnOld != null && btnNew != null)
				{
					btnOld.paint(hCanvas, true, false);
					
					btnNew.paint(hCanvas, false, false);
				}
				else if (btnOld == null)
				{
					btnNew.paint(hCanvas, true, true);
				}
				else if (btnNew == null)
				{
					btnOld.paint(hCanvas, true, true);
				}
			}
		}
		
		return true;
	}
	
	public void update()
	{
		if (m_lstInButtons == null || m_lstOutButtons == null)
		{
			return;
		}
		
		// With a speed factor of 1 each step removes 0.1, so the fade takes about ten updates; the
		// value is clamped at 0.
		m_fAlpha -= FADE_SPEED * FPS.getSpeedFactor();
		
		if (m_fAlpha <= 0)
		{
			m_fAlpha = 0;
		}
		
		for (MenuButton btnCurrent : m_lstInButtons)
		{
			if (btnCurrent != null)
			{
				btnCurrent.setAlpha(1 - m_fAlpha);
			}
		}
		
		for (MenuButton btnCurrent : m_lstOutButtons)
		{
			if (btnCurrent != null)
			{
				btnCurrent.setAlpha(m_fAlpha);
			}
		}
		
		if (m_fAlpha <= 0)
		{
			// The observer runs before clear(), so the button lists and getInButtons() are still
			// available during the callback.
			m_hObserver.OnFadeFinished();
			
			clear();
		}
	}
	
	/**
	 * Outgoing buttons lose their pressed flag, and nulling the lists ends the fade for paint()
	 * and update().
	 */
	private void clear()
	{
		for (MenuButton btnCurrent : m_lstOutButtons)
		{
			if (btnCurrent != null)
			{
				btnCurrent.setPressed(false);
			}
		}
		
		m_fAlpha = 0;
		m_lstInButtons = null;
		m_lstOutButtons = null;
	}
	
	public List<MenuButton> getInButtons()
	{
		return m_lstInButtons;
	}
	
	public List<MenuButton> getOutButtons()
	{
		return m_lstOutButtons;
	}
	
	public int getNextScreen()
	{
		return m_iNextScreen;
	}
}
