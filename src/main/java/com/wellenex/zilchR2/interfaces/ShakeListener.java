package com.wellenex.zilchR2.interfaces;

/**
 * Shake updates with a direction, x and y differences, and a first-shake flag.
 */
public interface ShakeListener {
	
	public abstract void OnShake(int iDirection, float fDiffX, float fDiffY, boolean bFirstShake);

}
