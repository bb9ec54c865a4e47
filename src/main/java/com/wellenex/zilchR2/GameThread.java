/*
 * Runs the game's render and update loop on its own thread, outside the UI thread. It first draws
 * a loading screen and brings up the game singletons and the ScreenManager. From then on, each
 * RUNNING pass hands buffered input to the manager, updates it and redraws. UI callbacks queue
 * touch and key events into ten reused Input slots guarded by the list's monitor, and the loop
 * drains them. setGameState moves the loop between RUNNING, the READY/PAUSED polling loop and a
 * STOPPED wait on this object's monitor, and ignores calls while loading. Restart requests only
 * raise a flag, which the next loop pass handles.
 */
package com.wellenex.zilchR2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.wellenex.zilchR2.game.GameNotification;
import com.wellenex.zilchR2.game.Input;
import com.wellenex.zilchR2.game.ScoreCounter;
import com.wellenex.zilchR2.helper.Constants;
import com.wellenex.zilchR2.helper.DialogProvider;
import com.wellenex.zilchR2.helper.DieProvider;
import com.wellenex.zilchR2.helper.FPS;
import com.wellenex.zilchR2.helper.Global;
import com.wellenex.zilchR2.helper.ShakeSensor;
import com.wellenex.zilchR2.helper.SoundProvider;
import com.wellenex.zilchR2.helper.l;
import com.wellenex.zilchR2.images.ImageProvider;
import com.wellenex.zilchR2.interfaces.DialogRequestListener;
import com.wellenex.zilchR2.player.PlayerContainer;
import com.wellenex.zilchR2.screens.Screen;
import com.wellenex.zilchR2.screens.ScreenManager;

import java.util.ArrayList;

public final class GameThread extends Thread implements DialogRequestListener {
	public final static int STATE_LOADING = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_PAUSED = 2;
	public final static int STATE_STOPPED = 3;
	public final static int STATE_RUNNING = 4;
	public final static int STATE_EXITED = 5;

	/**
	 * Capacity of the input queue; events that arrive while all ten slots are filled are dropped
	 * until the loop drains them.
	 */
	private static final int NUM_INPUT_EVENTS = 10;
	
	/**
	 * Volatile because the UI thread writes it through setGameState while the loop thread reads it
	 * on every pass.
	 */
	private volatile int m_iState = STATE_LOADING;
	private volatile boolean m_bExit = false;
	private SurfaceHolder m_hHolder = null;
	private Context m_hContext = null;
	private String m_sLoading = null;
	private Paint m_hLoadingPaint = Global.i().getNewPaint(true);
	private Paint m_hChangesPaint = Global.i().getNewPaint(true);
	/**
	 * Base sizes; the constructor scales both through translateValue before giving them to the
	 * paints.
	 */
	private float m_fLoadingSize = 30.0f;
	private float m_fChangesSize = 15.0f;
	private ScreenManager m_hManager = null;
	/**
	 * Preallocated Input objects reused as a queue: slots 0 to m_iInputCount-1 hold pending
	 * events, and both are guarded by this list's monitor.
	 */
	private ArrayList<Input> m_arrInput = new ArrayList<Input>();
	private int m_iInputCount = 0;
	/**
	 * Set by OnRestart and consumed at the top of the next loop pass, so the screen switch happens
	 * on this thread between updates.
	 */
	private boolean m_bRestart = false;
	private String m_sLatestChanges = null;
	
    public GameThread(SurfaceHolder hHolder, Context hContext) {
        m_hContext = hContext;
        m_hHolder = hHolder;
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
        m_sLatestChanges = hContext.getString(R.string.CaptionLastestChanges);
        
		// Registers for OnMainMenu and OnRestart callbacks from dialogs.
		DialogProvider.i().addRequestListener(this);
        
        for(int i=0; i < NUM_INPUT_EVENTS; i++) {
        	m_arrInput.add(new Input());
        }
    }
	
