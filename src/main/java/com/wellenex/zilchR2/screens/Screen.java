package com.wellenex.zilchR2.screens;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.wellenex.zilchR2.R;
import com.wellenex.zilchR2.helper.Constants;
import com.wellenex.zilchR2.helper.Global;
import com.wellenex.zilchR2.images.ImageProvider;
import com.wellenex.zilchR2.interfaces.ScreenChangeObserver;

import java.nio.ShortBuffer;

/**
 * Abstract screen definition class. All screens of the game must be derived from this class as it provides all
 * common screen infrastructure like screen change functionaliy, general update functionality and pixelation.
 */
public abstract class Screen
{
	/*
	 * ------------------------ Defines -----------------------------
	 */

	public static final int SCREEN_STATE_INIT       = 0; // Screen is currently created
	/**
	 * Usual order: INIT, FADE_IN (from activate), ACTIVE, FADE_OUT, DEINIT. Only ACTIVE enables
	 * input.
	 */
	public static final int SCREEN_STATE_FADE_IN    = 1; // Screen is switching in
	public static final int SCREEN_STATE_ACTIVE     = 2; // Screen is active and responds to touch and key events
	public static final int SCREEN_STATE_FADE_OUT   = 3; // Screen is switching out and the next screen is defined in member m_iNextScreen
	public static final int SCREEN_STATE_DEINIT     = 4; // Screen is deinitialized, the next screen is shown



	/*
	 * ------------------------- Static Member -----------------------------
	 */

	/**
	 * Buffer bitmap for all screens. Necessary to use the pixelate effect.
	 */
	protected static Bitmap m_bmpBuffer = null;

	/**
	 * Shortbuffer representing the pixels of the buffer bitmap.
	 */
	private static ShortBuffer m_bufPixels = null;

	/**
	 * Canvas of the bitmap buffer.
	 */
	protected static Canvas m_cvBuffer = null;

	/**
	 * Background for rotated devices
	 */
	protected static Bitmap m_bmpLandscapeBackground = null;
	/**
	 * Warning shown instead of the screen in landscape; set up in initScreenStatics.
	 */
	private static Paint m_hWarningFont = null;
	private static float m_fWarningTextWidth = 0;
	private static float m_fWarningTextHeight = 0;
	private static String m_sWarningText = null;


	/*
	 * ------------------------- Members -----------------------------
	 */

	/**
	 * Observer that receives all screen change notifications.
	 */
	private ScreenChangeObserver m_hScreenCangeObserver = null;

	/**
	 * Next screen to be activated when current screen is done
	 */
	protected int m_iNextScreen       = Constants.SCREEN_TYPE_INVALID;

	/**
	 * Current screen state.
	 */
	protected int m_iCurrentState = Screen.SCREEN_STATE_INIT;

	/**
	 * Context
	 */
	protected Context m_hContext = null;

	/**
	 * Specifies if the screen accepts touch events.
	 */
	protected boolean m_bAcceptInput = false;

	/**
	 * Pause state.
	 */
	protected boolean m_bPaused = false;

	/**
	 * Background image of a screen, displayed over the whole screen.
	 */
	protected Bitmap m_bmpBackground = null;

	/*
	 * ---------------------- Zoom member -----------------------------
	 */
	private float m_fNumHSquares = 0;
	/**
	 * Both counts at 0 mean no fade is running; the next pixelate call starts a new one.
	 */
	private float m_fNumVSquares = 0;

	private long m_iLastChange = 0;

	/**
	 * Milliseconds between fade steps. A step only happens on a painted frame after this has
	 * passed, so the fade speed also depends on the frame rate.
	 */
	private static final int m_iChangeInterval = 30;
	/**
	 * Each step multiplies (fade in) or divides (fade out) the square count. 7 to 30 takes 8
	 * steps, since 7 × 1.2^8 ≈ 30.1. 30 down to 7 also takes 8, since 30 / 1.2^8 ≈ 6.98.
	 */
	private static final float m_fHChangeFactor = 1.2f;
	private static final float m_fVChangeFactor = 1.2f;

