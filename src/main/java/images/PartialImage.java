/*
 * Draws one rectangular cell of a bitmap, such as a frame of a sheet laid out as a grid of equal
 * cells, into a destination rectangle. The constructors pass the source rectangle to Global's
 * translateRect. The grid size comes from the bitmap size divided by the cell size, and setIndex
 * picks a cell either by column and row or by one row-major index. The paint methods draw at the
 * stored destination, at an offset from the stored point with optional rotation, or a sized piece
 * at given coordinates, and each fetches the bitmap again if it was recycled.
 */
package images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import helper.Global;

public final class PartialImage
{
     /**= defines ==================================================**/
    private Bitmap m_bmpImage = null;
    private Rect m_recSrc = new Rect();
    private Rect m_recDst = new Rect();
    private Rect m_recSrcTmp = new Rect();
    private Rect m_recDstTmp = new Rect();
    private Point m_ptOffset = null;
    private Matrix m_hMatrix = new Matrix();

    private final int m_iRessource;
    private final boolean m_bTransparent;
    private final Context m_hContext;

    /**= methods ==================================================**/
    /* Texture Position is upper left corner*/

    public PartialImage(Rect recSrc, int iRessource, boolean bTransparent, Context hContext)
    {
        m_iRessource = iRessource;
        m_bTransparent = bTransparent;
        m_hContext = hContext;

        // The caller's Rect becomes the source rectangle itself, so setIndex later changes that
        // same object.
        m_recSrc = recSrc;
        Global.i().translateRect(m_recSrc);
        m_ptOffset = new Point(0, 0);
        m_recDst.set(0, 0, m_recSrc.width(), m_recSrc.height());
        m_bmpImage = ImageProvider.i().getBitmap(iRessource, bTransparent, hContext);
    }

    public PartialImage(Rect recSrc, Point ptDest, int iRessource, boolean bTransparent, Context hContext)
    {
        m_iRessource = iRessource;
        m_bTransparent = bTransparent;
        m_hContext = hContext;

        m_recSrc = recSrc;
        Global.i().translateRect(m_recSrc);
        Global.i().translatePoint(ptDest);
        // The caller's translated point is kept and used as the base for the offset paint.
        m_ptOffset = ptDest;
        m_recDst.set(m_ptOffset.x, m_ptOffset.y, m_ptOffset.x + m_recSrc.width(), m_ptOffset.y + m_recSrc.height());
        m_bmpImage = ImageProvider.i().getBitmap(iRessource, bTransparent, hContext);
    }

    public void setOffset(int iX, int iY)
    {
        // Moves the destination without translating the coordinates; m_ptOffset is left as it was.
        m_recDst.offsetTo(iX, iY);
    }

    public void paint(Canvas hCanvas, Paint hPaint)
    {
        if(m_bmpImage.isRecycled())
        {
            m_bmpImage = ImageProvider.i().getBitmap(m_iRessource, m_bTransparent, m_hContext);
        }

        hCanvas.drawBitmap(m_bmpImage, m_recSrc, m_recDst, hPaint);
    }

    public void paint(float fRotation, Canvas hCanvas, Paint hPaint)
    {
        if(m_bmpImage.isRecycled())
        {
            m_bmpImage = ImageProvider.i().getBitmap(m_iRessource, m_bTransparent, m_hContext);
        }
        
        if(fRotation == 0.0f)
        {
            hCanvas.drawBitmap(m_bmpImage, m_recSrc, m_recDst, hPaint);
        }
        else
        {
            m_hMatrix.reset();
            m_hMatrix.setTranslate(m_recDst.centerX(), m_recDst.centerY());
            m_hMatrix.setRotate(fRotation, m_recDst.centerX(), m_recDst.centerY());
            hCanvas.setMatrix(m_hMatrix);
            hCanvas.drawBitmap(m_bmpImage, m_recSrc, m_recDst, hPaint);
            hCanvas.setMatrix(null);
        }
    }

