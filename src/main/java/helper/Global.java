package helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellenex.zilchR2.R;
import com.scoreninja.adapter.ScoreNinjaAdapter;

import interfaces.ExitObserver;

import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton holding fonts, toast display, score adapters, random numbers and text
 * layout helpers. i() returns null until init() runs and again after deinit().
 */
public final class Global
{
    public final static int DEFAULT_WIDTH = 320;
    public final static int DEFAULT_HEIGHT = 480;

    public static boolean INITIALIZED = false;

    // used to show toast messages
    private class ToastRunner implements Runnable
    {
        private Timer m_hDelayTimer = new Timer("toast display delay");
        private String m_sMsg = null;
        private int m_iLength = 0;
        private int m_iBGColor = 0;
        private Context m_hContext = null;

        LinearLayout m_frmLayout = null;
        TextView m_lblMsg = null;
        Toast m_hToast = null;

        /**
         * Runs on the thread that created Global, because m_hHandler is bound to that thread's
         * looper. m_hContext also acts as a pending flag: it is cleared on showing, so later
         * posts of the same runner show nothing. If set() is called again before a delayed run
         * fires, only the latest message shows, and only once.
         */
        @Override
        public void run()
        {
            if (m_hContext != null)
            {
                // Cleared first, so a set() made while this one is shown keeps its own.
                m_hContext = null;
                m_hToast.setDuration(m_iLength);
                m_lblMsg.setText(m_sMsg);
                m_frmLayout.setBackgroundColor(m_iBGColor);
                m_hToast.show();
            }
        }

        public ToastRunner(Context hContext)
        {
            init(hContext);
        }

        /**
         * iDelay is in milliseconds, and 0 posts at once. Message, length and color go into shared
         * fields rather than being captured per call.
         */
        public void set(String sMsg, int iLength, int iBGColor, int iDelay, Context hContext)
        {
            m_sMsg = sMsg;
            m_iLength = iLength;
            m_iBGColor = iBGColor;
            m_hContext = hContext;

            if (iDelay == 0)
            {
                m_hHandler.post(this);
            }
            else
            {
                // The timer thread must not touch views, so it only posts back to the handler.
                m_hDelayTimer.schedule(new TimerTask()
                {
                    public void run()
                    {
                        m_hHandler.post(ToastRunner.this);
                    }
                }, iDelay);
            }
        }

