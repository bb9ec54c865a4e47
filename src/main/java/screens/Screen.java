package screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import helper.Constants;
import helper.Global;

import interfaces.ScreenChangeObserver;

import java.nio.ShortBuffer;

/**
 * 
 * Base class for screens
 */
public abstract class Screen 
{
	
	//-PUBLIC MEMBERS
	public static final int SCREEN_STATE_INIT = 0x0;
	public static final int SCREEN_STATE_FADE_IN = 0x1;
	public static final int SCREEN_STATE_ACTIVE = 0x2;
	public static final int SCREEN_STATE_FADE_OUT = 0x3;
	public static final int SCREEN_STATE_DEINIT = 0x4;
	
	//--PRIVATE MEMBERS
	/* Static screen buffer */
	protected static Bitmap m_bmpBuffer = null;
	/**
	 * One short per pixel, matching the RGB_565 buffer; filled by invalidate and read by pixelate,
	 * so initScreenStatics must run before any screen draws.
	 */
	private static ShortBuffer m_bufPixels = null;
	protected static Canvas m_cvBuffer = null;
	
	private ScreenChangeObserver m_hScreenCangeObserver = null;
	protected int m_iNextScreen = Constants.SCREEN_TYPE_INVALID;
	protected int m_iCurrentState = SCREEN_STATE_INIT;
	
	//--PROTECTED MEMBERS
	protected Context m_hContext = null;
	protected boolean m_bAcceptInput = false;
	protected boolean m_bPaused = false;
		
	/* Background */
	protected Bitmap m_bmpBackground = null;

	//--PUBLIC STATIC METHODS
	/**
	 * Static intialization
	 * @param hContext
	 */
	public static void initScreenStatics(Context hContext)
	{
		/* Create offscreen buffer */
		m_bmpBuffer = Bitmap.createBitmap(Global.i().getWidth(), Global.i().getHeight(), Bitmap.Config.RGB_565);
		m_cvBuffer = new Canvas(m_bmpBuffer);
		
		/* Create buffer */
		m_bufPixels = ShortBuffer.allocate(m_bmpBuffer.getWidth()*m_bmpBuffer.getHeight());
	}
	
	/**
	 * Destroy static bitmaps and canvases
	 */
	public static void deinitScreenStatics()
	{
		// After this, invalidate and pixelate fail until initScreenStatics runs again.
		m_bmpBuffer = null;
		m_bufPixels = null;
		m_cvBuffer = null;
	}
	
	//--PRIVATE MEMBERS
	/* Pixelate parameters */
	private static final int m_iChangeInterval = 30;
	private static final float m_fHChangeFactor = 1.2f;
	private static final float m_fVChangeFactor = 1.2f;
	
	/* Pixelation state */
	private float m_fNumHSquares = 0.f;
	/**
	 * Zero means no fade is running; each fade starts from zero and resets to zero when it ends.
	 */
	private float m_fNumVSquares = 0.f;
	private long m_iLastChange = 0;
	/**
	 * Created per screen instance, so Global must be ready before any screen is constructed.
	 */
	private Paint m_hSquarePaint = Global.i().getNewPaint(false);
	private Rect m_recCurrentSquare = new Rect();
	
	//--PROTECTED METHODS	
	/**
	 * Sets a new state and calls onStateChanged()
	 * @param iNewState
	 */
	protected void setState(int iNewState)
	{
		m_iCurrentState = iNewState;
		onStateChanged(m_iCurrentState);
	}

	///////////////////////////////////////////////////////////////
	/// PURE VIRTUAL //////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
	public abstract void OnKey(int iKeyCode);
	public abstract void OnTouch(int iX, int iY);
	public abstract int getScreenType();
	
