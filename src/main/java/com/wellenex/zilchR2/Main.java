package com.wellenex.zilchR2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import game.DieContainer;
import game.GameNotification;
import game.ScoreCounter;
import helper.ActivityProvider;
import helper.Constants;
import helper.DialogProvider;
import helper.DieProvider;
import helper.Global;
import helper.LocalStats;
import helper.SaveGame;
import helper.Settings;
import helper.ShakeSensor;
import helper.SoundProvider;
import helper.l;
import images.ImageProvider;
import interfaces.ExitObserver;
import player.PlayerContainer;
import screens.Screen;

/**
 * Hosts the game view and maps lifecycle, touch, key and menu events onto GameView.
 */
public final class Main extends Activity implements ExitObserver {

	/**
	 * Milliseconds after an accepted touch during which further touches are dropped.
	 */
	private static final int TOUCH_INTERVAL = 500;
	/**
	 * Both the UI-thread sleep after each touch and the maximum age of a touch that is still
	 * accepted.
	 */
	private static final int TOUCH_SLEEP_AMOUNT = 200;
	private GameView m_hGameView = null;
	private boolean m_bIgnoreInput = false;
	private long m_lLastTouch = 0L;
	private boolean m_bInitialized = false;
	private AdView m_viewAdmob = null;
	boolean bval = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	l.v("Main - onCreate");

	    super.onCreate(savedInstanceState);
	    
	    // Initialised before the resolution check, which uses Global for its toast.
	    Global.init(this);
	    
	    // Only an exact 320x480 display, held either way, passes; otherwise the activity finishes
	    // with nothing else initialised.
	    if(!checkPrequisites()) {
	    	finish();
	    }
	    else {
	    	Settings.init(this);
	    	ShakeSensor.init(this);
	    	// Input is ignored in landscape; onConfigurationChanged keeps this in sync.
	    	m_bIgnoreInput = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false);
	    	// Must happen before setContentView.
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    	
	    	Display hDisplay = getWindow().getWindowManager().getDefaultDisplay();
	    	l.v("Refresh rate: " + hDisplay.getRefreshRate());
	    	l.v("Orientation: " + hDisplay.getOrientation());
	    	l.v("Width: " + hDisplay.getWidth());
	    	l.v("Height: " + hDisplay.getHeight());
	    	// Stores the shorter side as width and the longer as height whatever the orientation,
	    	// e.g. 480x320 becomes (320, 480).
	    	Global.i().setSize(
	    		Math.min(hDisplay.getWidth(), hDisplay.getHeight()), 
	    		Math.max(hDisplay.getWidth(), hDisplay.getHeight())
	    	);
	    	ImageProvider.init(this);
	    	ActivityProvider.init(this);
	    	DialogProvider.init(this);
	    	Global.i().register(this);
	    	LocalStats.init(this);
       
