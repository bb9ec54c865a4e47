/*
 * Holds app-wide state behind a static instance that init() builds from a Context and deinit()
 * tears down: cached warning strings and app name, two asset typefaces, one score adapter per
 * difficulty, a seeded random source, the screen scale factors and a single reusable toast.
 * Callers reach it through i(), which is null before init() and after deinit(). setSize() must run
 * before the translate methods and scale getters return anything but zero. Warning toasts go
 * through the inner runner, which stores the message and posts itself to a Handler made when the
 * instance is built, so the toast shows on that Handler's thread.
 */
package com.wellenex.zilchR2.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellenex.zilchR2.R;
import com.wellenex.zilchR2.interfaces.ExitObserver;
import com.scoreninja.adapter.ScoreNinjaAdapter;

import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

// 'GLOBAL' KLASSE. STEHE ALLEN KLASSEN ZUR VERFUEGUNG
public final class Global {
	private static Global m_hInstance = null;
	
	// TODO: Ist diese Methode noch noetig?
	public static Global i() { return m_hInstance; }
	
	/**
	 * Must run on a thread with a Looper, because the constructor creates a Handler bound to the
	 * calling thread.
	 */
	public static void init(Context hContext) { m_hInstance = new Global(hContext); }
	
	/**
	 * After this, i() returns null and this instance can no longer show toasts, since its runner
	 * is gone.
	 */
	public void deinit() {
		deinitFonts();
		// Ends the runner's timer thread, which would otherwise outlive this instance.
		m_hToastRunner.m_hDelayTimer.cancel();
		m_hToastRunner = null;
		m_arrScoreAdapter = null;
		m_hInstance = null;
	}
	
	/**
	 * Seeded from uptime in milliseconds and shared by all the random helpers below.
	 */
	private Random m_hRandom = new Random(SystemClock.uptimeMillis());
	private ExitObserver m_hObserver = null;
	
	/**
	 * Reference layout size; setSize() divides the real size by these to get the scale factors.
	 */
	public final static int DEFAULT_WIDTH = 320,
					 	DEFAULT_HEIGHT = 480;
	
	private int m_iWidth,
			  m_iHeight;
	private float m_fXScaleFactor,
			   	m_fYScaleFactor,
			   	m_fActualScaleFactor;
	
	private Typeface m_hMiaTypeface = null,
				  m_hFooTypeface = null;
	private boolean m_bUseDefaultFont = false; // TRUE: only for chinese and japanese: workaround because custom fonts don't support these languages
	
	private Handler m_hHandler = new Handler(); // reference for the main thread (for posting runnables from concurrent threads)
	private ToastRunner m_hToastRunner = null;
	
	private String m_sWarningBank,  			// following cached strings are used frequently from different places
				 m_sWarningPickPoints = null; // that's why we store them here
												// TODO: maybe not the best solution (better than putting them into a static class too)
												// TODO: improve it
	
	private ScoreNinjaAdapter[] m_arrScoreAdapter = null;
	private String m_sAppName = null;
	
	/**
	 * Fonts are loaded before the runner is built, because the runner's init() reads getMiaFont()
	 * for its label.
	 */
	private Global(Context hContext) {
		m_sWarningBank = hContext.getString(R.string.WarningBank);
		m_sWarningPickPoints = hContext.getString(R.string.WarningPickPoints);
		
		initFonts(hContext);
		m_hToastRunner = new ToastRunner(hContext);
		
		// init score adapters
		m_arrScoreAdapter = new ScoreNinjaAdapter[Constants.DIFFICULTY_MAX];
		// The array is indexed by the difficulty constants; each adapter gets the context, a
		// per-level name and a key string.
		m_arrScoreAdapter[Constants.DIFFICULTY_EASY] = new ScoreNinjaAdapter(hContext, "easyzilch", "YOUR_SCORENINJA_KEY_EASY");
		m_arrScoreAdapter[Constants.DIFFICULTY_MEDIUM] = new ScoreNinjaAdapter(hContext, "mediumzilch", "YOUR_SCORENINJA_KEY_MEDIUM");
		m_arrScoreAdapter[Constants.DIFFICULTY_HARD] = new ScoreNinjaAdapter(hContext, "hardzilch", "YOUR_SCORENINJA_KEY_HARD");
		
		m_sAppName = hContext.getString(R.string.app_name);
		
		// TODO: not nice but as a workaround it's ok
		Locale hLocale = Locale.getDefault();
		String sLanguage = hLocale.getLanguage();
		
		// Only the language code is checked, so any Chinese or Japanese locale switches the font
		// getters to the system typefaces.
		if ((sLanguage.equals("zh")) || (sLanguage.equals("ja"))) m_bUseDefaultFont = true;
	}
	
