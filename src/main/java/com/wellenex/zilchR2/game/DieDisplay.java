/*
 * Shows one die on a canvas, first as a timed shuffle animation and then as the resulting face. A
 * caller starts it with either shuffle method, then calls update() each frame to step the
 * animation and paint() to draw it. When the time runs out the state turns to display, the face,
 * rotation and variation are fixed, and the shuffle listener is told. In display state, OnTouch
 * toggles the pressed flag of the attached Die, refreshes the pressed-die score and calls the
 * press listener; reset() returns the display to inactive.
 */
package com.wellenex.zilchR2.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;

import com.wellenex.zilchR2.R;
import com.wellenex.zilchR2.helper.Constants;
import com.wellenex.zilchR2.helper.DieProvider;
import com.wellenex.zilchR2.helper.Global;
import com.wellenex.zilchR2.images.PartialImage;
import com.wellenex.zilchR2.interfaces.DiePressListener;
import com.wellenex.zilchR2.interfaces.ShuffleListener;

import java.util.ArrayList;

public final class DieDisplay
{
	public static final int DIE_STATE_INACTIVE	= 0;
	public static final int DIE_STATE_DISPLAY	= 1;
	public static final int DIE_STATE_SHUFFLE	= 2;
	
	private Die m_hDie								= null;
	/**
	 * Milliseconds of shuffle animation still to run, counted down by the real time elapsed
	 * between frame changes.
	 */
	private int m_iTimeLeft							= 0;
	private final static int DIE_SHUFFLE_TIME		= 500;
	private final static int DIE_SHUFFLE_VARIATION	= 200;
	private final static int DIE_CHANGE_INTERVAL	= 60;
	private long m_lLastUpdate						= 0;
	/**
	 * Zero-based face index; -1 means no result was supplied, so update() picks a random one when
	 * the shuffle ends.
	 */
	private int m_iShuffleResult					= -1;
	private Paint m_hPaint							= null;
	private ArrayList<Interval> m_arrRandomIntervals= new ArrayList<Interval>();
	/**
	 * Position in m_arrRandomIntervals last used; getNextRandomIndex() advances it before reading,
	 * so after a reset to 0 the intervals are drawn in the order 1, 2, 0, 1, ...
	 */
	private int m_iLastRandomInterval				= 0;
	private int m_iCurrentState						= DIE_STATE_INACTIVE;
	private ShuffleListener m_hShuffleListener		= null;
	private PartialImage m_imgShuffle				= null;
	private boolean m_bRandomRotation				= false;
	private int m_iDisplayRotation					= 0;
	private int m_iVariation						= 0;
	private DiePressListener m_hPressListener		= null;
	private Rect m_recDrawArea						= new Rect(0, 0, 48, 48);
	private int m_iTouchBorder						= 5;
	private Rect m_recTouchArea						= new Rect();
	private DieProvider m_hDieProvider				= null;
	
	public DieDisplay(Point ptDrawPosition, boolean bRandomRotation, Context hContext)
	{
		m_hDieProvider = DieProvider.i();
		
		m_bRandomRotation = bRandomRotation;
		// The 64-pixel animation frame is placed 8 pixels up and left of the die position, the
		// same shift setOffset() applies.
		m_imgShuffle = new PartialImage(new Rect(0, 0, 64, 64), new Point(ptDrawPosition.x - 8, ptDrawPosition.y - 8), R.drawable.dice_throwing, true, hContext);
		
		// init() passes the draw rectangle to translateRect while it still sits at 0,0; the
		// position is applied afterwards, so it does not go through that translation.
		init();
		// The face and the touch area sit at the draw position too.
		m_recDrawArea.offsetTo(ptDrawPosition.x, ptDrawPosition.y);
	}
	
	/**
	 * Without a position the display sits at 0,0 until setOffset() moves both the animation frame
	 * and the draw area.
	 */
	public DieDisplay(boolean bRandomRotation, Context hContext)
	{
		m_hDieProvider = DieProvider.i();
		
		m_bRandomRotation = bRandomRotation;
		m_imgShuffle = new PartialImage(new Rect(0, 0, 64, 64), new Point(-8, -8), R.drawable.dice_throwing, true, hContext);
		
		init();
	}
	
	public void setShuffleListener(ShuffleListener hListener)
	{
		m_hShuffleListener = hListener;
	}
	
