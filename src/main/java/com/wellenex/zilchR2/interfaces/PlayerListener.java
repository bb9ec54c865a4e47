package com.wellenex.zilchR2.interfaces;

import com.wellenex.zilchR2.player.Player;

/**
 * Passes both players on a switch and the changed amount on a change.
 */
public interface PlayerListener {
	
	public abstract void OnCurrentPlayerChanged(Player hOld, Player hNew);
	public abstract void OnPlayerScoreChanged(Player hPlayer, int iChangeAmount);

}
