package images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.wellenex.zilchR2.R;

import helper.Constants;
import helper.Global;
import helper.l;

/**
 * Class representing a set of images all representing a rotated version
 * of the same image. The source image is split into single images of the size of the
 * source rect. It is assumed that image index is given by row*cols+col
 */
public final class RotatedImage
{
	/**
	 * Tiles are drawn centred on a 48x48 box at the caller's position; see the offsets in paint().
	 */
	private static final int DEFAULT_WIDTH = 48;
	private static final int DEFAULT_HEIGHT = 48;
	
	private Rect m_recSrc = null;
	
	private int m_iRows = 0;
	private int m_iCols = 0;
	private Bitmap[][] m_arrBitmaps = null;
	private int m_iRessourceID = 0;
	private final boolean m_bTransparent;
	private final Context m_hContext;
	
	/**
	 * constructor
	 * 
	 * @param recSrc		size of a single image
	 * @param iRessourceID	image ressource ID
	 * @param bTransparent	image transparency
	 * @param hContext		image context
	 */
	public RotatedImage(final Rect recSrc,
						final int iRessourceID,
						final boolean bTransparent,
						final Context hContext)
	{
		l.v("RotatedImage - create " + this.toString());
		
		m_iRessourceID = iRessourceID;
		m_bTransparent = bTransparent;
		m_hContext = hContext;
	
		m_recSrc = recSrc;
		// m_recSrc is the caller's own Rect object, so any change translateRect makes to it is
		// also seen by the caller.
		Global.i().translateRect(m_recSrc);

		initBitmaps();
	}
	
	/**
	 * init dice bitmaps
	 */
	public void initBitmaps()
	{
		// release previous bitmaps (if any)
		if(m_arrBitmaps != null)
		{
			for(int i=0; i<m_arrBitmaps.length; i++)
			{
				for(int j=0; j<m_arrBitmaps[i].length; j++)
				{
					// Bitmaps are recycled only when Constants.RECYCLE is set, but the references
					// are dropped either way.
					if(Constants.RECYCLE)
						m_arrBitmaps[i][j].recycle();
				
					m_arrBitmaps[i][j] = null;
				}
			}
		}

		// get src image as a basis for transformation
		Bitmap bmpSrcImage = ImageProvider.i().getBitmap(m_iRessourceID,
														 m_bTransparent,
														 m_hContext);
		if(bmpSrcImage == null)
		{
			throw new RuntimeException("src image is null");
		}
		
		// determine number of rows/cols given the src rect size
		m_iRows = bmpSrcImage.getHeight() / m_recSrc.height();
		m_iCols = bmpSrcImage.getWidth() / m_recSrc.width();

		// perform plausibility check
		if((bmpSrcImage.getWidth() % m_recSrc.width()) != 0 || (bmpSrcImage.getHeight() % m_recSrc.height()) != 0)
		{
			// The source must split into whole tiles. For example, 288x96 with a 48x48 rect gives
			// 6 cols and 2 rows.
			throw new RuntimeException("Bitmap does not match src rect");
		}
		 
		// allocate memory for bitmap array
		Matrix hMatrix = new Matrix();
		// The angles are 0, 70 and 140 degrees, stepped by 70 at the end of each pass.
		final int NUM_ROTATIONS = 3;
		final int NUM_VARIATIONS = m_iRows*m_iCols;
		m_arrBitmaps = new Bitmap[NUM_VARIATIONS][NUM_ROTATIONS];
		
		// walk over all variations
		for(int iIdx=0; iIdx<NUM_VARIATIONS; iIdx++)
		{
			// walk over different rotations
			int iRot = 0;
			
			final int COL = iIdx % m_iCols;
			final int ROW = iIdx / m_iCols;
			
			for(int iRotIdx=0; iRotIdx<NUM_ROTATIONS; iRotIdx++)
			{
				hMatrix.reset();
				hMatrix.setRotate(iRot, m_recSrc.centerX(), m_recSrc.centerY());
				
				// With a rotation, createBitmap returns the bounds of the rotated tile, so sizes
				// differ per angle.
				m_arrBitmaps[iIdx][iRotIdx] = Bitmap.createBitmap(bmpSrcImage,
																		      m_recSrc.width()*COL,
																		      m_recSrc.height()*ROW,
																			  m_recSrc.width(),
																			  m_recSrc.height(),
																			  hMatrix,
																			  true);
				
				iRot += 70;
			}
		}
		
		// The source is not used after cutting, so it is dropped from the provider. initBitmaps
		// fetches it again if needed.
		ImageProvider.i().removeBitmap(m_iRessourceID);
		Runtime.getRuntime().gc();
	}

	/**
	 * paint image
	 * 
	 * @param iX			x pos
	 * @param iY			y pos
	 * @param iDieState		die state
	 * @param iRotIdx		index of rotation-bitmaps stack used
	 * @param iValue		image value index
	 * @param iVariation	image variation index
	 * @param hPaint		paint color
	 * @param hCanvas		draw canvas
	 */
	public void paint(final int iX,
					  final int iY,
					  final int iDieState,
					  final int iRotIdx,
					  int iValue,
					  final int iVariation,
					  final Paint hPaint,
					  final Canvas hCanvas)
	{
		// the unknown die image has a single value only
		iValue = m_iRessourceID == R.drawable.dice_unknown ? 0 : iValue;
		
		// Variation selects the tile row and value the column. For example, 6 cols, variation 1,
		// value 2 gives tile 8.
		int iVarIdx = m_iCols*iVariation + iValue;
		
		if(iVarIdx < 0 || iVarIdx >= m_arrBitmaps.length || iRotIdx < 0 || iRotIdx >= m_arrBitmaps[iVarIdx].length)
		{
			throw new RuntimeException("Invalid bitmap index");
		}
		
		// One recycled tile rebuilds the whole set, which fetches the source image again.
		if(m_arrBitmaps[iVarIdx][iRotIdx].isRecycled())
		{
			initBitmaps();
		}
		
		final int WIDTH = m_arrBitmaps[iVarIdx][iRotIdx].getWidth();
		final int HEIGHT = m_arrBitmaps[iVarIdx][iRotIdx].getHeight();
		// This centres a rotated tile on the 48x48 box. A 48-wide tile at 70 degrees is about 62
		// wide, so the offset is 7.
		final int XOFFSET = (WIDTH - DEFAULT_WIDTH)/2;
		final int YOFFSET = (HEIGHT- DEFAULT_HEIGHT)/2;
		
		hCanvas.drawBitmap(m_arrBitmaps[iVarIdx][iRotIdx],
						   iX-XOFFSET,
						   iY-YOFFSET,
						   hPaint);
	}
	
	/**
	 * de-init ressources
	 */
	public void deinit()
	{
		l.v("RotatedImage - deinit " + this.toString());
		for(int i=0; i<m_arrBitmaps.length; i++)
		{
			for(int j=0; j<m_arrBitmaps[i].length; j++)
			{
				if(Constants.RECYCLE)
					m_arrBitmaps[i][j].recycle();
					
				m_arrBitmaps[i][j] = null;
			}
		}
	}
}