	private Paint m_hSquarePaint = Global.i().getNewPaint(false);
	private Rect m_recCurrentSquare = new Rect();



	/*
	 *------------------------- Public static --------------------------
	 */

	public static void initScreenStatics(Context hContext)
	{
		// Must run before any screen is constructed or painted, since every screen draws into the
		// shared buffer created here.
		m_bmpLandscapeBackground = ImageProvider.i().getBitmap(Constants.RESSOURCE_LAND_BG, false, hContext);

		m_hWarningFont = Global.i().getNewPaint(true);
		m_hWarningFont.setTextSize(Global.i().translateValue(16));
		m_hWarningFont.setTypeface(Global.i().getMiaFont());
		m_hWarningFont.setColor(Color.BLACK);

		m_sWarningText = hContext.getString(R.string.CaptionWrongOrientation);
		m_fWarningTextWidth = m_hWarningFont.measureText(m_sWarningText);
		m_fWarningTextHeight = m_hWarningFont.getFontMetrics().bottom + m_hWarningFont.getFontMetrics().top;

		// RGB_565 is required: pixelate reads the pixels as 16-bit values and decodes them as 565.
		m_bmpBuffer = Bitmap.createBitmap(Global.i().getWidth(), Global.i().getHeight(), Bitmap.Config.RGB_565);
		m_cvBuffer = new Canvas(m_bmpBuffer);

		// One short per pixel matches the 2-byte RGB_565 pixel size.
		m_bufPixels = ShortBuffer.allocate(m_bmpBuffer.getWidth() * m_bmpBuffer.getHeight());
	}

	public static void deinitScreenStatics()
	{
		m_bmpBuffer = null;
		m_bufPixels = null;
		m_cvBuffer = null;
		m_bmpLandscapeBackground = null;
		m_hWarningFont = null;
	}


	/*
	 *------------------------- Public --------------------------
	 */

	protected Screen(ScreenChangeObserver sco, Context context)
	{
		m_bPaused = false;
		m_hContext = context;
		m_hScreenCangeObserver = sco;
	} /* Screen */


	public void init()
	{
	} /* init */

	public void activate()
	{
		m_bPaused = false;
		// Passing the buffer canvas itself makes invalidate snapshot the freshly drawn screen into
		// m_bufPixels; the fade takes its colours from that snapshot.
		invalidate(m_cvBuffer);
		setState(SCREEN_STATE_FADE_IN);
	} /* activate */

	public void deinit()
	{
	} /* deinit */


	/*
	 * ------------------------ public ---------------------------------------
	 */

	/**
	 * Queries the pause state. When a screen is paused it will not process any inputs.
	 * 
	 * @return <b>true</b> if the screen is paused, else <b>false</b>.
	 */
	public boolean isPaused()
	{
		return m_bPaused;

	} /* isPaused */

	/**
	 * Queries the screen type.
	 * 
	 * @return Screen type of this screen.
	 */
	public abstract int getScreenType();


	/*
	 * ------------------------ protected/private ---------------------------------------
	 */

	/**
	 * Called on a state change of the screen
	 * 
	 * @param newState New screen paint state to activate.
	 */
	protected void onStateChanged(int newState)
	{
		 // Only ACTIVE accepts input; every other state turns it off.
		 switch (newState)
		{
			case SCREEN_STATE_INIT:
				m_bAcceptInput = false;
				break;

			case SCREEN_STATE_FADE_IN:
				m_bAcceptInput = false;
				break;

			case SCREEN_STATE_ACTIVE:
				m_bAcceptInput = true;
				break;

			case SCREEN_STATE_FADE_OUT:
				m_bAcceptInput = false;
				break;

			case SCREEN_STATE_DEINIT:
				m_bAcceptInput = false;
				break;

		} /* switch */

	} /* onStateChanged */