	@Override
	public void run() {
		super.run();
		
		while(!m_bExit) {

			// Assumes initCore has already created m_hManager.
			if(m_bRestart) {
				m_bRestart = false;
				m_hManager.OnScreenPreload(Constants.SCREEN_TYPE_PLAY_ORDER);
				m_hManager.OnScreenChange(Constants.SCREEN_TYPE_PLAY_ORDER);
			}
			
			switch(m_iState) {
			// Runs once: initCore sets the state to RUNNING, so the next pass goes to the RUNNING
			// branch.
			case STATE_LOADING:
				drawLoadingScreen();
				initCore();
				break;
			case STATE_STOPPED:
				// Sleeps on this object's monitor while the state stays STOPPED and no exit is set;
				// setGameState and exit wake it through doNotify.
				doWait();
				if(m_bExit) {
					m_iState = STATE_EXITED;
					return;
				}
				/* FALLTHROUGH */
			case STATE_READY:
			case STATE_PAUSED:
				// Polls every 100 ms and redraws, leaving when setGameState picks another state or
				// exit is requested.
				while(m_iState == STATE_READY || m_iState == STATE_PAUSED) {
					//Refresh screen if necessary even in ready or paused mode
					invalidate();
					doSleep(100);
					if(m_bExit) {
						m_iState = STATE_EXITED;
						return;
					}
				}
				// Drops input queued while not running, so taps made during a pause are not
				// replayed on resume.
				synchronized (m_arrInput) {
					m_iInputCount = 0;
				}
				break;
			// Each pass dispatches queued events in arrival order, empties the queue, updates the
			// manager and draws one frame.
			case STATE_RUNNING:
				FPS.count();
				if(m_hManager != null) {
					// The lock is held through dispatch, so OnTouch and OnKeyUp on the UI thread
					// block until the queue has been handled.
					synchronized (m_arrInput) {
						for(int i=0; i < m_iInputCount; i++) {
							Input hInput = m_arrInput.get(i);
							switch(hInput.getType()) {
							case Input.INPUT_TYPE_TOUCH:
								m_hManager.OnTouch(hInput.getX(), hInput.getY());
								break;
							case Input.INPUT_TYPE_KEY:
								m_hManager.OnKey(hInput.getKeyCode());
								break;
							}
						}
						m_iInputCount = 0;
					}
					m_hManager.update();
					invalidate();
				}
				break;
			}
		}
	}
	
	/**
	 * Draws one frame: a paused manager is not drawn and costs a 150 ms sleep, and a null canvas
	 * (no surface yet) also waits 150 ms before returning.
	 */
	public void invalidate() {
		Canvas hCanvas = null;
		try {
			if(m_hManager.isPaused()) {
				doSleep(75 * 2);
				return;
			}
			hCanvas = m_hHolder.lockCanvas();
			if(hCanvas != null) {
				m_hManager.invalidate(hCanvas);
			}
			else {
				l.w("No surface available");
				doSleep(150);
			}
        } finally {
            // do this in a finally so that if an exception is thrown
            // during the above, we don't leave the Surface in an
            // inconsistent state
        	if(hCanvas != null) {
        		m_hHolder.unlockCanvasAndPost(hCanvas);
        	}
        }
	}
	
	/**
	 * Skipped while loading because m_hManager does not exist until initCore finishes.
	 */
	public void invalidateAll() {
		if(m_iState != STATE_LOADING) {
			invalidate();
			invalidate();
		}
	}
	
	/**
	 * An interruption is logged and swallowed, so the sleep may end early.
	 */
	private void doSleep(int iMilliSeconds) {
		try {
			sleep(iMilliSeconds);
		} catch (InterruptedException exc) {
			exc.printStackTrace();
		}
	} 
	
	public int getGameState() {
		return m_iState;
	}
	
	/**
	 * Ignored while loading, so initCore's switch to RUNNING cannot be overridden; a repeated
	 * state causes no notify. For example, STATE_PAUSED sent during RUNNING sends the next pass
	 * into the polling loop.
	 */
	public void setGameState(int iState) {
		if(m_iState != STATE_LOADING && m_iState != iState) {
			m_iState = iState;
			doNotify();
		}
	}

