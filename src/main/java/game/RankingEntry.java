package game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import com.wellenex.zilchR2.R;

import helper.Constants;
import helper.FPS;
import helper.Global;

import images.Image;
import images.ImageProvider;

import interfaces.PlayerListener;

import player.Player;

/**
 * Renders the ranking bar of one player.
 * 
 * Bar layout:
 * 
 *  _____________________
 * |                     \
 * |  Name (ScoreDiff) X  \
 * |______________________/
 * 
 * Skulls for pending Zilches are drawn left of the bar.
 */
public final class RankingEntry implements PlayerListener
{
	/**
	 * DISPLAY draws the bar that matches isActive() at rest. TO_CURRENT and FROM_CURRENT slide the
	 * bar horizontally and cross-fade between the active and inactive images.
	 */
	private static final int RANKING_STATE_DISPLAY = 0;
	private static final int RANKING_STATE_TO_CURRENT = 1;
	private static final int RANKING_STATE_FROM_CURRENT = 2;
	/**
	 * Alpha step per update, scaled by the FPS speed factor. At factor 1 a transition fades fully
	 * in about 10 updates.
	 */
	private static final float FADE_SPEED = 0.1f;
	private static final float MOVE_SPEED = 3;
	private static final int SCORE_UPDATE_INTERVAL = 50; // interval in ms between text rerendering when points are counting
	/**
	 * Example: a difference of 350 counts in steps of 35, one step per 50 ms, so about 10 steps. A
	 * difference below 10 gives step 0, which is raised to 1.
	 */
	private static final int SCORE_UPDATE_DIVIDER = 10; // divider for score difference for better ease in counting behavior
	
	// Members
	private final Context m_hContext;
	/**
	 * Null until init and again after deinit. paint() dereferences it, so paint() must only run
	 * between init and deinit.
	 */
	private Player m_hPlayer = null;
	private int m_iCurrentState = RANKING_STATE_DISPLAY;
	private float m_fCurrentX = 0;
	private float m_fCurrentAlpha = 0;
	private int m_iBaseX = 0;
	private int m_iBaseY = 0;
	private int m_iActiveWidth = 290; // used for calculation of base position
	private int m_iInactiveWidth = 253;
	
	private final Paint m_hActivePaint = Global.i().getNewPaint(false);
	private final Paint m_hInactivePaint = Global.i().getNewPaint(false);
	
    private final Image m_hActiveSlider;
    private final Image m_hInactiveSlider;
	
    // Draw Caption
    private String m_sCaption = null;
    private final Rect m_recCaption = new Rect();
    private final Paint m_hCaptionPaint = Global.i().getNewPaint(true);
    private int m_iCaptionVBorder = 3; // vertical border between bar and caption area, in virtual resolution
    private int m_iCaptionHBorder = 5; // horizontal border used for the distance between the left bar area and the text
    private int m_iFontYOffset = 0; // Y offset of the font height
    private int m_iShadowXDisplacement = -1;
    private int m_iShadowYDisplacement = 1;
    private float m_fShadowBlurRadius = 1;
    private StringBuilder m_sbScoreBuilder = new StringBuilder("20");
    private String m_sPlayerName = null;
    private int m_iCurrentScore = 0; // displayed score (counts towards the bank score because of the score animation effect)
    private int m_iNextScore = 0; // targeted score
    /**
     * Fixed at the last score change and not reduced while counting, so the step size stays
     * constant. The caption shows it in brackets only while it is positive.
     */
    private int m_iScoreDiff = 0; // difference between the new bank score and the displayed score at the last score change
    
    // Skull to display number of pending Zilches for the player
    private Bitmap m_bmpSkull = null;
    
    // Score counting effect variables
    private long m_lLastScoreUpdateTime = 0;
    