	public ScoreNinjaAdapter getScoreAdapter(int iDifficulty) {
		// Accepts only values strictly between DIFFICULTY_INVALID and DIFFICULTY_MAX.
		if ((iDifficulty <= Constants.DIFFICULTY_INVALID) || (iDifficulty >= Constants.DIFFICULTY_MAX)) throw new RuntimeException("Invalid difficulty value");
		return m_arrScoreAdapter[iDifficulty];
	}
	
	/**
	 * Uses the current difficulty from Settings, so Settings.init() must have run; getDifficulty()
	 * throws on an out-of-range value.
	 */
	public ScoreNinjaAdapter getScoreAdapter() { return m_arrScoreAdapter[Settings.i().getDifficulty()]; }
	
	public Paint getNewPaint(boolean bTextPaint) {
		Paint hResult = new Paint();
		
		// Non-text paints get all flags cleared, which also drops any default flags of a new
		// Paint.
		if (bTextPaint) hResult.setFlags(Paint.ANTI_ALIAS_FLAG);
		else hResult.setFlags(0);
		
		return hResult;
	}
	
	/**
	 * Reads the int low byte first: 0x0100A8C0 gives 192.168.0.1. Masking each shifted value with
	 * 0xFF keeps the top byte non-negative despite the arithmetic shift.
	 */
	public static String intToIp(int i) {
		return	(i & 0xFF ) + "." +
				((i >> 8 ) & 0xFF) + "." +
				((i >> 16 ) & 0xFF) + "." +
				(i >> 24 & 0xFF);
	}
	
	public boolean isDefaultFont() { return m_bUseDefaultFont; }
	
	public String getAppName() { return m_sAppName; }
	public String getWarningBank() { return m_sWarningBank; }
	public String getWarningPickPoints() { return m_sWarningPickPoints; }
	
	// scales the paint's text size so that sMsg fits into recBounds (capped by fMaxScale unless it is 0)
	public float getMatchingFontSize(Paint hPaint, String sMsg, Rect recBounds, float fMaxScale) {
		float fTextWidth = hPaint.measureText(sMsg),
			  fTextHeight = hPaint.getTextSize();
		
		// Example: size 20, measured width 100, bounds 200 by 30 give factors 2 and 1.5; the
		// smaller wins so the text fits both ways, and the result is 30, or 24 with fMaxScale 1.2.
		float fXScaleFactor = recBounds.width()/fTextWidth,
			  fYScaleFactor = recBounds.height()/fTextHeight,
			  fActualScaleFactor = Math.min(fXScaleFactor, fYScaleFactor);
		
		if (fMaxScale != 0) {
			if (fActualScaleFactor > fMaxScale) fActualScaleFactor = fMaxScale; 
		}
		
		return hPaint.getTextSize()*fActualScaleFactor;
	}
	
	private void initFonts(Context hContext) {
		m_hFooTypeface = Typeface.createFromAsset(hContext.getAssets(), "fonts/foo.ttf");
		m_hMiaTypeface = Typeface.createFromAsset(hContext.getAssets(), "fonts/MiasScribblings.ttf");
	}
	
	private void deinitFonts() {
		m_hMiaTypeface = null;
		m_hFooTypeface = null;
	}
	
	public Typeface getMiaFont() { return getMiaFont(false); }
	public Typeface getMiaFont(boolean bIgnoreDefaultFont) {
		// Passing true forces the custom typeface even on Chinese or Japanese locales.
		return (bIgnoreDefaultFont || !m_bUseDefaultFont) ? m_hMiaTypeface : Typeface.DEFAULT; // TODO: maybe DEFAULT.Family
	}
	
