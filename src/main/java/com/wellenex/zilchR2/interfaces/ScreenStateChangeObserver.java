package com.wellenex.zilchR2.interfaces;

import com.wellenex.zilchR2.screens.Screen;

/**
 * Receives the screen whose state changed and its new state.
 */
public interface ScreenStateChangeObserver {
	abstract public void OnScreenStateChange(Screen hScreen, int iNewState);
}
