/*
 * Hosts the game: onCreate accepts only a display whose shorter and longer sides equal Global's
 * default width and height, then sets up the singletons and the layout holding the game and ad
 * views. If the check fails the activity finishes, and m_bInitialized stays false so onDestroy
 * skips the matching teardown. Touches are filtered before reaching the game view: any touch in
 * landscape, touches within 500 ms of the last accepted one and events older than 200 ms are
 * ignored. The UI thread also sleeps 200 ms in most of these paths. Back keys, menu choices and
 * dialog requests are forwarded to the game view or DialogProvider.
 */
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
	 * Minimum gap in milliseconds between two accepted touches.
	 */
	private static final int TOUCH_INTERVAL = 500;
	/**
	 * Serves both as the maximum age of a touch event and as the UI-thread sleep after touch
	 * handling.
	 */
	private static final int TOUCH_SLEEP_AMOUNT = 200;
	private GameView m_hGameView = null;
	private boolean m_bIgnoreInput = false;
	private long m_lLastTouch = 0L;
	/**
	 * Set only at the end of a successful onCreate; onDestroy uses it to skip deinit of singletons
	 * that were never created.
	 */
	private boolean m_bInitialized = false;
	private AdView m_viewAdmob = null;
	boolean bval = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	l.v("Main - onCreate");

	    super.onCreate(savedInstanceState);
	    
	    // Runs before checkPrequisites, which needs Global.i() for its warning toast.
	    Global.init(this);
	    
	    // Only an exact 320x480 display, held either way, passes; otherwise the activity finishes
	    // with nothing else initialised.
	    if(!checkPrequisites()) {
	    	finish();
	    }
	    else {
	    	Settings.init(this);
	    	ShakeSensor.init(this);
	    	// Input is blocked while the device is in landscape.
	    	m_bIgnoreInput = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false);
	    	// Window features must be requested before setContentView, which comes later in this
	    	// method.
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	// Volume keys adjust the music stream while this activity is in front.
	    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    	
	    	Display hDisplay = getWindow().getWindowManager().getDefaultDisplay();
	    	l.v("Refresh rate: " + hDisplay.getRefreshRate());
	    	l.v("Orientation: " + hDisplay.getOrientation());
	    	l.v("Width: " + hDisplay.getWidth());
	    	l.v("Height: " + hDisplay.getHeight());
	    	// Stores the shorter side as width and the longer as height, so a 480x320 landscape
	    	// display is recorded as 320x480.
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
	    	m_bInitialized = true;
	    }     
    }
	
	@Override
    protected void onDestroy() {
    	l.v("Main - onDestroy");
    	super.onDestroy();
    	// Skips the teardown after a failed check; Global.deinit still runs because Global.init
    	// always ran.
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
	    
	    // The null check covers the failed-check path, where ShakeSensor was never initialised.
	    if(ShakeSensor.i() != null)
	    	ShakeSensor.i().reset();
	    // Recomputed on rotation.
	    m_bIgnoreInput = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		l.v("onActivityResult req:" + requestCode + " res:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code not listed throws, so each new sub-activity needs a case here.
		switch(requestCode) {
		case Constants.ACTIVITY_ENTER_NAME:
		case Constants.ACTIVITY_ENTER_SERVER:
		case Constants.ACTIVITY_NET_PLAYERS:
			ActivityProvider.i().OnSubactivityFinished(requestCode, resultCode);
			break;
		case Constants.SCORENINJA_REQUEST:
			Global.i().getScoreAdapter().onActivityResult(requestCode, resultCode, data);
			break;
		default:
			throw new RuntimeException("Unknown activity request code");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In landscape the event goes to super only after a 200 ms sleep.
		if(m_bIgnoreInput) {
			doSleep();
			return super.onTouchEvent(event);
		}
		long lCurrentTime = SystemClock.uptimeMillis();
		// Example: after a touch accepted at t=1000, one at t=1300 gives 300 < 500 and is dropped
		// after a sleep; one at t=1600 passes this check.
		if(lCurrentTime-m_lLastTouch < TOUCH_INTERVAL) {
			doSleep();
			return super.onTouchEvent(event); //Eat fast touches
		}
		// Age is measured from the event's own timestamp; this path returns without sleeping.
		if(lCurrentTime - event.getEventTime() > TOUCH_SLEEP_AMOUNT) 
			return super.onTouchEvent(event); //Eat old touches
		// Updated only for accepted touches, so dropped touches do not extend the 500 ms window.
		m_lLastTouch = SystemClock.uptimeMillis();
		if(m_hGameView != null)
			m_hGameView.OnTouch(Math.round(event.getX()), Math.round(event.getY()));
		// Blocks the UI thread for 200 ms after each accepted touch.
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
		// Back is forwarded on key down and consumed, and its key up is consumed too, so the
		// default back handling never finishes the activity.
		case KeyEvent.KEYCODE_BACK:
			if(m_hGameView != null)
				m_hGameView.OnKeyUp(keyCode);
			return true;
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
		MenuItem miQuit =  hMenu.add(0, Constants.MENU_QUIT, 0, R.string.MenuCaptionQuit);
		MenuItem miRestart =  hMenu.add(0, Constants.MENU_RESTART, 0, R.string.MenuCaptionRestart);
		MenuItem miRules =  hMenu.add(0, Constants.MENU_RULES, 0, R.string.MenuCaptionRules);
		MenuItem miScoring =  hMenu.add(0, Constants.MENU_SCORING, 0, R.string.MenuCaptionScoring);
		MenuItem miOptions =  hMenu.add(0, Constants.MENU_OPTIONS, 0, R.string.MenuCaptionOptions);
		hMenu.add(0, Constants.MENU_GLOBAL_STATS, 0, R.string.MenuCaptionGlobalStats);
		hMenu.add(0, Constants.MENU_LOCAL_STATS, 0, R.string.MenuCaptionLocalStats);
		hMenu.add(0, Constants.MENU_ABOUT, 0, R.string.MenuCaptionAbout);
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
		MenuItem miRestart = hMenu.findItem(Constants.MENU_RESTART);
		// Restart is off on the title and play-order screens and, on gameplay, only for network
		// games; other screens leave the item as it was last set.
		switch(Settings.i().getCurrentScreen()) {
		case Constants.SCREEN_TYPE_TITLE:
		case Constants.SCREEN_TYPE_PLAY_ORDER:
			miRestart.setEnabled(false);
			break;
		case Constants.SCREEN_TYPE_GAMEPLAY:
			miRestart.setEnabled(Settings.i().getGameType() == Constants.GAME_TYPE_NETWORK ? false : true);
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
		// On the title screen Quit exits through Global; elsewhere it sends a back key so the
		// current screen handles leaving.
		case Constants.MENU_QUIT:
			if(Settings.i().getCurrentScreen() == Constants.SCREEN_TYPE_TITLE)
				Global.i().exit();
			else
				m_hGameView.OnKeyUp(KeyEvent.KEYCODE_BACK);
			break;
		case Constants.MENU_RESTART:
			m_hGameView.OnRestart();
			break;
		case Constants.MENU_RULES:
			DialogProvider.i().showDialog(DialogProvider.DLG_RULES);
			break;
		case Constants.MENU_SCORING:
			DialogProvider.i().showDialog(DialogProvider.DLG_SCORING_1);
			break;
		case Constants.MENU_OPTIONS:
			DialogProvider.i().showDialog(DialogProvider.DLG_OPTIONS);
			break;
		case Constants.MENU_GLOBAL_STATS:
			DialogProvider.i().showDialog(DialogProvider.DLG_GLOBAL_STATS);
			break;
		case Constants.MENU_LOCAL_STATS:
			DialogProvider.i().showDialog(DialogProvider.DLG_LOCAL_STATS);
			break;
		case Constants.MENU_ABOUT:
			DialogProvider.i().showDialog(DialogProvider.DLG_ABOUT);
			break;
		case Constants.MENU_FULL_VERSION:
			Intent hIntent = new Intent("android.intent.action.VIEW"); 
			hIntent.setData(Uri.parse("market://search?q=pname:com.example.zilchR1"));
			startActivity(hIntent);
			break;
		}
		// Returns false for every item, after the action has run.
		return false;
	}

	private boolean checkPrequisites() {
		Display hDisplay = getWindowManager().getDefaultDisplay();
		int iWidth = hDisplay.getWidth();
		int iHeight = hDisplay.getHeight();		
		// Either orientation passes, as setSize in onCreate takes the shorter side as the width.
		if(Math.min(iWidth, iHeight) == Global.DEFAULT_WIDTH && Math.max(iWidth, iHeight) == Global.DEFAULT_HEIGHT) {
			return true;
		}
		else {
			Global.i().showWarningToast(getString(R.string.ErrorBadResolution), Toast.LENGTH_LONG, Constants.COLOR_TOAST_DEFAULT, this);
			return false;
		}
	}
}