	public Typeface getFooFont() { return getFooFont(false); }
	public Typeface getFooFont(boolean bIgnoreDefaultFont) {
		return (bIgnoreDefaultFont || !m_bUseDefaultFont) ? m_hFooTypeface : Typeface.DEFAULT_BOLD;
	}
	
	public void register(ExitObserver hExitObserver) { m_hObserver = hExitObserver; }
	public void exit() {
		// register() must have been called first; only one observer is kept, and a later
		// register() replaces it.
		if (m_hObserver == null) throw new RuntimeException("No exit observer registeres");
		
		m_hObserver.OnExit();
	}
	
	// returns a random integer out of the given range
	public int getRamdomInt(int iStart, int iCount) {
		// The result lies in [iStart, iStart+iCount); iCount must be positive or Random.nextInt
		// throws.
		return iStart + (m_hRandom.nextInt(iCount));
	}
	
	// returns a random integer out of the given range but prevents duplicates
	public int getRamdomInt(int iStart, int iCount, int iPrevious) {
		int iChoice;
		
		// -1 means there is no previous value; otherwise it redraws until the result differs, e.g.
		// start 1, count 6, previous 3 yields one of 1, 2, 4, 5, 6.
		if (iPrevious == -1) iChoice = getRamdomInt(iStart, iCount);
		else do { iChoice = getRamdomInt(iStart, iCount);
		} while (iChoice == iPrevious);
		
		return iChoice;
	}
	
	public void setSize(int iWidth, int iHeight) {
		m_iWidth = iWidth;
		m_iHeight = iHeight;
		
		// Example: 480 by 800 gives 1.5 and about 1.67; the smaller, 1.5, is used by every
		// translate method so layouts keep their proportions and fit the narrower axis.
		m_fXScaleFactor = m_iWidth/(float) DEFAULT_WIDTH;
		m_fYScaleFactor = m_iHeight/(float) DEFAULT_HEIGHT;
		m_fActualScaleFactor = Math.min(m_fXScaleFactor, m_fYScaleFactor);
	}
	
	public int getWidth() { return m_iWidth; }
	public int getHeight() { return m_iHeight; }
	public float getXScaleFactor() { return m_fXScaleFactor; };
	public float getYScaleFactor() { return m_fYScaleFactor; };
	public float getActualScaleFactor() { return m_fActualScaleFactor; };
	
	/**
	 * With factor 1.5, translateValue(10) yields 15; the int version rounds, the float version
	 * doesn't.
	 */
	public int translateValue(int iOriginalValue) { return Math.round(iOriginalValue*m_fActualScaleFactor); }
	public float translateValue(float fOriginalValue) { return fOriginalValue*m_fActualScaleFactor; }
	
	public void translatePoint(Point hPoint) {
		// Scales in place with the single uniform factor, relative to the top-left origin.
		hPoint.x = Math.round(hPoint.x*m_fActualScaleFactor);
		hPoint.y = Math.round(hPoint.y*m_fActualScaleFactor);
	}
	
	public void translateRect(Rect hRect) {
		hRect.left = Math.round(hRect.left*m_fActualScaleFactor);
		hRect.right = Math.round(hRect.right*m_fActualScaleFactor);
		hRect.top = Math.round(hRect.top*m_fActualScaleFactor);
		hRect.bottom = Math.round(hRect.bottom*m_fActualScaleFactor);
	}
	
	public void showWarningToast(String sMsg, int iLength, int iBGColor, Context hContext) {
		// Delay 0 posts straight to the handler; the runner keeps only the latest message, so two
		// calls before it runs show just the second.
		m_hToastRunner.set(sMsg, iLength, iBGColor, 0, hContext);
	}
	
	public void showWarningToast(String sMsg, Context hContext) {
		showWarningToast(sMsg, Toast.LENGTH_SHORT, Constants.COLOR_TOAST_DEFAULT, hContext);
	}
	
