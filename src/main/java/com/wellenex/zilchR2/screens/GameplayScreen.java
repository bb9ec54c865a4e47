package com.wellenex.zilchR2.screens;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;

import com.wellenex.zilchR2.R;
import com.wellenex.zilchR2.game.Game;
import com.wellenex.zilchR2.helper.Constants;
import com.wellenex.zilchR2.helper.l;
import com.wellenex.zilchR2.images.ImageProvider;
import com.wellenex.zilchR2.interfaces.ScreenChangeObserver;

/**
 * Registered under key 2 in ScreenManager; getScreenType must return the same key.
 */
public final class GameplayScreen extends Screen
{
    /**
     * The game
     */
    private Game m_hGame = null;

    /**
     * Constructor.
     * @param hObserver Screen change observer.
     * @param hContext Context.
     */
    public GameplayScreen(ScreenChangeObserver hObserver, Context hContext)
    {
        super(hObserver, hContext);
        m_bmpBackground = ImageProvider.i().getBitmap(R.drawable.bg_gameplay, false, m_hContext);

        // Created once, when ScreenManager builds all screens, and reused across every init/deinit
        // cycle of this screen.
        m_hGame = new Game(hContext);
    }

    /*
     *------------------------- Public --------------------------
     */

    /**
     * Initializes the gameplay screen.
     * @see Screen.init
     */
    @Override
    public void init()
    {
        m_hGame.init();
        super.init();
    }

    /**
     * De-Initializes the gameplay screen.
     * @see Screen.deinit
     */
    @Override
    public void deinit()
    {
        super.deinit();

        m_hGame.deinit();

    } /* deinit */

    /**
     * Paints the gameplay screen.
     * @see Screen.invalidate
     */
    @Override
    public void invalidate(Canvas hCanvas)
    {
        // clear screen
        m_cvBuffer.drawBitmap(m_bmpBackground, 0, 0, null);

        // Everything is drawn into the shared buffer canvas. super.invalidate must come last
        // because it either copies that buffer to the canvas or samples it for the pixelation
        // fade.
        m_hGame.paint(m_cvBuffer);

        super.invalidate(hCanvas);

    }  /* invalidate */

    /**
     * Timed update.
     * @see Screen.update
     */
    @Override
    public void update()
    {
        super.update();

        // The accept flag is false during fades, so the game keeps updating but is told not to
        // take input until the screen is active.
        m_hGame.update(m_bAcceptInput);

    } /* update */

    /**
     * Queries the pause state. When a screen is paused it will not process any inputs.
     * @see Screen.isPaused
     */
    @Override
    public boolean isPaused()
    {
        // Pause state comes from the game, not from the base class flag.
        return m_hGame.isPaused();

    } /* isPaused */

    /**
     * Reacts on a touch event.
     * @param iX X coordinate (in pixels).
     * @param iY Y coordinate.
     * @see Screen.OnTouch
     */
    @Override
    public void OnTouch(int iX, int iY)
    {
        if (!m_bAcceptInput)
        {
            return;
        }

        if (!isPaused())
        {
            m_hGame.OnTouch(iX, iY);
        }

    } /* OnTouch */

    @Override
    public void OnKey(int iKeyCode)
    {
        if (!m_bAcceptInput)
        {
            return;
        }

        if (isPaused())
        {
            return;
        }

        l.v("OnKey " + iKeyCode);
        switch (iKeyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Input is switched off first so further key presses during the fade-out are
                // ignored.
                m_bAcceptInput = false;
                // 0 is the ScreenManager key of the title screen.
                m_iNextScreen = Constants.SCREEN_TYPE_TITLE; // title screen
                setState(Screen.SCREEN_STATE_FADE_OUT);
                break;
        }
    }

    @Override
    public int getScreenType()
    {
        // Must match the key this screen is stored under in ScreenManager.
        return Constants.SCREEN_TYPE_GAMEPLAY;
    }
} /* class GameplayScreen */