        /**
         * Reads getMiaFont(), so the fonts must be loaded before a ToastRunner is built.
         */
        public void init(Context hContext)
        {
            View hView = LayoutInflater.from(hContext).inflate(R.layout.toast_default, null, false);
            m_lblMsg = (TextView)hView.findViewById(R.id.m_lblToast);
            m_frmLayout = (LinearLayout)hView.findViewById(R.id.m_frmLayout);

            m_lblMsg.setTypeface(getMiaFont());

            m_hToast = new Toast(hContext);
            // A negative y offset lifts the toast 150 px above the center.
            m_hToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, -150);
            m_hToast.setView(hView);
        }
    }

    private static Global m_hInstance  = null;

    private Context m_hContext = null;

    // used to hand out random integer values
    private Random m_hRandom = new Random(SystemClock.uptimeMillis());

    // the one and only who will be able to stop the journey!
    private ExitObserver m_hObserver = null;

    // our very own font
    private Typeface m_hMiaTypeface = null;
    private Typeface m_hFooTypeface = null;

    // a boolean value to state that we won't use our own fonts due to language mode
    private boolean m_bUseDefaultFont = false;

    private float m_fActualScaleFactor;

    // used to update UI elements from a non UI thread
    private Handler m_hHandler = new Handler();
    private ToastRunner m_hToastRunner = null;

    // Warning Strings
    private String m_sWarningBank = null;
    private String m_sWarningPickPoints = null;

    // used to show our score ranking
    private ScoreNinjaAdapter m_arrScoreAdapter[] = null;

    // save app name from string.xml
    private String m_sAppName = null;

    // canvas size
    private int m_iWidth;
    private int m_iHeight;

    // singleton
    private Global(Context hContext)
    {
        // Field initializers, including m_hExceptionHandler, run before this body, so the handler
        // installed below is already set. That handler is process-wide, and each init() replaces
        // it.
        m_hContext = hContext;

        // set a default uncaught exception handler
        Thread.setDefaultUncaughtExceptionHandler(m_hExceptionHandler);

        // load warning strings
        m_sWarningBank = hContext.getString(R.string.WarningBank);
        m_sWarningPickPoints = hContext.getString(R.string.WarningPickPoints);

        //load fonts and init toastgenerator
        initFonts(hContext);
        // Must follow initFonts, because the runner sets its label font from m_hMiaTypeface.
        m_hToastRunner = new ToastRunner(hContext);

        // The index is the difficulty 0..2, matching the range checked in getScoreAdapter(int).
        m_arrScoreAdapter = new ScoreNinjaAdapter[Constants.DIFFICULTY_MAX];
        m_arrScoreAdapter[Constants.DIFFICULTY_EASY] = new ScoreNinjaAdapter(hContext, "YOUR_SCORENINJA_APP_ID_EASY", "YOUR_SCORENINJA_SECRET_EASY");
        m_arrScoreAdapter[Constants.DIFFICULTY_MEDIUM] = new ScoreNinjaAdapter(hContext, "YOUR_SCORENINJA_APP_ID_MEDIUM", "YOUR_SCORENINJA_SECRET_MEDIUM");
        m_arrScoreAdapter[Constants.DIFFICULTY_HARD] = new ScoreNinjaAdapter(hContext, "YOUR_SCORENINJA_APP_ID_HARD", "YOUR_SCORENINJA_SECRET_HARD");

        m_sAppName = hContext.getString(R.string.app_name);

        // check current locale
        Locale hLocale = Locale.getDefault();
        String sLanguage  = hLocale.getLanguage();

        // switch off our fonts if Chinese or Japanese language is set
        if (sLanguage.equals("zh") || sLanguage.equals("ja"))
        {
            m_bUseDefaultFont = true;
        }
    }

    public static Global i()
    {
        return m_hInstance;
    }

    public static void init(Context hContext)
    {
        // Each call builds a new instance and reloads fonts, strings and adapters. The previous
        // instance is dropped.
        m_hInstance = new Global(hContext);
    }

    /**
     * Also clears the static reference. A caller still holding this instance gets a
     * NullPointerException from showWarningToast or getScoreAdapter.
     */
    public void deinit()
    {
        deinitFonts();
        // Ends the runner's timer thread, which would otherwise outlive this instance.
        m_hToastRunner.m_hDelayTimer.cancel();
        m_hToastRunner = null;
        m_arrScoreAdapter = null;
        m_hInstance  = null;
    }

    public ScoreNinjaAdapter getScoreAdapter(int iDifficulty)
    {
        if (iDifficulty <= Constants.DIFFICULTY_INVALID || iDifficulty >= Constants.DIFFICULTY_MAX)
        {
            throw new RuntimeException("Invalid difficulty value");
        }

        return m_arrScoreAdapter[iDifficulty];
    }

    public ScoreNinjaAdapter getScoreAdapter()
    {
        // There is no range check here, so a difficulty outside 0..2 from Settings throws
        // ArrayIndexOutOfBoundsException.
        return m_arrScoreAdapter[Settings.i().getDifficulty()];
    }

    /**
     * setFlags replaces all flags, so a non-text paint has anti-aliasing and every other flag off.
     */
    public Paint getNewPaint(boolean bTextPaint)
    {
        Paint hResult = new Paint();

        if (bTextPaint)
        {
            hResult.setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        else
        {
            hResult.setFlags(0);
        }

        return hResult;
    }

    public static String intToIp(int i)
    {
        return (i & 0xFF) + "." + ((i >> 8 ) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }

    public boolean isDefaultFont()
    {
        return m_bUseDefaultFont;
    }

    public String getAppName()
    {
        return m_sAppName;
    }

    public String getWarningBank()
    {
        return m_sWarningBank;
    }

    public String getWarningPickPoints()
    {
        return m_sWarningPickPoints;
    }

    /**
     * Returns the text size that makes sMsg fit recBounds. For example, text 200 wide at size 20
     * in a 100 x 30 box gives factors 0.5 and 1.5; the smaller wins, so the result is 10. For
     * empty text the width factor is infinite and the height factor decides.
     */
    public float getMatchingFontSize(Paint hPaint, String sMsg, Rect recBounds, float fMaxScale)
    {
        // get the dimensions of the actual text
        float fTextWidth = hPaint.measureText(sMsg);
        float fTextHeight = hPaint.getTextSize();

        // get factors to scale our font to match the bound dimensions
        float fXScaleFactor = (float)recBounds.width() / fTextWidth;
        float fYScaleFactor = (float)recBounds.height() / fTextHeight;

        // the smarter scale factor is the smaller one
        float fActualScaleFactor = Math.min(fXScaleFactor, fYScaleFactor);

        // if a max scale factor is specified, and the actual scale factor exceeds the maximum, take the desired max scale factor
        if (fMaxScale != 0 && fActualScaleFactor > fMaxScale)
        {
            // A fMaxScale of 0 disables this cap. Otherwise the factor never exceeds it, so short
            // text is not enlarged past that limit.
            fActualScaleFactor = fMaxScale;
        }

        // return the font size (get the text size of the paint and apply the factor)
        return hPaint.getTextSize() * fActualScaleFactor;
    }

    // initialize fonts to be used
    private void initFonts(Context hContext)
    {
        AssetManager hAssets = hContext.getAssets();

        m_hFooTypeface = Typeface.createFromAsset(hAssets, "fonts/foo.ttf");
        m_hMiaTypeface = Typeface.createFromAsset(hAssets, "fonts/MiasScribblings.ttf");
    }

    // nullify the fonts
    private void deinitFonts()
    {
        m_hMiaTypeface = null;
        m_hFooTypeface = null;
    }

    public Typeface getMiaFont()
    {
        return getMiaFont(false);
    }

    /**
     * Chinese and Japanese locales fall back to Typeface.DEFAULT unless the caller forces the
     * bundled font. After deinit() the bundled font is null.
     */
    public Typeface getMiaFont(boolean bIgnoreDefaultFont)
    {
        // return a local instance of the font, fallback is the default typeface
        return bIgnoreDefaultFont || !m_bUseDefaultFont ? m_hMiaTypeface : Typeface.DEFAULT;
    }

    public Typeface getFooFont()
    {
        return getFooFont(false);
    }

    public Typeface getFooFont(boolean bIgnoreDefaultFont)
    {
        // return a local instance of the font, fallback is the default bold typeface
        return bIgnoreDefaultFont || !m_bUseDefaultFont ? m_hFooTypeface : Typeface.DEFAULT_BOLD;
    }

    // register the one and only for eternity ;-)
    public void register(ExitObserver hExitObserver)
    {
        // Replaces any earlier observer; only one is kept, and exit() throws while none is set.
        m_hObserver = hExitObserver;
    }

    // exit the app
    public void exit()
    {
        if (m_hObserver == null)
        {
            throw new RuntimeException("No exit observer registered");
        }

        m_hObserver.OnExit();
    }

    /**
     * Returns a value in iStart..iStart+iCount-1. iCount must be positive, or Random.nextInt
     * throws IllegalArgumentException.
     */
    public int getRamdomInt(int iStart, int iCount)
    {
        return m_hRandom.nextInt(iCount) + iStart;
    }

    /**
     * An iPrevious of -1 means there is no previous value. Otherwise it draws until the result
     * differs, which needs at least two values in range when iPrevious lies within it, or the loop
     * never ends.
     */
    public int getRamdomInt(int iStart, int iCount, int iPrevious)
    {
        int iChoice = -1;

        if (iPrevious == -1)
        {
            iChoice = getRamdomInt(iStart, iCount);
        }
        else
        {
            do
            {
                iChoice = getRamdomInt(iStart, iCount);
            }
            while (iChoice == iPrevious);
        }

        return iChoice;
    }

    public void setSize(int iWidth, int iHeight)
    {
        m_iWidth = iWidth;
        m_iHeight = iHeight;

        // The scale factor is 1.0 after any setSize call; before the first call it is 0.
        m_fActualScaleFactor = 1.0f;
    }
    
    public int getWidth()
    {
    	return m_iWidth;
    }
    
    public int getHeight()
    {
    	return m_iHeight;
    }

    public float getActualScaleFactor()
    {
        return m_fActualScaleFactor;
    }

    public int translateValue(int iOriginalValue)
    {
        return iOriginalValue;
    }
    
    public float translateValue(float fOriginalValue)
    {
        return fOriginalValue;
    }
    
    public void translatePoint(Point hPoint)
    {
    }
    
    public void translateRect(Rect hRect)
    {
    }

    public void showWarningToast(String sMsg, int iLength, int iBGColor, Context hContext)
    {
        // call method in ToastRunner to show the message
        m_hToastRunner.set(sMsg, iLength, iBGColor, 0, hContext);
    }

    public void showWarningToast(String sMsg, Context hContext)
    {
        showWarningToast(sMsg, Toast.LENGTH_SHORT, Constants.COLOR_TOAST_DEFAULT, hContext);
    }

    // get a random x int within the given rectangle area
    public int getXWithinRect(Rect recArea, int iObjWidth)
    {
        // Picks a left edge that keeps the object inside: left 10, width 100 and object 20 give
        // 10..89. The object must be narrower than the area.
        return getRamdomInt(recArea.left, recArea.width() - iObjWidth);
    }

    // get a random y int within the given rectangle area
    public int getYWithinRect(Rect recArea, int iObjHeight)
    {
        return getRamdomInt(recArea.top, recArea.height() - iObjHeight);
    }

    /**
     * Treats iCenterY as the vertical middle of the glyph box. The baseline goes (ascent -
     * descent) / 2 below it, so ascent 15 and descent 5 put it 5 px lower. The x position is used
     * as given, so horizontal centering depends on the paint's alignment.
     */
    public void drawText(String sText, int iCenterX, int iCenterY, int iVPadding, Paint hPaint, Canvas hCanvas)
    {
        float fAscent = Math.abs(hPaint.ascent());
        float fDescent = hPaint.descent();
        float fFontSize = fAscent + fDescent;

        // draw string centered
        hCanvas.drawText(sText, iCenterX, iCenterY + (fAscent - fFontSize / 2.0f) + iVPadding, hPaint);
    }

    /**
     * Same baseline offset as drawText, rounded to whole pixels.
     */
    public int getFontYOffset(Paint hPaint)
    {
        float fAscent = Math.abs(hPaint.ascent());
        float fDescent = hPaint.descent();
        float fFontSize = fAscent + fDescent;
        return (Math.round(fAscent - fFontSize / 2.0f));
    }

    public void drawText(char[] arrText, int iStartIndex, int iCount, int iCenterX, int iCenterY, int iVPadding, Paint hPaint, Canvas hCanvas)
    {
        float fAscent = Math.abs(hPaint.ascent());
        float fDescent = hPaint.descent();
        float fFontSize = fAscent + fDescent;

        // draw string centered
        hCanvas.drawText(arrText, iStartIndex, iCount, iCenterX, iCenterY + (fAscent - fFontSize / 2.0f) + iVPadding, hPaint);
    }

    /**
     * Marks any saved game as STATE_NONE so the next start does not resume into the state that
     * crashed, and records PREFERENCE_CRASH. Both writes use commit(), which is synchronous,
     * because the process exits right after.
     */
    private Thread.UncaughtExceptionHandler m_hExceptionHandler = new Thread.UncaughtExceptionHandler()
    {
        @Override
        public void uncaughtException(Thread thread, Throwable ex)
        {
            l.e("Received uncaught exception from " + thread.getName());
            ex.printStackTrace();

            // SaveGame may not be initialized yet or may already be deinitialized.
            if (SaveGame.i() != null)
            {
                SaveGame.i().setState(SaveGame.STATE_NONE);
                SaveGame.i().save();
            }

            PreferenceManager.getDefaultSharedPreferences(m_hContext).edit().putBoolean("PREFERENCE_CRASH", true).commit();
            Runtime.getRuntime().exit(-1);
        }
    };
}
