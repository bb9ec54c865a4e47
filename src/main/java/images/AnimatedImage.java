/*
 * Draws one bitmap from ImageProvider at a destination rectangle and animates it with a fade-in, a
 * fade-out or a straight move, calling the listener's animationFinished when an animation ends.
 * fade or move records the animation, the time of the call and a wait in milliseconds. update is
 * called each frame, does nothing until that wait has passed, and then steps alpha or position by
 * an amount scaled by FPS.getSpeedFactor. paint draws only after setVisibility(true), using the
 * paint whose alpha the fade sets. ImageProvider.init must have run before either constructor,
 * since both fetch the bitmap through ImageProvider.i().
 */
package images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;

import helper.Constants;
import helper.FPS;
import helper.Global;

import interfaces.AnimationListener;

public final class AnimatedImage
{
    /**
     * Animation codes kept in m_iCurrentAnim; with ANIM_TYPE_NONE, update changes nothing.
     */
    public static final int ANIM_TYPE_FADE_IN = 1;
    public static final int ANIM_TYPE_FADE_OUT = 2;
    public static final int ANIM_TYPE_MOVE = 3;
    public static final int ANIM_TYPE_NONE = 0;

    /**
     * Alpha change per update at a speed factor of 1.0, so a fade from one end to the other takes
     * about ten updates.
     */
    private static final float FADE_SPEED = 0.100f;
    /**
     * Pixels per update at a speed factor of 1.0. A move of 100 crosses 7, 14 up to 98 in fourteen
     * updates, and the fifteenth would pass 100, so it snaps to 100 and ends.
     */
    private static final float MOVE_SPEED = 7.0f;

    private int m_iCurrentAnim = ANIM_TYPE_NONE;
    private AnimationListener m_hListener = null;
    private Bitmap m_bmpImage = null;
    private Rect m_recSrc = new Rect();
    private Rect m_recDst = new Rect();
    private Paint m_hPaint = Global.i().getNewPaint(false);
    /**
     * False until setVisibility(true), so a new image paints nothing.
     */
    private boolean m_bVisible = false;

    //fading vars
    private float m_fCurrentAlpha = 1.0f;

    //moving vars
    private float m_fDistance = 0.0f;
    /**
     * Signed offset from m_iOriginalPosition reached so far; the rectangle is placed from it on
     * each update.
     */
    private float m_fDistanceCrossed = 0.0f;
    /**
     * Takes the sign of the distance, so the sign of iDistance decides which way the image goes.
     */
    private float m_fSpeed = 0.0f;
    //0 and 1 = horizontal, 2 and 3 = vertical
    private int m_iDirection = 0;
    /**
     * An x coordinate for DIR_LEFT and DIR_RIGHT, a y coordinate for DIR_UP and DIR_DOWN.
     */
    private int m_iOriginalPosition = 0;

    //general
    private int m_iWaitAmount = 0;
    /**
     * SystemClock.uptimeMillis at the last fade or move; update compares the time since then with
     * m_iWaitAmount.
     */
    private long m_iCommandTime = 0;

    /**
     * Resource id and context are kept so paint can fetch the bitmap again after it is recycled.
     */
    private final int m_iRessource;
    private final Context m_hContext;

    /**= methods ==================================================**/

    public AnimatedImage(int iRessource, AnimationListener hListener, Context hContext)
    {
        m_iRessource = iRessource;
        m_hContext = hContext;
        m_hListener = hListener;
        // Passing true asks ImageProvider for the ARGB_8888 decode, so the alpha fade works on
        // transparent pixels.
        m_bmpImage = ImageProvider.i().getBitmap(iRessource, true, hContext);
        m_recSrc.set(0, 0, m_bmpImage.getWidth(), m_bmpImage.getHeight());
        // Destination has the bitmap's own size, so drawing is 1:1 at the origin until setOffset
        // or move places it.
        m_recDst.set(0, 0, m_recSrc.width(), m_recSrc.height());
    }