    // Static constant variables for caption color interpolation
    private static final int m_iRedDiff = 	Color.red(Constants.COLOR_WARM_GREEN) - Color.red(Constants.COLOR_WARM_RED);
    /**
     * Per-channel distances from warm red to warm green, used by refreshColor. These may be
     * negative.
     */
    private static final int m_iGreenDiff = Color.green(Constants.COLOR_WARM_GREEN) - Color.green(Constants.COLOR_WARM_RED);
    private static final int m_iBlueDiff = 	Color.blue(Constants.COLOR_WARM_GREEN) - Color.blue(Constants.COLOR_WARM_RED);
    
	// Con / Destructor
	public RankingEntry(final Context hContext)
	{
		// Kept so paint() can reload the skull bitmap after it has been recycled.
		m_hContext = hContext;
		
	    // Calculate font shadow size / radius
	    m_iShadowXDisplacement = Global.i().translateValue(m_iShadowXDisplacement);
	    m_iShadowYDisplacement = Global.i().translateValue(m_iShadowYDisplacement);
	    m_fShadowBlurRadius = Global.i().translateValue(m_fShadowBlurRadius);
	    
	    m_iCaptionVBorder = Global.i().translateValue(m_iCaptionVBorder);
	    m_iCaptionHBorder = Global.i().translateValue(m_iCaptionHBorder);
	    
	    // Sizes (also for calculation of base x position)
	    m_iActiveWidth = Global.i().translateValue(m_iActiveWidth);
	    m_iInactiveWidth = Global.i().translateValue(m_iInactiveWidth);
	    
	    m_hActiveSlider = new Image(R.drawable.blue_bar, false, hContext);
	    m_hInactiveSlider = new Image(R.drawable.grey_bar, false, hContext);
	    
	    m_bmpSkull = ImageProvider.i().getBitmap(R.drawable.skull, true, hContext);
	}
	// Methods
	public void init(final int iBaseX, final int iBaseY, final Player hPlayer)
	{
		// State handling
		m_iCurrentState = RANKING_STATE_DISPLAY;
		
		// Set base location for remaining animation offset calculation
		m_iBaseX = m_iActiveWidth + iBaseX; // Outer in screen, full active too, so offset = width
		
		m_iBaseY = iBaseY;
		m_hPlayer = hPlayer;
		
		// Differences between bank-score and current score provide animation effect
		m_iScoreDiff = 0;
		// Displayed and target score start equal, so no counting animation runs right after init.
		m_iCurrentScore = hPlayer.getBankScore();
		m_iNextScore = hPlayer.getBankScore();
		m_lLastScoreUpdateTime = 0;
		
		
		m_sPlayerName = hPlayer.getName();
		
		// Check current score of player, set color to a interpolation of red and green
		refreshCaption();
		refreshColor();
		
		// Drawing area for active / inactive sliders
		m_hActiveSlider.setDrawPosition(m_iBaseX - m_iActiveWidth, m_iBaseY, m_iActiveWidth, -1);
		m_hInactiveSlider.setDrawPosition(m_iBaseX - m_iInactiveWidth, m_iBaseY, m_iInactiveWidth, -1);
		
	    // Caption Paint and m_recCaption matching size for it
	    // Shadow is black, font color depends on Score (Red (<= 0)<->Green (>= 10000))
	    m_recCaption.set(m_hActiveSlider.getDrawArea());
	    // The caption area is the active bar inset vertically by the border on top and bottom.
	    m_recCaption.top += m_iCaptionVBorder;
	    m_recCaption.bottom -= m_iCaptionVBorder;
	    
	    m_hCaptionPaint.setTextAlign(Paint.Align.LEFT); // Orientation for text so its not centered
	    m_hCaptionPaint.setTypeface(Global.i().getFooFont());
	    
	    // The text size is fitted only here, to the caption as it reads at init. Later captions
	    // with a bracketed difference or a longer score keep this size.
	    final float fTextSize = Global.i().getMatchingFontSize(m_hCaptionPaint, m_sCaption, m_recCaption, 0);
	    m_hCaptionPaint.setTextSize(fTextSize);
	    m_hCaptionPaint.setShadowLayer(m_fShadowBlurRadius , m_iShadowXDisplacement, m_iShadowYDisplacement, Color.BLACK);
	    // Taken after the text size is set, since the offset is read from this paint.
	    m_iFontYOffset = Global.i().getFontYOffset(m_hCaptionPaint);
	}
	