	public int getXWithinRect(Rect recArea, int iObjWidth) {
		// Picks a left edge so the object stays inside: left 10, width 100, object 20 gives 10 to
		// 89, keeping the right edge at most 109; the area must be wider than the object.
		return getRamdomInt(recArea.left, recArea.width()-iObjWidth);
	}
	
	public int getYWithinRect(Rect recArea, int iObjHeight) {
		return getRamdomInt(recArea.top, recArea.height()-iObjHeight);
	}
	
	// TODO: getFontYOffset should be enough (remove drawText with hPadding)
	public void drawText(String sText, int iCenterX, int iCenterY, int iVPadding, Paint hPaint, Canvas hCanvas) {
		float fAscent = Math.abs(hPaint.ascent()),
			 fDescent = hPaint.descent(),
			 fFontSize = fAscent + fDescent;
		
		// The baseline is centre + ascent - (ascent+descent)/2, which puts the middle of the glyph
		// box on iCenterY; with ascent 20 and descent 6 it sits 7 below the centre.
		hCanvas.drawText(sText, iCenterX, iCenterY+fAscent-(fFontSize/2)+iVPadding, hPaint);
	}
	
	public int getFontYOffset(Paint hPaint) {
		float fAscent = Math.abs(hPaint.ascent()),
			 fDescent = hPaint.descent(),
			 fFontSize = fAscent + fDescent;
		
		// The same offset drawText uses, rounded; add it to a centre y to get the baseline.
		return Math.round(fAscent-(fFontSize/2));
	}
	
	public void drawText(char[] arrText, int iStartIndex, int iCount, int iCenterX, int iCenterY, int iVPadding, Paint hPaint, Canvas hCanvas) {
		float fAscent = Math.abs(hPaint.ascent()),
			 fDescent = hPaint.descent(),
			 fFontSize = fAscent + fDescent;
		
		hCanvas.drawText(arrText, iStartIndex, iCount, iCenterX, iCenterY+fAscent-(fFontSize/2)+iVPadding, hPaint);
	}

	/**
	 * One Toast and its inflated view are built once and reused; set() stores the next message and
	 * posts this runnable, and run() applies it on the handler's thread.
	 */
	private class ToastRunner implements Runnable {
		private Timer m_hDelayTimer = new Timer("toast display delay");
		private String m_sMsg = null;
		private int m_iLength = 0,
				  m_iBGColor = 0;
		private Context m_hContext = null;
		
		LinearLayout m_frmLayout = null;
		TextView m_lblMsg = null;
		Toast m_hToast = null;
	
		public ToastRunner(Context hContext) { init(hContext); }
		
		public void set(String sMsg, int iLength, int iBGColor, int iDelay, Context hContext) {
			m_sMsg = sMsg;
			m_iLength = iLength;
			m_iBGColor = iBGColor;
			m_hContext = hContext;
			
			// A nonzero delay waits on the timer thread and then posts to the handler, because the
			// toast's views must be changed on the handler's thread, not the timer's.
			if (iDelay == 0) m_hHandler.post(this);
			else m_hDelayTimer.schedule(new TimerTask() { @Override public void run() { m_hHandler.post(ToastRunner.this); } }, iDelay);
		}
		
		public void init(Context hContext) {
			View hView = LayoutInflater.from(hContext).inflate(R.layout.toast_default, null, false);
			
			m_lblMsg = (TextView) hView.findViewById(R.id.m_lblToast);
			m_frmLayout = (LinearLayout) hView.findViewById(R.id.m_frmLayout);
			
			m_lblMsg.setTypeface(getMiaFont());
			
			m_hToast = new Toast(hContext);
			// Centred on screen and shifted 150 pixels up.
			m_hToast.setGravity(Gravity.CENTER, 0, -150);
			m_hToast.setView(hView);
		}
		
		@Override
		public void run() {
			if (m_hContext != null) { 
				// the context is cleared first so each set() call shows the toast only once, and
				// a set() made while this one is shown keeps its own
				m_hContext = null;
				
				m_hToast.setDuration(m_iLength);
				m_lblMsg.setText(m_sMsg);
				m_frmLayout.setBackgroundColor(m_iBGColor);
				m_hToast.show();
			}
		}
	}
}