    public AnimatedImage(Point ptDest, int iRessource, AnimationListener hListener, Context hContext)
    {
        m_iRessource = iRessource;
        m_hContext = hContext;
        m_hListener = hListener;
        // ptDest goes through translatePoint before its x and y are read for the destination.
        Global.i().translatePoint(ptDest);
        m_bmpImage = ImageProvider.i().getBitmap(iRessource, true, hContext);
        m_recSrc.set(0, 0, m_bmpImage.getWidth(), m_bmpImage.getHeight());
        m_recDst.set(ptDest.x, ptDest.y, ptDest.x + m_recSrc.width(), ptDest.y + m_recSrc.height());
    }

    public void setOffset(int iX, int iY)
    {
        // Both coordinates pass through translateValue; the rectangle keeps the bitmap's size.
        iX = Global.i().translateValue(iX);
        iY = Global.i().translateValue(iY);
        m_recDst.set(iX, iY, iX + m_recSrc.width(), iY + m_recSrc.height());
    }

    /**
     * Accepts only ANIM_TYPE_FADE_IN or ANIM_TYPE_FADE_OUT and a wait of 0 or more, and throws
     * otherwise. Alpha is reset to the fade's start value, so a new fade begins from its start
     * even if one was running.
     */
    public void fade(int iAnimationType, int iWaitAmount)
    {
        if(iWaitAmount < 0)
        {
            throw new RuntimeException("Invalid wait amount");
        }
        m_iWaitAmount = iWaitAmount;
        m_iCommandTime = SystemClock.uptimeMillis();
        switch(iAnimationType)
        {
            case ANIM_TYPE_FADE_IN:
                m_fCurrentAlpha = 0.0f;
                m_hPaint.setAlpha(0);
                break;
            case ANIM_TYPE_FADE_OUT:
                m_fCurrentAlpha = 1.0f;
                m_hPaint.setAlpha(255);
                break;
            default:
                throw new RuntimeException("Invalid anim type");
        }
        m_iCurrentAnim = iAnimationType;
    }

    /**
     * Only the direction's axis matters: DIR_LEFT and DIR_RIGHT step the same way, so leftward or
     * upward motion needs a negative iDistance. The image is first placed at iOriginalPosition on
     * that axis; an unknown direction leaves it where it is but the move still runs and ends.
     */
    public void move(int iOriginalPosition, int iDirection, int iDistance, int iWaitAmount)
    {
        if(iWaitAmount < 0)
        {
            throw new RuntimeException("Invalid wait amount");
        }
        m_iWaitAmount = iWaitAmount;
        m_iCommandTime = SystemClock.uptimeMillis();
        m_iCurrentAnim = ANIM_TYPE_MOVE;
        m_fDistance = iDistance;
        m_fSpeed = iDistance < 0 ? -MOVE_SPEED : MOVE_SPEED;
        m_iDirection = iDirection;
        m_fDistanceCrossed = 0.0f;
        m_iOriginalPosition = iOriginalPosition;
        switch(m_iDirection)
        {
            case Constants.DIR_RIGHT: m_recDst.offsetTo(m_iOriginalPosition, m_recDst.top);   break;
            case Constants.DIR_LEFT: m_recDst.offsetTo(m_iOriginalPosition, m_recDst.top);   break;
            case Constants.DIR_UP: m_recDst.offsetTo(m_recDst.left, m_iOriginalPosition);  break;
            case Constants.DIR_DOWN: m_recDst.offsetTo(m_recDst.left, m_iOriginalPosition);  break;
            default: break;
        }
    }