	/**
	 * Sets a new screen state.
	 * 
	 * @param newState New screen state.
	 */
	protected void setState(int newState)
	{
		m_iCurrentState = newState;

		onStateChanged(m_iCurrentState);
	} /* setState */

	/**
	 * Starts the switching of screen.
	 * 
	 * @param newScreen New screen to switch to.
	 */
	public void switchScreen(int newScreen)
	{
		// The target screen is initialized before the fade-out starts, so it is ready when
		// OnScreenChange activates it.
		m_hScreenCangeObserver.OnScreenPreload(newScreen);
		m_iNextScreen = newScreen;
		setState(SCREEN_STATE_FADE_OUT);
	} /* switchScreen */

	/*
	 * ------------------------ public ---------------------------------------
	 */

	public void update()
	{
	} /* update */

	public void invalidate(Canvas hCanvas)
	{
		//When we want to draw the buffer itself we simply get the pixels
		if(hCanvas == m_cvBuffer)
		{
			//Clear Buffer and put pixels into it
			m_bufPixels.clear();
			// Only done when the buffer canvas itself is passed in, as activate does; ordinary
			// frames do not refresh the snapshot. The clear above resets the position so the copy
			// starts at the first pixel.
			m_bmpBuffer.copyPixelsToBuffer(m_bufPixels);
		}
		else
		{
			// In landscape only the warning is drawn and pixelate is not called, so a fade makes
			// no progress until the device is back in portrait.
			if (m_hContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				hCanvas.drawBitmap(m_bmpLandscapeBackground, 0, 0, null);

				Rect recBounds = hCanvas.getClipBounds();
				hCanvas.drawText(m_sWarningText, recBounds.centerX() - (m_fWarningTextWidth / 2), recBounds.centerY() - (m_fWarningTextHeight / 2), m_hWarningFont);
			}
			else
			{
				//depending on our current screen state paint or pixelate
				switch (m_iCurrentState)
				{
					case SCREEN_STATE_ACTIVE:
					case SCREEN_STATE_INIT:
					case SCREEN_STATE_DEINIT:
						hCanvas.drawBitmap(m_bmpBuffer, 0, 0, null);
						break;

					case SCREEN_STATE_FADE_IN:
						pixelate(hCanvas);
						break;

					case SCREEN_STATE_FADE_OUT:
						pixelate(hCanvas);
						break;

					default:
						// Any state outside 0..4 is treated as a programming error.
						throw new RuntimeException("Invalid screen state");
				} /* switch */
			}
		}
	} /* invalidate */

