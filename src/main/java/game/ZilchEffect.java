package game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import com.wellenex.zilchR2.R;

import helper.Constants;
import helper.FPS;
import helper.Global;
import helper.SoundProvider;

public final class ZilchEffect {

    //offset for the shadow
    private int m_iShadowXDisplacement = -3;
    private int m_iShadowYDisplacement = 3;
    //and its radius
    private float m_fShadowBlurRadius = 1;
    //maximum drawing area
    private final Rect m_recMaxDrawArea = new Rect();
    //margin of area
    private int m_iWidthMargin = 70;
    //max size of font
    private float m_fMaxFontSize = 0;
    //current size factor of effect
    private float m_fEffectSize = 1;
    //maximum radius of shader
    private float m_fShaderRadius = 295;
    //speed of moving down character
    private static final float MOVE_SPEED = 30;
    //speed of font size growing
    private static final float SIZE_SPEED = 0.3f;
    //y position of text
    private int m_iInitialYPos = 0;
    //y moving distance of text
    private int m_iYMoveDistance = 0;

    private int NUM_CHARS = -1;

    private final float[] m_arrOutOffset;

    private final float[] m_arrCharWidth;

    private float m_fTextWidth = 0;

    //time waiting with fully grown zilch
    private static int DISPLAY_WAIT_TIME = 100;

    // time waiting between each character moving down
    private static int CHAR_WAIT_TIME = 100;

    //moving in
    private static final int EFFECT_STATUS_MOVE_IN = 2;

    private static final int EFFECT_STATUS_OFF = 0;

    //time started waiting
    private long m_lWaitStart = 0;
    //started timer for display zilch animation
    private static final int EFFECT_STATUS_WAIT = 1;
    //moving out
    private static final int EFFECT_STATUS_MOVE_OUT = 3;
    //current status. start with OFF
    private int m_iCurrentStatus = EFFECT_STATUS_OFF;

    //sound played yes and no
    private boolean m_bSoundPlayed = false;

    //the zilch chars
    private final char[] m_arrChars;
    //font paint
    private final Paint m_hTextPaint;
    //the zilch text
    private final String m_sEffectText;
    //context
    private final Context m_hContext;
    //to clear canvas
    private final Paint m_hClearPaint;
    //clear screen for me?
    private boolean m_bClearScreen = false;

    /**
     * Constructor for zilch effect
     * @param hContext needed context
     */
    public ZilchEffect(Context hContext) {
        m_hClearPaint = Global.i().getNewPaint(false);
        m_hTextPaint = Global.i().getNewPaint(true);
        m_hContext = hContext;
        m_hClearPaint.setColor(Color.BLACK);

        m_sEffectText = m_hContext.getString(R.string.CaptionZilch);
        // Both offset and width arrays take their length from the caption, so they index the same
        // characters as m_arrChars.
        NUM_CHARS = m_sEffectText.length();
        m_arrOutOffset = new float[NUM_CHARS];
        m_arrCharWidth = new float[NUM_CHARS];

        //translate shadowparameters from default to global scheme
        m_iShadowXDisplacement = Global.i().translateValue(m_iShadowXDisplacement);
        m_iShadowYDisplacement = Global.i().translateValue(m_iShadowYDisplacement);
        m_fShadowBlurRadius = Global.i().translateValue(m_fShadowBlurRadius);

        m_fShaderRadius = Global.i().translateValue(m_fShaderRadius);

        m_iWidthMargin = Global.i().translateValue(m_iWidthMargin);
        //draw area
        m_recMaxDrawArea.set(0, 0, Global.i().getWidth() - m_iWidthMargin, Global.i().getHeight());

        // With a 480 px tall screen the centre is 240, so the text baseline starts at 240 - 80 =
        // 160, a third of the way above the centre.
        m_iInitialYPos = m_recMaxDrawArea.centerY() - m_recMaxDrawArea.centerY() / 3;
        // Distance left from the start line to the bottom edge; once the last character's offset
        // exceeds it, that character is drawn below the screen.
        m_iYMoveDistance = m_recMaxDrawArea.height() - m_iInitialYPos;

        m_hTextPaint.setTypeface(Global.i().getFooFont(true));
        // The font size is fitted to the area narrowed by the margin, so the full text leaves some
        // width free at maximum size.
        m_fMaxFontSize = Global.i().getMatchingFontSize(m_hTextPaint, m_sEffectText, m_recMaxDrawArea, 0);

        // The area is reset to the full screen only after the font fit, because paint centres the
        // text on this rect's centerX.
        m_recMaxDrawArea.set(0, 0, Global.i().getWidth(), Global.i().getHeight());

        //set attributes
        m_hTextPaint.setTextSize(m_fMaxFontSize);
        m_hTextPaint.setColor(Constants.COLOR_WARM_RED);
        m_hTextPaint.setTextAlign(Paint.Align.LEFT);
        m_hTextPaint.setShadowLayer(m_fShadowBlurRadius, m_iShadowXDisplacement, m_iShadowYDisplacement, Color.BLACK);

        //get chars
        m_arrChars = m_sEffectText.toCharArray();

    }


    //initialize data
    public void init() {
        // m_bClearScreen is left as it is, so a pending clear still runs on the next paint.
        m_iCurrentStatus = EFFECT_STATUS_OFF;
        m_bSoundPlayed = false;
    }

    public void deinit() {
        //just a reminder to deinit the resources
    }

