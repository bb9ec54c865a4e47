/*
 * Holds one process-wide cache of decoded bitmaps keyed by resource id, which Image, AnimatedImage
 * and PartialImage all read from. init builds the single instance: it fills two decode option
 * sets, ARGB_8888 for transparent images and RGB_565 for opaque ones, and caches a rotated copy of
 * the background under Constants.RESSOURCE_LAND_BG. getBitmap returns a cached bitmap, or decodes
 * it, scales it by Global's actual scale factor and caches the result; a cached bitmap found
 * recycled is decoded again. i() returns null before init and after deinit, which empties the
 * cache and recycles its bitmaps when Constants.RECYCLE is set.
 */
package images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.wellenex.zilchR2.R;

import helper.Constants;
import helper.Global;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class ImageProvider
{
     /**= defines ==================================================**/

    private static ImageProvider m_hInstance = null;
    /**
     * One 16 KiB scratch buffer given to both option sets.
     */
    private static final byte[] TMP_STORAGE = new byte[16*1024];
    /**
     * The option sets are static but filled in the constructor, so each init sets them again.
     */
    private static final BitmapFactory.Options m_optOpaque = new BitmapFactory.Options();
    private static final BitmapFactory.Options m_optTransparent = new BitmapFactory.Options();
    /**
     * Keyed by resource id, plus Constants.RESSOURCE_LAND_BG for the rotated background.
     */
    private final Map<Integer, Bitmap> m_tBitmaps = new TreeMap<Integer, Bitmap>();




    /**= methods ==================================================**/

    private ImageProvider(Context hContext)
    {
        m_optTransparent.inDither = false;
        m_optTransparent.inJustDecodeBounds = false;
        m_optTransparent.inSampleSize = 1;
        m_optTransparent.mCancel = false;
        m_optTransparent.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // No density scaling on decode; getBitmap instead scales once by Global's actual scale
        // factor.
        m_optTransparent.inScaled = false;
        m_optTransparent.inDensity = 0;
        m_optTransparent.inTargetDensity = 0;
        m_optTransparent.inTempStorage = TMP_STORAGE;

        m_optOpaque.inDither = false;
        m_optOpaque.inJustDecodeBounds = false;
        m_optOpaque.inSampleSize = 1;
        m_optOpaque.mCancel = false;
        m_optOpaque.inPreferredConfig = Bitmap.Config.RGB_565;
        m_optOpaque.inScaled = false;
        m_optOpaque.inDensity = 0;
        m_optOpaque.inTargetDensity = 0;
        m_optOpaque.inTempStorage = TMP_STORAGE;

        // Decoded opaque through getBitmap, so the scaled background is also cached under its own
        // id. Rotating by -90 about the centre gives swapped sides, so a 480 by 800 bitmap becomes
        // 800 by 480.
        Bitmap bmpBG = getBitmap(R.drawable.bg, false, hContext);
        Bitmap bmpBG_L = rotate(bmpBG, -90, (float) bmpBG.getWidth()/2, (float) bmpBG.getHeight()/2);
        m_tBitmaps.put(Constants.RESSOURCE_LAND_BG, bmpBG_L);
    }
        
    public static ImageProvider i()
    {
        return m_hInstance;
    }

    public static void init(Context  hContext)
    {
        m_hInstance = new ImageProvider(hContext);
    }

    public void deinit()
    {
        Iterator<Integer> it = m_tBitmaps.keySet().iterator();
        // Bitmaps are recycled only when Constants.RECYCLE is set; the map is cleared either way.
        if(Constants.RECYCLE)
		{
			while(it.hasNext())
			{
				m_tBitmaps.get(it.next()).recycle();
			}
        }
        m_tBitmaps.clear();
        m_hInstance = null;
    }

    public Bitmap getBitmap(int iRessourceID, boolean bTransparent, Context hContext)
    {
        Bitmap hRoot = null;
        Bitmap bmpResult;
        Matrix hMatrix = null;

        //we already have this bitmap, return it
        if(m_tBitmaps.containsKey(iRessourceID))
        {
            bmpResult = m_tBitmaps.get(iRessourceID);
            if(bmpResult == null)
            {
                throw new RuntimeException("result is null");
            }
            else if(bmpResult.isRecycled())
            {
                m_tBitmaps.remove(iRessourceID);
                //continue below
            }
            else
            {
                return bmpResult;
            }
        }

        //no bitmap was found/last one was recycled, load it from the resources
        hRoot = BitmapFactory.decodeResource(hContext.getResources(), iRessourceID, bTransparent ? m_optTransparent : m_optOpaque);
        // At a factor of exactly 1.0 the decoded bitmap is cached as is. Otherwise a filtered,
        // scaled copy is cached, so 1.5 turns 100 by 60 into 150 by 90, and the decoded original
        // is recycled only when Constants.RECYCLE is set.
        if(Global.i().getActualScaleFactor() == 1.0f)
        {
            m_tBitmaps.put(iRessourceID, hRoot);
            bmpResult = hRoot;
        }
        else
        {
            hMatrix = new Matrix();
            hMatrix.setScale(Global.i().getActualScaleFactor(), Global.i().getActualScaleFactor());
            Bitmap hScaledBitmap = Bitmap.createBitmap(hRoot, 0, 0, hRoot.getWidth(), hRoot.getHeight(), hMatrix, true);
            if(Constants.RECYCLE)
            {
                hRoot.recycle();
            }
            m_tBitmaps.put(iRessourceID, hScaledBitmap);
            bmpResult = hScaledBitmap;
        }

        if(bmpResult == null)
        {
            throw new RuntimeException("result is null");
        }
        else
        {
            return bmpResult;
        }
    }

    /**
     * Crops from the cached, scaled bitmap, so recArea is in scaled pixels. The crop is a new
     * bitmap on each call and is not cached.
     */
    public Bitmap getBitmap(int iRessourceID, boolean bTransparent, Rect recArea, Context hContext)
    {
        Bitmap bmpSource = getBitmap(iRessourceID, bTransparent, hContext);
        
        return Bitmap.createBitmap(bmpSource, recArea.left, recArea.top, recArea.width(), recArea.height());
    }

    public void removeBitmap(int iRessourceID)
    {
        // With Constants.RECYCLE the bitmap is recycled, and images still holding it fetch a new
        // one on their next paint. Without it they keep the old bitmap while getBitmap decodes
        // another.
        Bitmap bmpRessource = m_tBitmaps.remove(iRessourceID);
        if(bmpRessource != null && Constants.RECYCLE)
		{
			bmpRessource.recycle();
		}
    }
    
    private Bitmap rotate(Bitmap bmpSource, float fDegrees, float fX, float fY)
    {
		// A rotation of 0 throws; otherwise the result is a filtered copy rotated about fX, fY.
		if(fDegrees == 0)
        {
            throw new RuntimeException("Invalid rotation");
        }
        Matrix hMatrix = new Matrix();
		hMatrix.setRotate(fDegrees, fX, fY);
        return Bitmap.createBitmap(bmpSource, 0, 0, bmpSource.getWidth(), bmpSource.getHeight(), hMatrix, true);
	}
}