    /**
     * The destination is rebuilt on each call from m_ptOffset plus iX, iY at the cell's size. For
     * an offset of 100, 50, iX 10, iY 0 and a 32 by 32 cell it is 110, 50 to 142, 82. A rotation
     * turns the canvas about the destination's centre between save and restore.
     */
    public void paint(int iX, int iY, float fRotation, Canvas hCanvas, Paint hPaint)
    {
        if(m_bmpImage.isRecycled())
        {
            m_bmpImage = ImageProvider.i().getBitmap(m_iRessource, m_bTransparent, m_hContext);
        }
        m_recDst.set(m_ptOffset.x + iX, m_ptOffset.y + iY, m_ptOffset.x + iX + m_recSrc.width(), m_ptOffset.y + iY + m_recSrc.height());

        if(fRotation == 0.0f)
        {
            hCanvas.drawBitmap(m_bmpImage, m_recSrc, m_recDst, hPaint);
        }
        else
        {
            hCanvas.save();
            hCanvas.rotate(fRotation, m_recDst.centerX(), m_recDst.centerY());
            hCanvas.drawBitmap(m_bmpImage, m_recSrc, m_recDst, hPaint);
            hCanvas.restore();
        }
    }

    public void paint(int iX, int iY, int iWidth, int iHeight, Canvas hCanvas, Paint hPaint)
    {
        if(m_bmpImage.isRecycled())
        {
            m_bmpImage = ImageProvider.i().getBitmap(m_iRessource, m_bTransparent, m_hContext);
        }

        // Takes a piece from the current cell's top-left corner, and it is not limited to the
        // cell.
        m_recSrcTmp.set(m_recSrc.left, m_recSrc.top, m_recSrc.left + iWidth, m_recSrc.top + iHeight);
        m_recDstTmp.set(iX, iY, iX + iWidth, iY + iHeight);
        hCanvas.drawBitmap(m_bmpImage, m_recSrcTmp, m_recDstTmp, hPaint);
    }

    public int getHSize()
    {
        // Columns by integer division; a bitmap 256 wide with 64 wide cells has 4, and leftover
        // pixels are never indexed.
        return m_bmpImage.getWidth() / m_recSrc.width();
    }

    public int getVSize()
    {
        return m_bmpImage.getHeight() / m_recSrc.height();
    }

    /**
     * Cells keep the current cell size; with 64 by 32 cells, column 2 and row 1 select 128, 32 to
     * 192, 64. A column or row outside the grid throws.
     */
    public void setIndex(int iXIndex, int iYIndex)
    {
        if(iXIndex < 0 || iYIndex < 0 || iXIndex >= getHSize() || iYIndex >= getVSize())
        {
            throw new RuntimeException("Invalid index supplied." + "  res:" + m_iRessource + " x: " + iXIndex + " y: " + iYIndex + " hsize: " + getHSize() + " vsize: " + getVSize());
        }
        
        int iWidth = m_recSrc.width();
        int iHeight = m_recSrc.height();
		int iLeft = iXIndex*iWidth;
		int iTop = iYIndex*iHeight;
        m_recSrc.set(iLeft, iTop, iLeft+iWidth, iTop+iHeight);
    }

    public void setIndex(int iIndex)
    {
        // Row-major: with 4 columns, index 6 is column 2, row 1.
        if(iIndex < 0 || iIndex >= (getHSize() * getVSize()))
		{
			throw new RuntimeException("Invalid index supplied");
		}
        setIndex(iIndex%getHSize(), iIndex/getHSize());
    }

    public void setRandomIndex(int iColumn)
    {
    }

    public void setRandomIndex()
    {
		int iHSize = getHSize();
        int iVSize = getVSize();
        // The drawn value is split into column and row the same way; setIndex throws if it lies
        // outside the grid.
        int iIndex = Global.i().getRamdomInt(0, iHSize*iVSize);
        setIndex(iIndex%iHSize, iIndex/iHSize);
    }

    public Rect getDrawArea()
    {
        // Returns the live destination rectangle, not a copy.
        return m_recDst;
    }
}
