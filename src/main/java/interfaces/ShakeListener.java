package interfaces;

/**
 * Shake callback with direction, x/y forces and the first-shake flag.
 */
public interface ShakeListener 
{
	public void OnShake(int iDirection, float fForceX, float fForceY, boolean bFirstShake);
}