	private void pixelate(Canvas hCanvas)
	{

        //get current resolution
        final int iResX = Global.i().getWidth();
        final int iResY = Global.i().getHeight();

        long curTime = System.currentTimeMillis();

        switch (m_iCurrentState)
        {
            case SCREEN_STATE_FADE_IN:
                // A zero count means this is the first fade frame: start coarse at 7 squares per
                // side.
                if (!(m_fNumHSquares != 0 && m_fNumVSquares != 0) )
                {
                    m_fNumHSquares = 7;
                    m_fNumVSquares = 7;
                    m_iLastChange = curTime;
                }
                else if (curTime - m_iLastChange > m_iChangeInterval)
                {
                        m_iLastChange = curTime;

                        m_fNumHSquares *= m_fHChangeFactor;
                        m_fNumVSquares *= m_fVChangeFactor;

                        if ((m_fNumHSquares >= 30) || (m_fNumVSquares >= 30))
                        {
                                // Reset so a later fade on this screen starts over.
                                m_fNumHSquares = 0;
                                m_fNumVSquares = 0;

                                hCanvas.drawBitmap(m_bmpBuffer, 0, 0, null);

                                // Input is enabled here. The old screen is only flagged for
                                // unloading; its deinit runs on the manager's next update.
                                setState(SCREEN_STATE_ACTIVE);

                                //all done, unload the old screen
                                m_hScreenCangeObserver.OnScreenUnload();

                                return;
                        }


                } /* if */
                break;

            case SCREEN_STATE_FADE_OUT:
                if (!(m_fNumHSquares != 0 && m_fNumVSquares != 0) )
                {
                    m_fNumHSquares = 30;
                    m_fNumVSquares = 30;
                    m_iLastChange = curTime;
                }
                else if (curTime - m_iLastChange > m_iChangeInterval)
                {

					m_iLastChange = curTime;

                    m_fNumHSquares /= m_fHChangeFactor;
                    m_fNumVSquares /= m_fVChangeFactor;

                    // finished pixelating out, init the new screen
                    if ((m_fNumHSquares <= 7) || (m_fNumVSquares <= 7) )
                    {
                        // Reset so a later fade on this screen starts over.
                        m_fNumHSquares = 0;
                        m_fNumVSquares = 0;

                        setState(SCREEN_STATE_DEINIT);
                        // Comes after setState: OnScreenChange activates the next screen, which
                        // starts its own fade-in.
                        m_hScreenCangeObserver.OnScreenChange(m_iNextScreen);

                        return;
                    }
                } /* if */
                break;

            default:
                throw new RuntimeException("Invalid screen state");
         } /* switch */

        // Square size in pixels, e.g. 320 px wide / 7 squares = 45.7, rounded to 46.
        int iPxPerSymX = Math.round(iResX / m_fNumHSquares);
        int iPxPerSymY = Math.round(iResY / m_fNumVSquares);

        //move the square to the relevant pixels on the canvas
        int iMaxX = Math.round(m_fNumHSquares);
        int iMaxY = Math.round(m_fNumVSquares);
        int iWidth = m_bmpBuffer.getWidth();
        int iBufferIndex = 0;
        int iColorValue = 0;


        // Both loops include iMaxX/iMaxY, adding one extra column and row, so a rounded-down
        // square size cannot leave an undrawn strip at the right or bottom edge.
        for (int curX = 0; curX <= iMaxX; curX++)
        {
        	m_recCurrentSquare.left = curX * iPxPerSymX;
        	m_recCurrentSquare.right = m_recCurrentSquare.left + iPxPerSymX;
            for (int curY = 0; curY <= iMaxY; curY++)
            {
            		m_recCurrentSquare.top = curY * iPxPerSymY;
            		m_recCurrentSquare.bottom = m_recCurrentSquare.top + iPxPerSymY;

            		//Paint the square in the color in the center of the square
            		//get the appropriate color in the prepared pixelbuffer
            		iBufferIndex = m_recCurrentSquare.centerY() * iWidth + m_recCurrentSquare.centerX();

            		//clamp to the last pixel of the buffer
            		if(iBufferIndex >= m_bufPixels.limit())
            		{
            			// Squares in the extra row can have centres below the buffer, so the index
            			// is clamped to the last pixel.
            			iBufferIndex = m_bufPixels.limit() - 1;
            		}
            		// get returns a signed short; sign extension only sets bits above 15, which
            		// the masks below remove. The masks take red (bits 11-15), green (5-10) and
            		// blue (0-4) and move each to the top of an 8-bit channel, e.g. 0xFFFF gives
            		// 248, 252, 248.
            		iColorValue = m_bufPixels.get(iBufferIndex);

            		//convert from RGB565  to RGB888
            		m_hSquarePaint.setColor(Color.rgb((iColorValue & 0xF800) >> 8, (iColorValue & 0x07E0) >> 3, (iColorValue & 0x1F) << 3));

                    //draw the square
            		hCanvas.drawRect(m_recCurrentSquare, m_hSquarePaint);
            } /* for */
        } /* for */
    } /* pixelate */


	/*
	 *------------------------- Abstract --------------------------
	 */

	public abstract void OnTouch(int iX, int iY);
	public abstract void OnKey(int iKeyCode);
} /* class Screen */