	public void setPressListener(DiePressListener hListener)
	{
		m_hPressListener = hListener;
	}
	
	public void setDie(Die hDie)
	{
		m_hDie = hDie;
	}
	
	public void reset()
	{
		m_iCurrentState = DIE_STATE_INACTIVE;
	}
	
	public boolean isLocked()
	{
		return m_hDie.isLocked();
	}
	
	public int getCurrentState()
	{
		return m_iCurrentState;
	}
	
	/**
	 * Must run once per instance: it rewrites the touch border and draw rectangle in place through
	 * Global's translation, so a second call would translate them again.
	 */
	private void init()
	{
		m_iTouchBorder = Global.i().translateValue(m_iTouchBorder);
		Global.i().translateRect(m_recDrawArea);
		
		m_hPaint = Global.i().getNewPaint(false);
		
		m_arrRandomIntervals.add(new Interval(6, 3));
		m_arrRandomIntervals.add(new Interval(0, 6));
		m_arrRandomIntervals.add(new Interval(9, 3));
	}
	
	public void setOffset(int iX, int iY)
	{
		m_imgShuffle.setOffset(iX - 8, iY - 8);
		m_recDrawArea.offsetTo(iX, iY);
	}
	
	public Rect getDrawArea()
	{
		return m_recDrawArea;
	}
	
	/**
	 * Takes a one-based face: shuffle(1) stores face 0, while 0 or DIE_FACES + 1 throws before any
	 * state changes.
	 */
	public void shuffle(int iShuffleResult)
	{	
		--iShuffleResult;
		
		if (iShuffleResult < 0 || iShuffleResult >= Constants.DIE_FACES)
		{
			throw new RuntimeException("Invalid shuffle result supplied");
		}
		
		m_iShuffleResult = iShuffleResult;
		
		m_iCurrentState = DIE_STATE_SHUFFLE;
		
		// The shuffle time is DIE_SHUFFLE_TIME plus a random offset from Global; the no-argument
		// overload uses exactly DIE_SHUFFLE_TIME.
		m_iTimeLeft = Global.i().getRamdomInt(-DIE_SHUFFLE_VARIATION / 2, DIE_SHUFFLE_VARIATION) + DIE_SHUFFLE_TIME;;
		m_iLastRandomInterval = 0;
		
		// The first update only stamps the clock and shows a frame, so no time is counted until
		// the next update() call.
		update(true);
	}
	
	public void shuffle()
	{	
		m_iShuffleResult = -1;
		
		m_iCurrentState = DIE_STATE_SHUFFLE;
		
		m_iTimeLeft = DIE_SHUFFLE_TIME;;
		m_iLastRandomInterval = 0;
		
		update(true);
	}
	
	public void update()
	{	
		update(false);
	}
	
	/**
	 * Frames advance at most once per DIE_CHANGE_INTERVAL, and the time left drops by the real
	 * gap, not by the interval. Example: with 500 ms left and updates 70 ms apart, 10 ms remain
	 * after seven changes; the eighth takes it to -60, which is clamped to 0 and ends the shuffle.
	 */
	private void update(boolean bFirstUpdate)
	{	
		if (m_iCurrentState == DIE_STATE_INACTIVE || m_iCurrentState == DIE_STATE_DISPLAY)
		{
			return;
		}
		
		if (bFirstUpdate)
		{
			m_lLastUpdate = SystemClock.uptimeMillis();
			
			m_imgShuffle.setIndex(getNextRandomIndex());
			
			return;
		}
		
		long lTimeSinceLastUpdate = SystemClock.uptimeMillis() - m_lLastUpdate;
		
		if (lTimeSinceLastUpdate < DIE_CHANGE_INTERVAL)
		{
			return;
		}
		
		m_lLastUpdate = SystemClock.uptimeMillis();
		
		m_imgShuffle.setIndex(getNextRandomIndex());
		
		m_iTimeLeft -= lTimeSinceLastUpdate;
		if (m_iTimeLeft <= 0)
		{
			m_iTimeLeft = 0;
			
			m_iCurrentState = DIE_STATE_DISPLAY;
			
			if (m_bRandomRotation)
			{
				setDisplayRotation(Global.i().getRamdomInt(0, Constants.NUM_ROTATIONS));
			}
			
			// A face passed to shuffle(int) is kept; only the no-argument shuffle gets a random
			// face here.
			if (m_iShuffleResult == -1)
			{
				m_iShuffleResult = Global.i().getRamdomInt(0, Constants.DIE_FACES);
			}
			
			m_iVariation = Global.i().getRamdomInt(0, 4);
			
			// The listener runs after state, rotation, face and variation are set, so it can read
			// or paint the final face.
			if (m_hShuffleListener != null)
			{
				m_hShuffleListener.OnShuffleFinished();
			}
		}
	}
	
