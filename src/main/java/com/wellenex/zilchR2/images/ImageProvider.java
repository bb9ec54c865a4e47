package com.wellenex.zilchR2.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.wellenex.zilchR2.R;
import com.wellenex.zilchR2.helper.Constants;
import com.wellenex.zilchR2.helper.Global;

import java.util.Map;
import java.util.TreeMap;

/**
 * Caches decoded bitmaps by resource ID, and every caller shares the same instance. Recycling one
 * through removeBitmap or deinit affects everyone who holds it.
 */
public final class ImageProvider
{
	// Singleton
	private static ImageProvider m_hInstance = null;

	// Members
	private Map<Integer, Bitmap> m_tBitmaps = new TreeMap<Integer, Bitmap>();

	// Singleton
	public static ImageProvider i()
	{
		return m_hInstance;
	}

	public static void init(Context hContext)
	{
		m_hInstance = new ImageProvider(hContext);
	}

	// Public methods
	public void deinit()
	{
		// Cleanup
		for (Integer iKey : m_tBitmaps.keySet())
		{
			Bitmap bmpCurrent = m_tBitmaps.get(iKey);

			// Recycled bitmaps must not be drawn again by the Image or AnimatedImage objects that
			// hold them.
			bmpCurrent.recycle();
		}
		m_tBitmaps.clear();

		m_hInstance = null;
	}

	/**
	 * The first request for an ID fixes its format and scale, and later calls ignore bTransparent.
	 * Opaque bitmaps become RGB_565, which has no alpha channel. If either axis factor is not 1.0,
	 * the bitmap is scaled by getActualScaleFactor on both axes.
	 */
	public Bitmap getBitmap(int iRessourceID, boolean bTransparent, Context hContext)
	{
		// Prepare result
		Bitmap hBitmap = null;

		// Bitmap already loaded?
		if (m_tBitmaps.containsKey(iRessourceID))
		{
			// Get from collection
			hBitmap = m_tBitmaps.get(iRessourceID);
		}
		else
		{
			// Get from ressources
			hBitmap = BitmapFactory.decodeResource(hContext.getResources(), iRessourceID);

			// Handle alpha availability
			if (!bTransparent)
			{
				// Create copy
				Bitmap hBitmapCopy = hBitmap.copy(Bitmap.Config.RGB_565, false);

				// Recycle original
				hBitmap.recycle();

				// Switch
				hBitmap = hBitmapCopy;
			}

			// Handle scale requirement
			if (Global.i().getXScaleFactor() == 1.0 && Global.i().getYScaleFactor() == 1.0)
			{
				// Add to collection
				m_tBitmaps.put(iRessourceID, hBitmap);
			}
			else
			{
				// Create matrix
				Matrix hMatrix = new Matrix();

				// Set scale
				hMatrix.setScale(Global.i().getActualScaleFactor(),
						Global.i().getActualScaleFactor());

				// Create scaled bitmap
				Bitmap hScaledBitmap = Bitmap.createBitmap(hBitmap, 0, 0, hBitmap.getWidth(), hBitmap.getHeight(),
						hMatrix, true);

				// Recycle original
				hBitmap.recycle();

				// Add to collection
				m_tBitmaps.put(iRessourceID, hScaledBitmap);

				// Update output
				hBitmap = hScaledBitmap;
			}
		}

		// Return
		return hBitmap;
	}

	/**
	 * Creates a new image from a subset of a bitmap
	 * 
	 * @param iRessourceID
	 *            The ressource id
	 * @param bTransparent
	 *            Alpha channel needed
	 * @param recArea
	 *            Area defining subset
	 * @return New image
	 */
	public Bitmap getBitmap(int iRessourceID, boolean bTransparent, Rect recArea, Context hContext)
	{
		// Get bitmap
		Bitmap bmpSource = getBitmap(iRessourceID, bTransparent, hContext);

		// Create sub image
		return Bitmap.createBitmap(bmpSource, recArea.left, recArea.top, recArea.width(), recArea.height());
	}

	/**
	 * Throws if the ID is not cached. Removing it means the next getBitmap decodes it again.
	 */
	public void removeBitmap(int iRessourceID)
	{
		// Sanity check
		if (!m_tBitmaps.containsKey(iRessourceID))
		{
			throw new RuntimeException("Tried to remove non existing bitmap");
		}

		// Get from collection
		Bitmap bmpImage = m_tBitmaps.get(iRessourceID);

		// Recycle
		bmpImage.recycle();

		// Remove from collection
		m_tBitmaps.remove(iRessourceID);
	}

	// Private methods
	private ImageProvider(Context hContext)
	{
		// Loading background
		Bitmap bmpBG = getBitmap(R.drawable.bg, false, hContext);

		// Rotate background and add to collection
		Bitmap bmpBG_L = rotate(bmpBG, -90, bmpBG.getWidth() / 2.0f, bmpBG.getHeight() / 2.0f);
		// The background is turned a quarter turn counter-clockwise, so its width and height swap.
		// It is stored under key 1, and getBitmap(1, ...) returns it.
		m_tBitmaps.put(Constants.RESSOURCE_LAND_BG, bmpBG_L);
	}

	private Bitmap rotate(Bitmap bmpSource, float fDegrees, float fX, float fY)
	{
		// Create rotation matrix
		Matrix hMatrix = new Matrix();

		// Rotate drawable
		hMatrix.setRotate(fDegrees, fX, fY);

		// Apply transformation
		return Bitmap.createBitmap(bmpSource, 0, 0, bmpSource.getWidth(), bmpSource.getHeight(), hMatrix, true);
	}
}
