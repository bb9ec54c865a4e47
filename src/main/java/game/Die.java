/*
 * Stores one die's value along with its locked and pressed flags, and passes each new roll result
 * to its DieDisplay. The constructor links the display back to this die.
 */
package game;

import helper.Constants;

/**
 * Handles one die in both logic and display
 */
public final class Die
    {
    private final DieDisplay m_hDisplay;
    /**
     * -1 means no value yet; reset() restores it.
     */
    private int m_iCurrentValue     = -1;
    private boolean m_bLocked       = false;
    private boolean m_bPressed      = false;

    public Die(DieDisplay hDisplay)
        {
        m_hDisplay = hDisplay;
        m_hDisplay.setDie(this);
        }

    public DieDisplay getDisplay()
        {
        return m_hDisplay;
        }

    public void reset()
        {
        m_bLocked = false;
        m_bPressed = false;
        m_iCurrentValue = -1;
        }

    public void lock(boolean bLock)
        {
        m_bLocked = bLock;
        }

    public boolean isLocked()
        {
        return m_bLocked;
        }

    public void toggle()
        {
        m_bPressed = !m_bPressed;
        }

    public void press(boolean bPress)
        {
        m_bPressed = bPress;
        }

    public boolean isPressed()
        {
        return m_bPressed;
        }

    public void shuffle(int iResult)
        {
        // Only results 1 to DIE_FACES are accepted; anything else throws, leaving the stored value
        // and the display unchanged.
        if(iResult <= 0 || iResult > Constants.DIE_FACES)
            throw new RuntimeException("Invalid shuffle result");
        m_iCurrentValue = iResult;
        m_hDisplay.shuffle(iResult);
        }

    public int getResult()
        {
        return m_iCurrentValue;
        }
    }