    /**
     * Rebuild the caption from player name, pending score difference and displayed score
     */
    private void refreshCaption()
    {
    	// Delete old values
    	if(m_sbScoreBuilder.length() != 0)
    	{
    		m_sbScoreBuilder.delete(0, m_sbScoreBuilder.length());
    	}	
    	
    	m_sbScoreBuilder.append(m_sPlayerName);
    	m_sbScoreBuilder.append(" ");
    	
    	// Example caption: "Name (350) 1200". A zero or negative difference leaves out the bracket
    	// part.
    	if(m_iScoreDiff > 0)
    	{
	    	m_sbScoreBuilder.append("(");
	    	m_sbScoreBuilder.append(m_iScoreDiff);
	    	m_sbScoreBuilder.append(") ");
    	}
    	
    	m_sbScoreBuilder.append(m_iCurrentScore);
    	
    	m_sCaption = m_sbScoreBuilder.toString();
    }
    
    public void refreshColor()
    {
    	// At or below 0 the caption is red, at or above 10000 green, and linear in between.
    	// Example: 2500 moves 25% of each channel distance from red towards green.
    	if(m_iCurrentScore <= 0)
    	{
    		m_hCaptionPaint.setColor(Constants.COLOR_WARM_RED);
    	}
    	else if(m_iCurrentScore >= Constants.MAX_SCORE)
    	{
    		m_hCaptionPaint.setColor(Constants.COLOR_WARM_GREEN);
    	}
    	else
    	{
    		// Calculate interpolation values for RGB color set
    		float fColorChangeAmount = (float)m_iCurrentScore / Constants.MAX_SCORE;
    		
    		// Clamp interpolation amount
    		if(fColorChangeAmount > 1)
    		{
    			fColorChangeAmount = 1;
    		}
    		
    		// Calculate Color change, adjust default value, set color
    		m_hCaptionPaint.setColor(Color.rgb(
    				Color.red(Constants.COLOR_WARM_RED) + Math.round(m_iRedDiff * fColorChangeAmount), 
    				Color.green(Constants.COLOR_WARM_RED) + Math.round(m_iGreenDiff * fColorChangeAmount), 
    				Color.blue(Constants.COLOR_WARM_RED) + Math.round(m_iBlueDiff * fColorChangeAmount)));
    	}
    }
    
	public void deinit()
	{
		m_hPlayer = null;
	}
	