	    	setContentView(R.layout.new_main);
	    	m_hGameView = (GameView) findViewById(R.id.m_viewGame);
	    	m_viewAdmob = (AdView) findViewById(R.id.m_viewAdmob);        
	    	// Tells onDestroy that the singletons above exist and must be deinitialised.
	    	m_bInitialized = true;
	    }     
    }
	
	@Override
    protected void onDestroy() {
    	l.v("Main - onDestroy");
    	super.onDestroy();
    	if(m_bInitialized) {
	    	m_viewAdmob.setVisibility(View.GONE);

	    	ShakeSensor.i().deinit();
	    	PlayerContainer.i().deinit();
	    	if(SaveGame.i() != null)
	    		SaveGame.i().deinit();
	    	Settings.i().deinit();
	    	ScoreCounter.i().deinit();
	    	DieProvider.i().deinit();
	    	SoundProvider.i().deinit();
	    	ImageProvider.i().deinit();
	    	DieContainer.i().deinit();
	    	ActivityProvider.i().deinit();
	    	DialogProvider.i().deinit();
	    	GameNotification.i().deinit();
	    	Screen.deinitScreenStatics();
	    	LocalStats.i().deinit();
    	}
    	// Outside the check because Global.init runs on every onCreate.
    	Global.i().deinit();
    	l.v("Main - onDestroy end");
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		l.v("Main - onCreateDialog");
		return DialogProvider.i().OnCreateDialog(id, this);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		l.v("Main - onPrepareDialog");
	    super.onPrepareDialog(id, dialog);
	    DialogProvider.i().OnPrepareDialog(id, dialog);
	}
	
	@Override
	protected void onPause() {
		l.v("Main - onPause");
		super.onPause();
		// The game thread creates SaveGame, so it is missing until the first surface has loaded.
		if(SaveGame.i() != null)
			SaveGame.i().save();
		Runtime.getRuntime().gc();
	}

	@Override
	protected void onResume() {
		l.v("Main - onResume");
		super.onResume();
		Runtime.getRuntime().gc();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		l.v("Main - onRestart");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		l.v("Main - onStart");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		l.v("Main - onStop");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		l.v("Main - onSaveInstanceState");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    if(ShakeSensor.i() != null)
	    	ShakeSensor.i().reset();
	    // Recomputed on rotation.
	    m_bIgnoreInput = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		l.v("onActivityResult req:" + requestCode + " res:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1 to 3 are sub-activities, the large code the score adapter; any other code
		// throws.
		switch(requestCode) {
		case 1:
		case 2:
		case 3:
			ActivityProvider.i().OnSubactivityFinished(requestCode, resultCode);
			break;
		case 987656789:
			Global.i().getScoreAdapter().onActivityResult(requestCode, resultCode, data);
			break;
		default:
			throw new RuntimeException("Unknown activity request code");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The sleep on the UI thread spaces out touch delivery even when the touch is discarded.
		if(m_bIgnoreInput) {
			doSleep();
			return super.onTouchEvent(event);
		}
		long lCurrentTime = SystemClock.uptimeMillis();
		// Touches within 500 ms of the last accepted one are dropped: accepted at 1000 ms, one at
		// 1400 ms is dropped, one at 1500 ms passes.
		if(lCurrentTime-m_lLastTouch < TOUCH_INTERVAL) {
			doSleep();
			return super.onTouchEvent(event); //Eat fast touches
		}
		// A touch that took more than 200 ms to arrive is discarded without resetting the
		// interval.
		if(lCurrentTime - event.getEventTime() > TOUCH_SLEEP_AMOUNT) 
			return super.onTouchEvent(event); //Eat old touches
		m_lLastTouch = SystemClock.uptimeMillis();
		if(m_hGameView != null)
			m_hGameView.OnTouch(Math.round(event.getX()), Math.round(event.getY()));
		doSleep();
		return super.onTouchEvent(event);
	}
	
	private void doSleep(int iAmount) {
		try {
			Thread.sleep(iAmount);
		} catch (InterruptedException exc) {
			exc.printStackTrace();
		}	
	}

	private void doSleep() {
		try {
			Thread.sleep(TOUCH_SLEEP_AMOUNT);
		} catch (InterruptedException exc) {
			exc.printStackTrace();
		}	
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(m_bIgnoreInput)
			return super.onKeyDown(keyCode, event);
		switch(keyCode) {
		// Back goes to the game on key down and is consumed on key up as well, so the system never
		// closes the activity on it.
		case KeyEvent.KEYCODE_BACK:
			if(m_hGameView != null)
				m_hGameView.OnKeyUp(keyCode);
			return true;
		// Camera is swallowed on both down and up.
		case KeyEvent.KEYCODE_CAMERA:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(m_bIgnoreInput)
			return super.onKeyUp(keyCode, event);
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		case KeyEvent.KEYCODE_CAMERA:
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}
	
	@Override
	public void OnExit() {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu hMenu) {
		super.onCreateOptionsMenu(hMenu);
		// Item ids 1 to 8 are the cases handled in onOptionsItemSelected.
		MenuItem miQuit =  hMenu.add(0, 1, 0, R.string.MenuCaptionQuit);
		MenuItem miRestart =  hMenu.add(0, 2, 0, R.string.MenuCaptionRestart);
		MenuItem miRules =  hMenu.add(0, 3, 0, R.string.MenuCaptionRules);
		MenuItem miScoring =  hMenu.add(0, 4, 0, R.string.MenuCaptionScoring);
		MenuItem miOptions =  hMenu.add(0, 5, 0, R.string.MenuCaptionOptions);
		hMenu.add(0, 6, 0, R.string.MenuCaptionGlobalStats);
		hMenu.add(0, 7, 0, R.string.MenuCaptionLocalStats);
		hMenu.add(0, 8, 0, R.string.MenuCaptionAbout);
		miQuit.setIcon(R.drawable.error);
		miRestart.setIcon(R.drawable.restart);
		miRules.setIcon(R.drawable.rules);
		miScoring.setIcon(R.drawable.scoring);
		miOptions.setIcon(R.drawable.options);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu hMenu) {
		boolean bResult = super.onPrepareOptionsMenu(hMenu);
		MenuItem miRestart = hMenu.findItem(2);
		// Restart is off on screens 0 and 1, and on screen 2 when the game type is 2; other
		// screens keep whatever state was set last, since the menu object is reused.
		switch(Settings.i().getCurrentScreen()) {
		case 0:
		case 1:
			miRestart.setEnabled(false);
			break;
		case 2:
			miRestart.setEnabled(Settings.i().getGameType() == 2 ? false : true);
			break;
		default:
			break;
		}
		return bResult;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem hItem) {
		super.onOptionsItemSelected(hItem);
		switch(hItem.getItemId()) {
		case 1:
			// Quit exits only on screen 0; elsewhere it acts as a back press.
			if(Settings.i().getCurrentScreen() == 0)
				Global.i().exit();
			else
				m_hGameView.OnKeyUp(KeyEvent.KEYCODE_BACK);
			break;
		case 2:
			m_hGameView.OnRestart();
			break;
		case 3:
			DialogProvider.i().showDialog(1);
			break;
		case 4:
			DialogProvider.i().showDialog(2);
			break;
		case 5:
			DialogProvider.i().showDialog(5);
			break;
		case 6:
			DialogProvider.i().showDialog(15);
			break;
		case 7:
			DialogProvider.i().showDialog(14);
			break;
		case 8:
			DialogProvider.i().showDialog(4);
			break;
		case 9:
			Intent hIntent = new Intent("android.intent.action.VIEW"); 
			hIntent.setData(Uri.parse("market://search?q=pname:com.example.zilchR1"));
			startActivity(hIntent);
			break;
		}
		return false;
	}

	private boolean checkPrequisites() {
		Display hDisplay = getWindowManager().getDefaultDisplay();
		int iWidth = hDisplay.getWidth();
		int iHeight = hDisplay.getHeight();		
		// Either orientation passes, as setSize in onCreate takes the shorter side as the width.
		if(Math.min(iWidth, iHeight) == 320 && Math.max(iWidth, iHeight) == 480) {
			return true;
		}
		else {
			Global.i().showWarningToast(getString(R.string.ErrorBadResolution), Toast.LENGTH_LONG, Constants.COLOR_TOAST_DEFAULT, this);
			return false;
		}
	}
}