	///////////////////////////////////////////////////////////////
	/// CALLBACKS /////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
	/**
	 * Invoked when the current state has been changed
	 * @param iNewState
	 */
	protected void onStateChanged(int iNewState)
	{
		switch(iNewState)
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
		}
	}

	///////////////////////////////////////////////////////////////
	/// NON-VIRTUAL ///////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 * @param hObserver
	 */
	protected Screen(ScreenChangeObserver hObserver, Context hContext)
	{
		m_bPaused = false;
		m_hContext = hContext;
		m_hScreenCangeObserver = hObserver;
	}
	
	///////////////////////////////////////////////////////////////
	/// VIRTUAL ///////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
	public void init()
	{
		
	}
	
	public void preload()
	{
		
	}
	
	public void load()
	{
		
	}
	
	public void activate()
	{
		m_bPaused = false;
		
		// Painting into the shared buffer only snapshots its pixels, so the fade-in pixelates this
		// screen's first frame.
		invalidate(m_cvBuffer);
		setState(Screen.SCREEN_STATE_FADE_IN);
	}
	
	public void deinit()
	{
		
	}
	
	public boolean isPaused()
	{
		return m_bPaused;
	}
	
	public void switchScreen(int iNextScreen)
	{
		/* Preload screen data */
		m_hScreenCangeObserver.OnScreenPreload(iNextScreen);
		
		/* Set next screen id */
		m_iNextScreen = iNextScreen;

		/* Set next state */
		setState(Screen.SCREEN_STATE_FADE_OUT);
	}

	public void update()
	{
	}

	/**
	 * Subclasses paint into m_cvBuffer first and call this last; pixelation samples m_bufPixels,
	 * which is refreshed only when this is called with m_cvBuffer itself.
	 */
	public void invalidate(Canvas hCanvas)
	{
		/* Recreate the screen buffer if recycled */
		if(m_bmpBuffer.isRecycled())
		{
			// Same dimensions as in initScreenStatics, so m_bufPixels still fits.
			m_bmpBuffer = Bitmap.createBitmap(Global.i().getWidth(), Global.i().getHeight(), Bitmap.Config.RGB_565);
			m_cvBuffer = new Canvas(m_bmpBuffer);
		}
		
		/* We only draw pixels into a bitmap, so there is no need to draw if the given canvas is our buffer */
		if(hCanvas == m_cvBuffer)
		{
			/* Copy bitmap pixels into short buffer for faster pixel access */
			m_bufPixels.clear();
			m_bmpBuffer.copyPixelsToBuffer(m_bufPixels);
		}
		/* Any other canvas */
		else
		{
			switch(m_iCurrentState)
			{
			/* Active state: just draw screen buffer to given canvas */
			case SCREEN_STATE_INIT:
			case SCREEN_STATE_ACTIVE:
			case SCREEN_STATE_DEINIT:
				hCanvas.drawBitmap(m_bmpBuffer, 0.f, 0.f, null);
				break;
			case SCREEN_STATE_FADE_IN:
			case SCREEN_STATE_FADE_OUT:
				pixelate(hCanvas);
				break;
			default:
				// Unknown state values are rejected rather than drawn.
				throw new RuntimeException("Invalid screen state");
			}
		}
	}
	
	private void pixelate(Canvas hCanvas)
	{
		/* Don't change dimensions */
		int iWidth = Global.i().getWidth();
		int iHeight = Global.i().getHeight();
		
		/* Get current time */
		long lCurrentTime = System.currentTimeMillis();
		
		switch(m_iCurrentState)
		{
		/* Fade-in state: number of squares increases until normal state is reached */
		case SCREEN_STATE_FADE_IN:
		{			
			if(m_fNumHSquares == 0.0f || m_fNumVSquares == 0.0f)
			{
				m_fNumHSquares = 7.f;
				m_fNumVSquares = 7.f;
				m_iLastChange = lCurrentTime;
			}
			else
			{
				if(lCurrentTime - m_iLastChange > m_iChangeInterval)
				{
					m_iLastChange = lCurrentTime;
					
					// Grows 7, 8.4, 10.1, 12.1, 14.5, 17.4, 20.9, 25.1, 30.1: eight steps of more
					// than 30 ms each.
					m_fNumHSquares *= m_fHChangeFactor;
					m_fNumVSquares *= m_fVChangeFactor;
					
					/* Screen is normal again */
					if(m_fNumHSquares >= 30 || m_fNumVSquares >= 30)
					{
						/* Reset state */
						m_fNumHSquares = 0.f;
						m_fNumVSquares = 0.f;
						
						/* Draw normal buffer */
						hCanvas.drawBitmap(m_bmpBuffer, 0.f, 0.f, null);
						
						/* Set next state */
						setState(Screen.SCREEN_STATE_ACTIVE);
						
						/* Notify observer */
						m_hScreenCangeObserver.OnScreenUnload();
						
						// Returns so the finished frame is not overdrawn with squares; the
						// observer call lets the previous screen be deinitialized.
						return;
					}
				}
			}
			break;
		}
		/* Fade-out state: number of squares decreases until maximum pixelation is reached */
		case SCREEN_STATE_FADE_OUT:
		{
			if(m_fNumHSquares == 0.0f || m_fNumVSquares == 0.0f)
			{
				m_fNumHSquares = 30.f;
				m_fNumVSquares = 30.f;
				m_iLastChange = lCurrentTime;
			}
			else
			{
				if(lCurrentTime - m_iLastChange > m_iChangeInterval)
				{
					m_iLastChange = lCurrentTime;
					
					// Shrinks 30, 25, 20.8, 17.4, 14.5, 12.1, 10.0, 8.4, 6.98, where reaching 7 or
					// less ends it after eight steps.
					m_fNumHSquares /= m_fHChangeFactor;
					m_fNumVSquares /= m_fVChangeFactor;
					
					/* Screen is one big pixel again */
					if(m_fNumHSquares <= 7 || m_fNumVSquares <= 7)
					{
						/* Reset state */
						m_fNumHSquares = 0.f;
						m_fNumVSquares = 0.f;
						
						/* Set next state */
						setState(Screen.SCREEN_STATE_DEINIT);
						
						/* Notify observer */
						m_hScreenCangeObserver.OnScreenChange(m_iNextScreen);
						
						// OnScreenChange activates the next screen, which starts its own fade-in;
						// no squares are drawn for this last step.
						return;
					}
				}
			}
			break;
		}
		default:
			throw new RuntimeException("Invalid screen state");
		}
		
		/* Round for draw */
		int iPixelPerHSquare = Math.round(iWidth / m_fNumHSquares);
		int iPixelPerVSquare = Math.round(iHeight / m_fNumVSquares);
		// Rounded sizes can fall short of the edge, e.g. 400 / 7 rounds to 57 px and 7 × 57 = 399,
		// so the inclusive loops below add one more column and row.
		int iNumHSquares = Math.round(m_fNumHSquares);
		int iNumVSquares = Math.round(m_fNumVSquares);
		
		int iBackgroundWidth = m_bmpBuffer.getWidth();
		
		/* Currently accessed pixel and buffer index */
		int iBufferIndex = 0;
		int i = 0, j = 0;
		for(i = 0; i <= iNumHSquares; i++)
		{
			/* Set left/right */
			m_recCurrentSquare.left = i * iPixelPerHSquare;
			m_recCurrentSquare.right = m_recCurrentSquare.left + iPixelPerHSquare;
			
			for(j = 0; j <= iNumVSquares; j++)
			{
				/* Set top/bottom */
				m_recCurrentSquare.top = j * iPixelPerVSquare;
				// Squares in the extra row can have their center past the buffer end; such indices
				// are clamped to the last pixel.
				m_recCurrentSquare.bottom = m_recCurrentSquare.top + iPixelPerVSquare;
				
				/* Determine center */
				iBufferIndex = m_recCurrentSquare.centerY() * iBackgroundWidth + m_recCurrentSquare.centerX();
				
				/* Are we within bounds? */
				if(iBufferIndex >= m_bufPixels.limit())
					iBufferIndex = m_bufPixels.limit()-1;
				
				/* Get color from buffer */
				int iColorValue = m_bufPixels.get(iBufferIndex);
				
				/* !!! Be promised it works !!! */
				m_hSquarePaint.setColor(Color.rgb((iColorValue & 0xf800) >> 8, (iColorValue & 0x7e0) >> 3, (iColorValue & 0x1f) << 3));
				// The color above widens RGB_565 to 8 bits per channel and the masks drop the
				// short's sign extension, e.g. 0xFFFF gives 248, 252, 248.
				hCanvas.drawRect(m_recCurrentSquare, m_hSquarePaint);
			}
		}
	}
}