    public void update()
    {
        // The animation starts only after m_iWaitAmount ms have passed since fade or move; a wait
        // of 0 starts it on the first update.
        if((SystemClock.uptimeMillis() - m_iCommandTime) >= m_iWaitAmount)
        {
            switch(m_iCurrentAnim)
            {
                case ANIM_TYPE_NONE: break;
                case ANIM_TYPE_FADE_IN:
                    m_fCurrentAlpha += (FPS.getSpeedFactor() * FADE_SPEED);
                    // Alpha is clamped at 1.0 and the animation ends. The paint alpha below is set
                    // from the field after the listener returns, so a new fade started by the
                    // listener keeps its own start alpha.
                    if(m_fCurrentAlpha > 1.0f)
                    {
                        m_fCurrentAlpha = 1.0f;
                        m_iCurrentAnim = ANIM_TYPE_NONE;
                        m_hListener.animationFinished();
                    }
                    // Maps alpha to 0 to 255 by truncation; 0.5 gives 127.
                    m_hPaint.setAlpha((int)(m_fCurrentAlpha * 255));
                    break;
                case ANIM_TYPE_FADE_OUT:
                    m_fCurrentAlpha -= (FPS.getSpeedFactor() * FADE_SPEED);
                    if(m_fCurrentAlpha < 0.0f)
                    {
                        m_fCurrentAlpha = 0.0f;
                        m_iCurrentAnim = ANIM_TYPE_NONE;
                        m_hListener.animationFinished();
                    }
                    m_hPaint.setAlpha((int)(m_fCurrentAlpha * 255));
                    break;
                case ANIM_TYPE_MOVE:
                    // Signed step for this frame; it is negative when the distance is negative.
                    float fChangeAmount = m_fSpeed * FPS.getSpeedFactor();
                    boolean bFinished;
                    // A distance of 0 runs as a positive one and ends on the first step.
                    if(m_fDistance >= 0)
                    {
                        // The move ends when the next step would pass the target, instead of
                        // adding a step that overshoots.
                        bFinished = (m_fDistanceCrossed + fChangeAmount) > m_fDistance;
                    }
                    else
                    {
                        bFinished = (m_fDistanceCrossed + fChangeAmount) < m_fDistance;
                    }
                    if(bFinished)
                    {
                        // Snaps exactly to the target distance, so the image ends on the requested
                        // position whatever the frame timing.
                        m_fDistanceCrossed = m_fDistance;
                        m_iCurrentAnim = ANIM_TYPE_NONE;
                        m_hListener.animationFinished();
                    }
                    else
                    {
                        m_fDistanceCrossed += fChangeAmount;
                    }

                    // The rectangle is rebuilt from the original position plus the rounded total
                    // on each update, not moved step by step, so rounding never adds up; a total
                    // of 20.6 places it 21 pixels along.
                    switch(m_iDirection)
                    {
                        case Constants.DIR_RIGHT:
                            m_recDst.offsetTo(m_iOriginalPosition, m_recDst.top);
                            m_recDst.offset(Math.round(m_fDistanceCrossed), 0);
                            break;
                        case Constants.DIR_LEFT:
                            m_recDst.offsetTo(m_iOriginalPosition, m_recDst.top);
                            m_recDst.offset(Math.round(m_fDistanceCrossed), 0);
                            break;
                        case Constants.DIR_UP:
                            m_recDst.offsetTo(m_recDst.left, m_iOriginalPosition);
                            m_recDst.offset(0, Math.round(m_fDistanceCrossed));
                            break;
                        case Constants.DIR_DOWN:
                            m_recDst.offsetTo(m_recDst.left, m_iOriginalPosition);
                            m_recDst.offset(0, Math.round(m_fDistanceCrossed));
                            break;
                        default:
                            break;
                    }
                    
                    break;
                default:
                    throw new RuntimeException("Invalid anim type");
            }
        }
    }

    public void paint(Canvas hCanvas)
    {
        // The bitmap is always drawn whole into m_recDst with the paint that carries the fade
        // alpha.
        if(m_bVisible)
        {
            // The bitmap was recycled elsewhere. getBitmap decodes it again, and keeps a fresh copy
            // that another image has already fetched.
            if(m_bmpImage.isRecycled())
            {
                m_bmpImage = ImageProvider.i().getBitmap(m_iRessource, true, m_hContext);
            }
            hCanvas.drawBitmap(m_bmpImage, m_recSrc, m_recDst, m_hPaint);
        }
    }
    
    public void setVisibility(boolean bVisibility)
    {
        m_bVisible = bVisibility;
    }
}
