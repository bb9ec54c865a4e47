package helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.wellenex.zilchR2.R;

import images.RotatedImage;

public final class DieProvider {

    public static final int DIE_STATE_UNKNOWN = 0;
    public static final int DIE_STATE_NORMAL = 1;
    public static final int DIE_STATE_PRESSED = 2;
    public static final int DIE_STATE_LOCKED = 3;
    /**
     * No image exists for SHUFFLE, so paint draws nothing in this state.
     */
    public static final int DIE_STATE_SHUFFLE = 4;

    //die instance
    private static DieProvider m_hInstance = null;
    //unknown die image
    private RotatedImage m_imgUnknown = null;
    //normal die image
    private RotatedImage m_imgNormal = null;
    //pressed die
    private RotatedImage m_imgPressed = null;
    //locked die
    private RotatedImage m_imgLocked = null;

    /**
     * loads the die images
     */
    private DieProvider(Context hContext) {
        m_imgUnknown = new RotatedImage(new Rect(0, 0, 48, 48), R.drawable.dice_unknown, true, hContext);
        m_imgNormal = new RotatedImage(new Rect(0, 0, 48, 48), R.drawable.dice_final, true, hContext);
        // The pressed and locked boxes are 64 by 64, extending 8 px past each side of the 48 by 48
        // die box.
        m_imgPressed = new RotatedImage(new Rect(-8, -8, 56, 56), R.drawable.dice_pressed, true, hContext);
        m_imgLocked = new RotatedImage(new Rect(-8, -8, 56, 56), R.drawable.dice_locked, true, hContext);
    }

    /**
     * one and only getter
     */
    public static DieProvider i() {
        // This is null before init and after deinit.
        return m_hInstance;
    }

    /**
     * initialisation
     */
    public static void init(Context hContext) {
        l.v("DieProvider - init");
        // Any earlier instance is replaced without its images being freed.
        m_hInstance = new DieProvider(hContext);
    }

    /**
     * to free the images
     */
    public void deinit() {
        // After this call the instance has no images left, and i() returns null until init runs
        // again.
        l.v("DieProvider - deinit");
        m_imgUnknown.deinit();
        m_imgNormal.deinit();
        m_imgPressed.deinit();
        m_imgLocked.deinit();
        m_imgUnknown = null;
        m_imgNormal = null;
        m_imgPressed = null;
        m_imgLocked = null;
        m_hInstance = null;
    }

    /**
     * to paint one dieface
     *
     * @param iX            the x position in pixels
     * @param iY            the y position in pixels
     * @param iDieState     state of die to see wether it is normal or outlined for locking
     * @param iRotation     rotation value
     * @param iFace         the actual die value
     * @param iVariation    the image variation index of the die
     * @param hPaint        some paint with maybe an alpha filter
     * @param hCanvas       the canvas
     */
    public void paint(int iX, int iY, int iDieState, int iRotation, int iFace, int iVariation, Paint hPaint, Canvas hCanvas) {
        // Unknown states fall through to default and draw nothing.
        switch (iDieState) {
            case DIE_STATE_UNKNOWN:
                m_imgUnknown.paint(iX, iY, iDieState, iRotation, iFace, iVariation, hPaint, hCanvas);
                break;
            case DIE_STATE_NORMAL:
                m_imgNormal.paint(iX, iY, iDieState, iRotation, iFace, iVariation, hPaint, hCanvas);
                break;
            case DIE_STATE_PRESSED:
                m_imgPressed.paint(iX, iY, iDieState, iRotation, iFace, iVariation, hPaint, hCanvas);
                break;
            case DIE_STATE_LOCKED:
                m_imgLocked.paint(iX, iY, iDieState, iRotation, iFace, iVariation, hPaint, hCanvas);
                break;
            default:
                break;
        }
    }
}
