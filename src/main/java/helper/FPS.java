package helper;

import android.os.SystemClock;

/**
 * Frame timing for the game loop. count() is called once per frame; getSpeedFactor() is the last
 * frame's duration over Constants.TIME_PER_FRAME, so animations scaled by it move at the same
 * speed whatever the frame rate (a frame of 66 ms gives 2).
 */
public final class FPS
{
	private static long m_lLastFrameTime = 0;
	private static float m_fSpeedFactor = 1.0f;

	public static void count()
	{
		final long lNow = SystemClock.uptimeMillis();
		// The first frame has no predecessor and keeps the factor of 1.
		if(m_lLastFrameTime != 0)
			m_fSpeedFactor = (float)(lNow - m_lLastFrameTime) / Constants.TIME_PER_FRAME;
		m_lLastFrameTime = lNow;
	}

	public static float getSpeedFactor()
	{
		return m_fSpeedFactor;
	}
}
