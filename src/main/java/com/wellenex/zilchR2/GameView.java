/*
 * Runs the game loop on its own thread behind a SurfaceView. surfaceCreated starts the thread; run
 * draws a loading screen, initializes the game singletons and the ScreenManager, then loops: it
 * serves restart requests, hands queued input to the manager, updates and redraws. Touch, key and
 * dialog callbacks arrive on other threads and only queue into a fixed pool of ten Input objects
 * guarded by the list's lock. surfaceDestroyed raises the exit flag and waits for the thread to
 * end.
 */
package com.wellenex.zilchR2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import game.GameNotification;
import game.Input;
import game.ScoreCounter;

import helper.Constants;
import helper.DialogProvider;
import helper.DieProvider;
import helper.FPS;
import helper.Global;
import helper.SaveGame;
import helper.ShakeSensor;
import helper.SoundProvider;
import helper.l;

import images.ImageProvider;

import interfaces.DialogRequestListener;

import java.util.ArrayList;

import player.PlayerContainer;

import screens.Screen;
import screens.ScreenManager;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable, DialogRequestListener
{
	/**
	 * Pool size; once ten events are pending, further ones are dropped until the loop drains the
	 * queue.
	 */
	private final static int NUM_INPUT_EVENTS = 10; ///< we reserve space for 10 inputs
	/**
	 * Minimum gap in milliseconds between accepted touches.
	 */
	private static final int TOUCH_INTERVAL = 500; 
	/**
	 * Both the sleep on a too-early touch and the maximum age of a touch event still accepted.
	 */
	private static final int TOUCH_SLEEP_AMOUNT = 200; 
	
	/**
	 * Null until surfaceCreated, so forceDraw and redraw draw nothing before then.
	 */
	private SurfaceHolder m_hHolder;
	private final Context m_hContext;
	private Thread m_hGameThread;
	private final Handler m_hHandler = new Handler();
	private String m_sLoading;
	/**
	 * Built at field initialization, so Global.i() must exist before the view is constructed.
	 */
	private final Paint m_hLoadingPaint = Global.i().getNewPaint(true);
	private final Paint m_hChangesPaint = Global.i().getNewPaint(true);
	private float m_fLoadingSize = 30;
	private float m_fChangesSize = 15;
	
	private ScreenManager m_hManager = null;
	/**
	 * The first m_iInputCount entries are pending; the objects are reused rather than reallocated.
	 */
	private final ArrayList<Input> m_arrInput = new ArrayList<Input>();
	private int m_iInputCount = 0;
	/**
	 * Volatile so the game thread sees the request that OnRestart sets from the UI thread.
	 */
	private volatile boolean m_bRestart = false;
	/**
	 * Set by closeThread, cleared by run on exit and again by surfaceCreated before a new thread
	 * starts.
	 */
	private volatile boolean m_bExitThread = false;
	private long m_lLastTouch = 0;
	
    public GameView(Context hContext, AttributeSet attrs)
    {
    	super(hContext, attrs);
    	
    	m_hHolder = null;    	
    
	    final SurfaceHolder hHolder = getHolder();
		hHolder.setKeepScreenOn(true);
	    hHolder.addCallback(this);
	    
	    m_hContext = hContext;
	    
	    m_sLoading = m_hContext.getString(R.string.Loading);
		m_hLoadingPaint.setTypeface(Global.i().getMiaFont());
		m_hLoadingPaint.setColor(Constants.COLOR_DARK_BROWN2);
		m_fLoadingSize = Global.i().translateValue(m_fLoadingSize);
		m_hLoadingPaint.setTextSize(m_fLoadingSize);
		m_hLoadingPaint.setTextAlign(Paint.Align.CENTER);
		
		m_hChangesPaint.setTypeface(Global.i().getMiaFont());
		m_hChangesPaint.setColor(Constants.COLOR_DARK_BROWN2);
		m_fChangesSize = Global.i().translateValue(m_fChangesSize);
		m_hChangesPaint.setTextSize(m_fChangesSize);
		m_hChangesPaint.setTextAlign(Paint.Align.CENTER);
		
		// Registers for the OnRestart, OnMainMenu and OnCreatePlayOrder callbacks.
		DialogProvider.i().addRequestListener(this);
		
    	for(int i = 0;i < NUM_INPUT_EVENTS;i++)
    		m_arrInput.add(new Input());
    	
		m_bExitThread = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
 		l.v("INFO surface changed");
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder hHolder)
    {
    	l.v("INFO surface created");
    
    	// Stored before the thread starts so its first forceDraw can lock this holder.
    	m_hHolder = hHolder;
    	
    	ShakeSensor.i().resume();
    	
		m_bExitThread = false;
		m_hGameThread = new Thread(this, "game thread");
		m_hGameThread.start();    			    	
    }

    @Override
	public void surfaceDestroyed(SurfaceHolder holder)
    {
 		l.v("WARNING surface destroyed");

 		ShakeSensor.i().pause();
 		// Blocks until run() has left its loop, so the thread never draws on a destroyed surface.
 		// It holds no lock while it waits, as initCore takes the view's lock on the game thread.
 		closeThread();
    }
     
    public void run()
    {   	
		// The loading screen is drawn before initCore so it shows during initialization.
		forceDraw();
		
		initCore();
		
		while(!m_bExitThread)
		{
			// The flag is cleared first, then the play-order screen is preloaded and shown on this
			// thread.
			if(m_bRestart)
			{
				m_bRestart = false;				
				
				m_hManager.OnScreenPreload(Constants.SCREEN_TYPE_PLAY_ORDER);
				m_hManager.OnScreenChange(Constants.SCREEN_TYPE_PLAY_ORDER);				
			}
			
			FPS.count();
			
			// Null only until initCore has run.
			if(m_hManager != null)
			{
				// give the core about our current input events
				synchronized(m_arrInput)
				{
					// Events are dispatched in arrival order while the lock is held, so OnTouch
					// and OnKeyUp wait until the queue is emptied and its count reset.
					for(int i = 0;i < m_iInputCount;i++)
					{
						final Input hInput = m_arrInput.get(i);
						switch(hInput.getType())
						{
							case Input.INPUT_TYPE_TOUCH :
							{
								m_hManager.OnTouch(hInput.getX(), hInput.getY());
							}
							break;
							
							case Input.INPUT_TYPE_KEY :
							{
								m_hManager.OnKey(hInput.getKeyCode());
							}
							break;
						}
					}
					
					m_iInputCount = 0;
				}
			
				m_hManager.update();
				redraw();
			}
		}
		
		l.v("Thread exits now");
		m_bExitThread = false;
    }
    
    @Override
	public void OnCreatePlayOrder()
    {
    	// empty!
    }
    
    @Override
	public void OnMainMenu()
    {
    	// Queued as a back key, so the manager handles it on the game thread like a real back
    	// press.
    	OnKeyUp(KeyEvent.KEYCODE_BACK);
    }
    
    @Override
	public void OnRestart()
    {
    	// Only sets the flag; the screen change happens at the top of the next loop pass.
    	m_bRestart = true;
    }
 
    public void OnKeyUp(int iKeyCode)
    {
    	// Input arriving before initCore has created the manager is dropped, not queued.
    	if(m_hManager != null)
    		synchronized(m_arrInput)
    		{
    			if(m_iInputCount < NUM_INPUT_EVENTS)
    				m_arrInput.get(m_iInputCount++).set(iKeyCode, Input.INPUT_TYPE_KEY);
    		}
    }
	
    public void redraw()
    {   	
    	if(m_hHolder != null)
    	{
    		// While paused, the loop idles in 150 ms sleeps instead of drawing.
    		if(m_hManager.isPaused())
    			doSleep(150);
    		else
    		{
    			Canvas hCanvas = null;
    			
    			try
    			{ 
    				hCanvas = m_hHolder.lockCanvas();
    				
    				// With no canvas available the frame is skipped after a short sleep.
    				if(hCanvas == null)
    				{
    					l.w("No surface available");
    					doSleep(150);
    				}
    				else m_hManager.redraw(hCanvas);
    			}
    			finally
    			{
    				// Unlock only a canvas that was actually locked.
    				if(hCanvas != null && m_hHolder != null)
    					m_hHolder.unlockCanvasAndPost(hCanvas);
    			}
    		}
    	}
    }
	
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
    	// touch cooldown
    	final long lCurrentTime = SystemClock.uptimeMillis();
    	// Example: a touch within 500 ms of the last accepted one puts the UI thread to sleep for
    	// 200 ms and is dropped; otherwise it is accepted only if its event time is at most 200 ms
    	// old.
    	if(lCurrentTime - m_lLastTouch < TOUCH_INTERVAL)
    	{
    		doSleep(TOUCH_SLEEP_AMOUNT);
    	}
    	else if(lCurrentTime - motionEvent.getEventTime() <= TOUCH_SLEEP_AMOUNT)
    	{
    		m_lLastTouch = SystemClock.uptimeMillis();
    		OnTouch(Math.round(motionEvent.getX()), Math.round(motionEvent.getY()));
    	}
    	
    	// Every touch is reported as consumed, accepted or not.
    	return true;
    }
    
    public void OnTouch(int iX, int iY)
    {
    	if(m_hManager != null)
    		synchronized(m_arrInput)
    		{
    			if(m_iInputCount < NUM_INPUT_EVENTS)
    				m_arrInput.get(m_iInputCount++).set(iX, iY, Input.INPUT_TYPE_TOUCH);
    		}
    }
	
    /**
     * An interruption is only logged, so the sleep may end early.
     */
    private void doSleep(int iMilliSeconds)
    {
    	try
    	{
    		Thread.sleep(iMilliSeconds);
    	}
    	catch(InterruptedException exc)
    	{
    		exc.printStackTrace();    			
    	}    					
    }
    
    // has to be called before the thread does the complete drawing
    public void forceDraw()
    {
    	l.v("Force draw");
    			
    	if(m_hHolder != null)
    	{
	    	Canvas hCanvas = null;
	    	
			try
			{ 
				hCanvas = m_hHolder.lockCanvas(null);

				if(hCanvas != null)
				{
					// Background at the origin, the second bitmap centered horizontally 15 pixels
					// down, and the loading text centered at a third of the screen height minus
					// 10.
					final Bitmap bmpBG = ImageProvider.i().getBitmap(R.drawable.bg, false, m_hContext);
					final Bitmap bmpEingrad = ImageProvider.i().getBitmap(R.drawable.eingrad, true, m_hContext);
				    					
					hCanvas.drawBitmap(bmpBG, 0, 0, null);
					hCanvas.drawBitmap(bmpEingrad, bmpBG.getWidth() / 2 - bmpEingrad.getWidth() / 2, 15, null);
					Global.i().drawText(m_sLoading, Global.i().getWidth() / 2, Global.i().getHeight() / 3 - 10, 0, m_hLoadingPaint, hCanvas);
				}
			}
			finally
			{
				if(hCanvas != null && m_hHolder != null)
					m_hHolder.unlockCanvasAndPost(hCanvas);
			}
    	}
    }
	
	/**
	 * Runs on the game thread; the sound, die, save game and other singletons must exist before
	 * the ScreenManager is created and the loop uses it.
	 */
	private void initCore()
	{
		Screen.initScreenStatics(m_hContext);
		
		PlayerContainer.init();
		GameNotification.init(m_hContext);
		ScoreCounter.init(m_hContext);
		SoundProvider.init(m_hContext);
		DieProvider.init(m_hContext);		
		SaveGame.init(m_hContext);
				
		// The manager is published under the view's lock, the same lock that surfaceCreated holds.
		synchronized(this)
		{
			// Constructed on the game thread but handed the Handler made on the thread that
			// constructed the view.
			m_hManager = new ScreenManager(m_hContext, m_hHandler);
		}
		
		l.v("loading finished");
	}

    /**
     * Sets the exit flag, then waits for run to finish its current pass; needs surfaceCreated to
     * have started the thread, and turns an interruption into an unchecked exception.
     */
    public void closeThread()
    {
    	m_bExitThread = true;
		try
		{
			m_hGameThread.join();
		}
		catch(InterruptedException exc)
		{
			throw new RuntimeException(exc);
		}
    }

}