	private int getNextRandomIndex()
	{
		++m_iLastRandomInterval;
		
		if (m_iLastRandomInterval >= m_arrRandomIntervals.size())
		{
			m_iLastRandomInterval = 0;
		}
		
		return m_arrRandomIntervals.get(m_iLastRandomInterval).getRandom();
	}
	
	/**
	 * In display state a pressed die is drawn pressed even if it is also locked, and with no Die
	 * attached it is drawn normal. While shuffling only the animation frame is drawn.
	 */
	public void paint(Canvas hCanvas)
	{
		int iDieState = 0;
		
		switch (m_iCurrentState)
		{
		case DIE_STATE_INACTIVE:
			iDieState = DieProvider.DIE_STATE_UNKNOWN;
			break;
		
		case DIE_STATE_DISPLAY:
			if (m_hDie != null)
			{
				if (m_hDie.isPressed())
				{
					iDieState = DieProvider.DIE_STATE_PRESSED;
				}
				else if (m_hDie.isLocked())
				{
					iDieState = DieProvider.DIE_STATE_LOCKED;
				}
				else
				{
					iDieState = DieProvider.DIE_STATE_NORMAL;
				}
			}
			else
			{
				iDieState = DieProvider.DIE_STATE_NORMAL;
			}
			
			break;
			
		case DIE_STATE_SHUFFLE:
			m_imgShuffle.paint(0, hCanvas, m_hPaint);
			
			return;
			
		default:
			throw new RuntimeException("Invalid state");
		}
		
		m_hDieProvider.paint(m_recDrawArea.left, m_recDrawArea.top, iDieState, m_iDisplayRotation, m_iShuffleResult, m_iVariation, m_hPaint, hCanvas);
	}
	
	/**
	 * Draws at a caller-given position with the caller's Paint; in display state it always uses
	 * the normal look, ignoring the pressed and locked flags.
	 */
	public void paint(int iX, int iY, Canvas hCanvas, Paint hPaint)
	{
		int iDieState = 0;
		
		switch (m_iCurrentState)
		{
		case DIE_STATE_INACTIVE:
			iDieState = DieProvider.DIE_STATE_UNKNOWN;
			break;
		
		case DIE_STATE_DISPLAY:
			iDieState = DieProvider.DIE_STATE_NORMAL;
			break;
			
		case DIE_STATE_SHUFFLE:
			m_imgShuffle.paint(iX, iY, 0, hCanvas, hPaint);
			return;
			
		default:
			throw new RuntimeException("Invalid state");
		}
		
		m_hDieProvider.paint(iX, iY, iDieState, m_iDisplayRotation, m_iShuffleResult, m_iVariation, hPaint, hCanvas);
	}
	
	public void setDisplayRotation(int iRotation)
	{
		m_iDisplayRotation = iRotation;
	}
	
	/**
	 * Touches count only in display state and only on an unlocked die, so a Die must have been set
	 * by then. The hit box is the draw area grown by the touch border on each side: a 100..148
	 * area with border 5 accepts 95..153.
	 */
	public void OnTouch(int iX, int iY)
	{
		switch (m_iCurrentState)
		{
		case DIE_STATE_DISPLAY:
			if (m_hDie.isLocked())
			{
				return;
			}
			
			Rect recDrawArea = this.getDrawArea();
			m_recTouchArea.set(recDrawArea.left - m_iTouchBorder, recDrawArea.top - m_iTouchBorder, recDrawArea.right + m_iTouchBorder, recDrawArea.bottom + m_iTouchBorder);
			
			if (m_recTouchArea.contains(iX, iY))
			{
				// Toggles, so a second touch releases the die; the score is refreshed before the
				// press listener runs.
				m_hDie.press(!m_hDie.isPressed());
				
				ScoreCounter.i().refreshPressedDieScore();
				
				if (m_hPressListener != null)
				{
					m_hPressListener.OnPress(this);
				}
			}
			break;
		
		default:
			break;
		}
	}
}