	public void paint(final Canvas hCanvas)
	{
		// The shared skull bitmap may have been recycled. Its cached entry is dropped and reloaded
		// before it is drawn.
		if(m_bmpSkull.isRecycled() == true)
		{
			ImageProvider.i().removeBitmap(R.drawable.skull);
			m_bmpSkull = ImageProvider.i().getBitmap(R.drawable.skull, true, m_hContext);
		}
		
		// Reads m_hPlayer, so this must not run after deinit.
		final int iZilchCount = m_hPlayer.getZilchCount();
		
		if(m_iCurrentState == RANKING_STATE_DISPLAY)
		{
			Rect recDrawArea;
			
			if(m_hPlayer.isActive() == true)
		    {
		      recDrawArea = m_hActiveSlider.getDrawArea();
		      m_hActiveSlider.paint(hCanvas, null);
		    }
		    else
		    {
		      recDrawArea = m_hInactiveSlider.getDrawArea();
		      m_hInactiveSlider.paint(hCanvas, null);
		    }
			
			hCanvas.drawText(m_sCaption, 
					recDrawArea.left + m_iCaptionHBorder, 
					recDrawArea.centerY() + m_iFontYOffset, 
					m_hCaptionPaint);
			
			// Draw a skull to display pending Zilch
			if(iZilchCount > 0)
			{
				// At most two skulls are stacked left of the bar with a 1 px gap. Any count above
				// two still shows two.
				hCanvas.drawBitmap(m_bmpSkull, recDrawArea.left - m_bmpSkull.getWidth() - 1, recDrawArea.top + 1, null);
				
				if(iZilchCount > 1)
				{
					hCanvas.drawBitmap(m_bmpSkull, recDrawArea.left - m_bmpSkull.getWidth() - 1, recDrawArea.top + m_bmpSkull.getHeight() + 2, null);
				}
			}
		}
		else // transition between active and inactive
		{
			final Rect recDrawArea = m_hActiveSlider.getDrawArea();
			final int iXPos = Math.round(m_fCurrentX);
			final int iYPos = recDrawArea.top;
			// Width shrinks as X moves right, so the right edge stays fixed at the active bar's
			// right edge.
			final int iWidth = recDrawArea.width() - (iXPos - recDrawArea.left);
			final int iHeight = recDrawArea.height();
			
			// The bar that is fading in is drawn last, on top of the one fading out.
			if(m_iCurrentState == RANKING_STATE_TO_CURRENT)
			{
				m_hInactiveSlider.paint(iXPos, iYPos, iWidth, iHeight, hCanvas, m_hInactivePaint);	
				m_hActiveSlider.paint(iXPos, iYPos, iWidth, iHeight, hCanvas, m_hActivePaint);
			}
			else
			{
				m_hActiveSlider.paint(iXPos, iYPos, iWidth, iHeight, hCanvas, m_hActivePaint);
				m_hInactiveSlider.paint(iXPos, iYPos, iWidth, iHeight, hCanvas, m_hInactivePaint);	
			}
			
			hCanvas.drawText(m_sCaption, 
					m_iCaptionHBorder + iXPos, 
					recDrawArea.centerY() + m_iFontYOffset, 
					m_hCaptionPaint);
			
			// Draw a skull to display pending Zilch
			if(iZilchCount > 0)
			{
				hCanvas.drawBitmap(m_bmpSkull, iXPos - m_bmpSkull.getWidth() - 1, recDrawArea.top + 1, null);
				
				if(iZilchCount > 1)
				{
					hCanvas.drawBitmap(m_bmpSkull, iXPos - m_bmpSkull.getWidth() - 1, recDrawArea.top + m_bmpSkull.getHeight() + 2, null);
				}
			}
		}
	}
	
	public void update()
	{
		updateScore();
		
		if(m_iCurrentState != RANKING_STATE_DISPLAY)
		{
			// Alpha rises in both transitions. Direction comes from which paint gets alpha and
			// which gets 1 - alpha.
			m_fCurrentAlpha += FADE_SPEED * FPS.getSpeedFactor();
			
			if(m_fCurrentAlpha > 1.0f)
			{
				m_fCurrentAlpha = 1;
			}
			
			switch(m_iCurrentState)
			{
			case RANKING_STATE_DISPLAY:
				// Do nothing
				break;
			case RANKING_STATE_TO_CURRENT:
				m_fCurrentX -= MOVE_SPEED * FPS.getSpeedFactor();
				
				// The state returns to DISPLAY only once the slide has reached its target and
				// alpha has reached 1. The break skips the paint alpha update, which DISPLAY does
				// not use.
				if(m_fCurrentX < m_hActiveSlider.getDrawArea().left)
				{
					m_fCurrentX = m_hActiveSlider.getDrawArea().left;
					
					// If alpha is on max, set state to default again
					if(m_fCurrentAlpha == 1.0f)
					{
						m_iCurrentState = RANKING_STATE_DISPLAY;
						break;
					}
				}
				
				m_hActivePaint.setAlpha(Math.round(m_fCurrentAlpha * 255));
				m_hInactivePaint.setAlpha(Math.round((1.0f-m_fCurrentAlpha) * 255));
				break;
			case RANKING_STATE_FROM_CURRENT:
				m_fCurrentX += MOVE_SPEED * FPS.getSpeedFactor();
				
				if(m_fCurrentX > m_hInactiveSlider.getDrawArea().left)
				{
					m_fCurrentX = m_hInactiveSlider.getDrawArea().left;
					
					// If alpha is on max, set state to default again
					if(m_fCurrentAlpha == 1.0f)
					{
						m_iCurrentState = RANKING_STATE_DISPLAY;
						break;
					}
				}
				
				m_hInactivePaint.setAlpha(Math.round(m_fCurrentAlpha * 255));
				m_hActivePaint.setAlpha(Math.round((1.0f-m_fCurrentAlpha) * 255));
				break;
			}
		}
	}
	