	public void setSize(int iWidth, int iHeight) {}

	/**
	 * The loop only sees the flag at its checks: in RUNNING the outer loop ends after the current
	 * pass, while the STOPPED, READY and PAUSED paths also set STATE_EXITED.
	 */
	public void exit() {
		m_bExit = true;
		doNotify();
	}
	
	public synchronized void doWait() {
		try {
			// Checked under the lock, so a state change or exit made before the wait is not lost.
			while(m_iState == STATE_STOPPED && !m_bExit) wait();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wakes one thread waiting in doWait.
	 */
	public synchronized void doNotify() {
		notify();
	}
	
	/**
	 * Ignored until initCore has created the manager, and dropped once ten events are pending.
	 */
	public void OnKeyUp(int iKeyCode) {
		if(m_hManager != null) {
			synchronized (m_arrInput) {
				if(m_iInputCount < NUM_INPUT_EVENTS) {
					m_arrInput.get(m_iInputCount++).set(iKeyCode, Input.INPUT_TYPE_KEY);
				}		
			}
		}
	}
		
	public void OnTouch(int iX, int iY) {
		if(m_hManager != null) {
			synchronized (m_arrInput) {
				if(m_iInputCount < NUM_INPUT_EVENTS) {
					m_arrInput.get(m_iInputCount++).set(iX, iY, Input.INPUT_TYPE_TOUCH);
				}
			}
		}
	}
	
	/**
	 * Landscape shows only the landscape background with the loading text; portrait adds the
	 * second image centred horizontally at y=15 (e.g. 320-wide background, 200-wide image gives
	 * x=60) and the changes caption at y=30 when it is not empty.
	 */
	private void drawLoadingScreen() {
		Canvas hCanvas = null;
		Bitmap bmpBG = null;
		Bitmap bmpEingrad = null;
		try {
			hCanvas = m_hHolder.lockCanvas(null);
			if(m_hContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				bmpBG = ImageProvider.i().getBitmap(Constants.RESSOURCE_LAND_BG, false, m_hContext);
				hCanvas.drawBitmap(bmpBG, 0, 0, null);
				Global.i().drawText(m_sLoading, Global.i().getHeight()/5, Global.i().getWidth()/2, 
						0, m_hLoadingPaint, hCanvas);
			}
			else {
				bmpBG = ImageProvider.i().getBitmap(R.drawable.bg, false, m_hContext);
				bmpEingrad = ImageProvider.i().getBitmap(R.drawable.eingrad, true, m_hContext);
				hCanvas.drawBitmap(bmpBG, 0, 0, null);
				hCanvas.drawBitmap(bmpEingrad, bmpBG.getWidth()/2- bmpEingrad.getWidth()/2, 15, null);
				Global.i().drawText(m_sLoading, Global.i().getWidth()/2, Global.i().getHeight()/3-10, 
					0, m_hLoadingPaint, hCanvas);
				if(m_sLatestChanges.length() > 0) {
					Global.i().drawText(m_sLatestChanges, Global.i().getWidth()/2, 30, 0, m_hChangesPaint, hCanvas);
				}
			}
		} finally {
			if(hCanvas != null) {
				m_hHolder.unlockCanvasAndPost(hCanvas);
			}
		}
	}
	
	/**
	 * The singletons are initialised before the ScreenManager is built, and the state turns
	 * RUNNING last, so neither the loop nor the input methods reach a null manager.
	 */
	private void initCore() {
		Screen.initScreenStatics(m_hContext);
		PlayerContainer.init();
		GameNotification.init(m_hContext);
		ScoreCounter.init(m_hContext);
		SoundProvider.init(m_hContext);
		DieProvider.init(m_hContext);
		ShakeSensor.init(m_hContext);
		m_hManager = new ScreenManager(m_hContext);
		
		m_iState = STATE_RUNNING;
	}

	@Override
	public void OnMainMenu() {
		OnKeyUp(KeyEvent.KEYCODE_BACK);
	}

	@Override
	public void OnRestart() {
		m_bRestart = true;
	}
}