    public void paint(Canvas hCanvas) {
        switch (m_iCurrentStatus) {
            case EFFECT_STATUS_OFF:
                if (m_bClearScreen) {
                    //if im told to clear current zilch, clear it, then set false again
                    m_bClearScreen = false;
                    // The flag is reset before drawing, so this fixed band is blacked out once, on
                    // the first paint after the effect turns OFF.
                    hCanvas.drawRect(0, 480, Global.i().getWidth(), 580, m_hClearPaint);
                }
                break;
            case EFFECT_STATUS_WAIT:
            case EFFECT_STATUS_MOVE_IN:
                // Characters are drawn one by one, so the start is centred with the whole width
                // and then advanced by each character's width. The sum stays a float and is
                // rounded per character, so rounding does not pile up along the text.
                float fCurrentXPos = Math.round(m_recMaxDrawArea.centerX() - m_fTextWidth / 2);
                int iYPos = m_iInitialYPos;
                for (int i = 0; i < m_arrChars.length; i++) {
                    int iXPos = Math.round(fCurrentXPos);
                    Global.i().drawText(m_arrChars, i, 1, iXPos, iYPos, 0, m_hTextPaint, hCanvas);
                    fCurrentXPos += m_arrCharWidth[i];
                }
                break;
            case EFFECT_STATUS_MOVE_OUT:
                fCurrentXPos = Math.round(m_recMaxDrawArea.centerX() - m_fTextWidth / 2);
                //for all chars, each with its own vertical offset
                for (int i = 0; i < m_arrChars.length; i++) {
                    int iXPos = Math.round(fCurrentXPos);
                    // Each character falls on its own, from the start line down by its own offset.
                    int iYYPos = Math.round(m_iInitialYPos + m_arrOutOffset[i]);
                    Global.i().drawText(m_arrChars, i, 1, iXPos, iYYPos, 0, m_hTextPaint, hCanvas);
                    fCurrentXPos += m_arrCharWidth[i];
                }
                break;
        }

    }

    public void update() {

        switch (m_iCurrentStatus) {
            case EFFECT_STATUS_OFF:
                //nothing to do
                break;
            case EFFECT_STATUS_WAIT:
                long lCurrentTime = SystemClock.uptimeMillis();
                //if the waiting time is over
                if (lCurrentTime - m_lWaitStart > DISPLAY_WAIT_TIME) {
                    //go moving out
                    m_iCurrentStatus = EFFECT_STATUS_MOVE_OUT;
                }
                break;
            case EFFECT_STATUS_MOVE_IN:
                //increase size
                m_fEffectSize += SIZE_SPEED * FPS.getSpeedFactor();
                //in the end
                if (m_fEffectSize > 1) {
                    //set size to 1
                    m_fEffectSize = 1;
                    m_lWaitStart = SystemClock.uptimeMillis();
                    m_iCurrentStatus = EFFECT_STATUS_WAIT;
                }
                // This runs after the clamp, so the final MOVE_IN frame measures at exactly the
                // maximum font size. Widths are only measured here; WAIT and MOVE_OUT reuse the
                // last values.
                m_hTextPaint.setTextSize(m_fEffectSize * m_fMaxFontSize);
                m_fTextWidth = m_hTextPaint.measureText(m_sEffectText);
                for (int i = 0; i < m_arrChars.length; i++) {
                    m_arrCharWidth[i] = m_hTextPaint.measureText(m_arrChars, i, 1);
                }
                //and add some sound.. here
                if (!m_bSoundPlayed && m_fEffectSize > 0.3f) {
                    SoundProvider.i().play(R.raw.zilch, m_hContext);
                    m_bSoundPlayed = true;
                }
                break;
            case EFFECT_STATUS_MOVE_OUT:
                // Every CHAR_WAIT_TIME ms one more character is released, always the leftmost one
                // still at offset 0. Characters therefore start moving strictly left to right.
                if (SystemClock.uptimeMillis() - m_lWaitStart > CHAR_WAIT_TIME) {
                    m_lWaitStart = SystemClock.uptimeMillis();
                    for (int i = 0; i < m_arrOutOffset.length; i++) {
                        if (m_arrOutOffset[i] == 0) {
                            //start moving this char down
                            m_arrOutOffset[i] = 0.1f;
                            //waiting for next tick
                            break;
                        }
                        //else check the next i..
                    }
                }
                float fMoveAmount = MOVE_SPEED * FPS.getSpeedFactor();
                //for all chars
                for (int i = 0; i < m_arrOutOffset.length; i++) {
                    //if offset is 0, char is not moving yet and neither are the following ones
                    if (m_arrOutOffset[i] == 0) {
                        //so no use to check!
                        break;
                    }
                    //the further down the char is, the faster it moves
                    float fDistanceFactor = (m_iInitialYPos + m_arrOutOffset[i]) / (m_recMaxDrawArea.height() - 100);
                    //multiply the distance factor by the amount of moving
                    m_arrOutOffset[i] += fMoveAmount * fDistanceFactor;
                    //if the last character has moved out
                    if (i == m_arrChars.length - 1 && m_arrOutOffset[i] > m_iYMoveDistance) {
                        m_iCurrentStatus = EFFECT_STATUS_OFF;
                        //clear screen on next paint
                        m_bClearScreen = true;
                    }
                }
                break;
        }
    }

    /**
     * Let the zilch appear!
     */
    public void zilch() {
        // The sound flag is reset here and in init, so each zilch plays its sound once.
        m_bSoundPlayed = false;
        m_iCurrentStatus = EFFECT_STATUS_MOVE_IN;
        // Offsets are all cleared to 0, so no character starts moving until MOVE_OUT releases them
        // again.
        m_fEffectSize = 0;

        //moving down char offsets
        for (int i = 0; i < m_arrOutOffset.length; i++) {
            //0 means not moving yet
            m_arrOutOffset[i] = 0;
        }

    }
}