	private void updateScore()
	{
		// Counting advances at most once per 50 ms, independent of frame rate.
		if(m_iCurrentScore != m_iNextScore)
		{
			// Process score updates every X ms
			final long lCurrentTime = SystemClock.uptimeMillis();
			
			if((lCurrentTime - m_lLastScoreUpdateTime) >= SCORE_UPDATE_INTERVAL)
			{
				m_lLastScoreUpdateTime = SystemClock.uptimeMillis();
				
				// Calculate next current score difference with fading values
				int iIncAmount = m_iScoreDiff / SCORE_UPDATE_DIVIDER;
				
				// The last steps go one point at a time toward the new score.
				if(iIncAmount == 0)
				{
					iIncAmount = (m_iNextScore < m_iCurrentScore ? -1 : 1);
				}
				
				m_iCurrentScore+= iIncAmount;
				
				// The clamp stops overshoot. Example: a difference of 35 gives steps of 3, and the
				// twelfth step lands on the target instead of 2 past it.
				if(iIncAmount > 0) // If the CurrentScore lies maybe beyond next score (in case of increment) keep next score as currentscore
				{
					if(m_iCurrentScore > m_iNextScore)
					{
						m_iCurrentScore = m_iNextScore;
					}
				}
				else
				{
					if(m_iCurrentScore < m_iNextScore)
					{
						m_iCurrentScore = m_iNextScore;
					}
				}
				
				refreshCaption();
				refreshColor();
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------------------------------------------------------------------------/
	// PlayerListener
	//---------------------------------------------------------------------------------------------------------------------------------------------------------------/
	@Override
	public void OnCurrentPlayerChanged(final Player hLastPlayer, final Player hNextPlayer)
	{
		// Check if this instance is affected
		if(m_hPlayer == hLastPlayer)
		{
			// Switch to FromCurrent
			m_fCurrentX = m_hActiveSlider.getDrawArea().left;
			// Alpha restarts at 0 with X at the active bar's left. If one player is both last and
			// next, only this branch runs.
			m_fCurrentAlpha = 0;
			m_iCurrentState = RANKING_STATE_FROM_CURRENT;
			
			refreshCaption();
		}
		else if(m_hPlayer == hNextPlayer)
		{
			// Switch to ToCurrent
			m_fCurrentX = m_hInactiveSlider.getDrawArea().left;
			m_fCurrentAlpha = 0;
			m_iCurrentState = RANKING_STATE_TO_CURRENT;
			
			refreshCaption();
		}	
	}
	@Override
	public void OnPlayerScoreChanged(final Player hPlayer, final int iChangeAmount)
	{
		if(m_hPlayer == hPlayer)
		{
			// The difference is measured from the displayed score. A change that arrives mid-count
			// restarts the step size from the remaining distance.
			m_iNextScore = m_hPlayer.getBankScore();
			m_iScoreDiff = m_iNextScore - m_iCurrentScore;
			
			refreshCaption();
			refreshColor();
		}	
	}

	@Override
	public void OnZilch(Player hPlayer)
	{	
		// Update difference
		if(m_hPlayer == hPlayer)
		{
			// Zeroing hides the bracketed difference. Any remaining counting then steps by one
			// point toward the new score.
			m_iScoreDiff = 0;
			refreshCaption();
		}
	}
}
