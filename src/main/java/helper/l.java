package helper;

import android.util.Log;

/**
 * Short logging calls, all under the application's tag.
 */
public final class l
{
	public static void v(String sMsg)
	{
		Log.v(Constants.APP_TAG, sMsg);
	}

	public static void w(String sMsg)
	{
		Log.w(Constants.APP_TAG, sMsg);
	}

	public static void e(String sMsg)
	{
		Log.e(Constants.APP_TAG, sMsg);
	}
}
