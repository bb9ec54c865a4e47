package com.wellenex.zilchR2.interfaces;

import com.wellenex.zilchR2.game.GameButton;

/**
 * Receives the clicked button with its pressed state, user data and automatic flag.
 */
public interface ClickListener {
	public void OnClick(GameButton hButton, boolean bPressed, int iUserData, boolean bAutomatically);
}
