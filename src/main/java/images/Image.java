/*
 * Draws a bitmap from ImageProvider into a destination rectangle, either the stored source area or
 * a sized piece of it at given coordinates. The constructors fetch the bitmap and set the draw
 * area to the bitmap's size; setDrawPosition moves and resizes that area and crops the source to
 * match. Both paint methods fetch the bitmap again if it was recycled.
 */
package images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import helper.Global;
import helper.l;

public final class Image
{
    /**= defines ==================================================**/

    private Point m_ptDrawPosition = null;
    /**
     * Shared with ImageProvider's cache, not owned here; it is replaced when found recycled.
     */
    private Bitmap m_bmpImage = null;
    private Rect m_recDrawArea = new Rect();
    private Rect m_recSrcArea = new Rect();
               
    /**
     * Scratch rectangles reset on each sized paint call, so painting creates no Rect.
     */
    private Rect m_recSrcTmp = new Rect();
    private Rect m_recDstTmp = new Rect();

    private final int m_iRessource;
    private final boolean m_bTransparent;
    private final Context m_hContext;

    /**= methods ==================================================**/
    /* Texture Position is upper left corner*/

    public Image(int iRessource, boolean bTranparent, Context hContext)
    {
        m_iRessource = iRessource;
        m_bTransparent = bTranparent;
        m_hContext = hContext;

        // The point is translated but the draw area below starts at 0,0 with the bitmap's size.
        m_ptDrawPosition = new Point(0, 0);
        Global.i().translatePoint(m_ptDrawPosition);
        m_bmpImage = ImageProvider.i().getBitmap(iRessource, bTranparent, hContext);
        m_recSrcArea.set(0, 0, m_bmpImage.getWidth(), m_bmpImage.getHeight());
        m_recDrawArea.set(m_recSrcArea);
    }

    public Image(Point ptDrawPosition, int iRessource, boolean bTransparent, Context hContext)
    {
        m_iRessource = iRessource;
        m_bTransparent = bTransparent;
        m_hContext = hContext;

        // new Point copies the caller's point, so the translation does not change the caller's
        // object.
        m_ptDrawPosition = new Point(ptDrawPosition);
        Global.i().translatePoint(m_ptDrawPosition);
        m_bmpImage = ImageProvider.i().getBitmap(iRessource, bTransparent, hContext);
        m_recSrcArea.set(0, 0, m_bmpImage.getWidth(), m_bmpImage.getHeight());
        m_recDrawArea.set(m_ptDrawPosition.x, m_ptDrawPosition.y, m_ptDrawPosition.x + m_bmpImage.getWidth(), m_ptDrawPosition.y + m_bmpImage.getHeight());
    }
       
    //a width or height of -1 keeps the bitmap's own size
    public void setDrawPosition(int iX, int iY, int iWidth, int iHeight)
    {
        m_ptDrawPosition.set(iX, iY);
        m_recDrawArea.set(m_ptDrawPosition.x,
                            m_ptDrawPosition.y,
                            m_ptDrawPosition.x + (iWidth == -1 ? m_bmpImage.getWidth() : iWidth),
                            m_ptDrawPosition.y + (iHeight == -1 ? m_bmpImage.getHeight() : iHeight));
        
        // The source is cut to the same size as the draw area, so the bitmap is cropped, not
        // stretched. A width of 50 on a 100 wide bitmap draws its left 50 pixels at 1:1, and a
        // later -1 takes the whole bitmap again.
        if(m_recDrawArea.width() != m_recSrcArea.width())
        {
            // Only right and bottom change; left and top stay at 0, so the crop always keeps the
            // bitmap's top-left part.
            m_recSrcArea.right = m_recDrawArea.width();
        }
        if(m_recDrawArea.height() != m_recSrcArea.height())
        {
            m_recSrcArea.bottom = m_recDrawArea.height();
        }
    }    

    public void paint(Canvas hCanvas, Paint hPaint)
    {
        // With no bitmap, l.w is called and nothing is drawn.
        if(m_bmpImage == null)
        {
            l.w("Attempt was made to paint deallocated image");
        }
        else
        {
            // The bitmap was recycled elsewhere. getBitmap decodes it again, and keeps a fresh copy
            // that another image has already fetched.
            if(m_bmpImage.isRecycled())
            {
                m_bmpImage = ImageProvider.i().getBitmap(m_iRessource, m_bTransparent, m_hContext);
            }

            hCanvas.drawBitmap(m_bmpImage, m_recSrcArea, m_recDrawArea, hPaint);
        }
    }

    /**
     * Draws an iWidth by iHeight piece from the source area's top-left corner, at 1:1, to iX, iY.
     * For 10, 20, 30, 40 the source is 0, 0 to 30, 40 and the target 10, 20 to 40, 60.
     */
    public void paint(int iX, int iY, int iWidth, int iHeight, Canvas hCanvas, Paint hPaint)
    {
        if(m_bmpImage == null)
        {
            l.w("Attempt was made to paint deallocated image");
        }
        else
        {
            if(m_bmpImage.isRecycled())
            {
                m_bmpImage = ImageProvider.i().getBitmap(m_iRessource, m_bTransparent, m_hContext);
            }

            m_recSrcTmp.set(m_recSrcArea.left, m_recSrcArea.top, m_recSrcArea.left + iWidth, m_recSrcArea.top + iHeight);
            m_recDstTmp.set(iX, iY, iX + iWidth, iY + iHeight);
            hCanvas.drawBitmap(m_bmpImage, m_recSrcTmp, m_recDstTmp, hPaint);
        }
    }

    public Rect getDrawArea()
    {
        // Returns the live rectangle, so a caller that changes it moves the image.
        return m_recDrawArea;
    }
}
