/*
 * Drives the game's button bar: a roll button, a bank button, a continue-roll button drawn at the
 * bank button's position, five function buttons that show the current scoring options, and a
 * fading free-roll image. The owner constructs it, calls init to load captions, then calls update
 * and paint each frame and forwards every touch through OnTouch. roll() and bank() swap between
 * the bank and continue-roll buttons and rewrite the roll caption. updateScores fills the function
 * buttons from ScoreCounter and refreshes the bank caption and colours. Die presses and
 * function-button clicks both come back here and trigger that refresh.
 */
package game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.wellenex.zilchR2.R;

import helper.Constants;
import helper.FPS;
import helper.Global;

import images.Image;

import interfaces.ClickListener;
import interfaces.DiePressListener;
import interfaces.GameActions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import player.Player;
import player.PlayerContainer;

public final class ButtonArea implements DiePressListener
    {
    // private Set of Buttons:
    private final String[] m_arrContinueRollCaption     = new String[2];
    private final String[] m_arrRollCaption             = new String[2];
    private final String[] m_arrBankCaption             = new String[2];
    /**
     * One two-string caption per function button slot, reused each time the scoring options
     * change.
     */
    private final String[][] m_arrActionCaption         = new String[NUM_FUNCTION_BUTTONS][2];
    private final GameButton m_btnContinueRoll;
    private final GameButton m_btnRoll;
    private final GameButton m_btnBank;
    private final GameButton[] m_arrFunctionButtons;
    /**
     * Target state of the free-roll image; update() moves m_fFreeRollAlpha toward 1 while this is
     * true and toward 0 otherwise.
     */
    private boolean m_bFreeRoll             = false;
    private float m_fFreeRollAlpha          = 0.0f;
    private String m_sRoll;
    private String m_sRoll2;
    private String m_sRoll2Alt;
    /**
     * A separate paint, so the alpha changes applied in paint() affect only the free-roll image.
     */
    private Paint m_hFreeRollPaint          = Global.i().getNewPaint(false);
    /**
     * Reused by updatePressedScore and emptied before each use.
     */
    private StringBuilder m_sbBankCaption   = new StringBuilder(10);
    private String m_sScoreSuffix           = null;
    private final Context m_hContext;
    /**
     * Selects the Japanese caption layout in bank() and roll(), where both caption lines are
     * replaced instead of only the second.
     */
    private boolean m_bJapanese             = false;
    private GameActions m_hActions          = null;
    private final Image m_imgFreeRoll;

    public ButtonArea(GameActions hActions, Context hContext)
        {
        // Read once at construction, so a later locale change does not alter the caption layout.
        if(Locale.getDefault().getLanguage().equals("ja"))
            m_bJapanese = true;
        m_hContext = hContext;
        m_hActions = hActions;
        // Both rows move up by the same ADMOB_HEIGHT when Constants.ADMOB_ENABLED is set, which
        // keeps their relative spacing.
        int iFunctionButtonY = 327;
        int iButtonTopY = 403;
        if(Constants.ADMOB_ENABLED)
            {iButtonTopY -= Constants.ADMOB_HEIGHT; iFunctionButtonY -= Constants.ADMOB_HEIGHT;}
        m_sScoreSuffix = hContext.getString(R.string.ScoreSuffix);
        // The free-roll image sits 12 units below the top of the roll/bank row.
        m_imgFreeRoll = new Image(new Point(51, iButtonTopY+12), R.drawable.free_roll, true,  hContext);
        if(Constants.ADMOB_ENABLED)
        {
        m_btnRoll = new GameButton(false, new Point(73, iButtonTopY), R.drawable.game_button_normal_admob, R.drawable.game_button_pressed_admob, 5, false,  hContext);
        m_btnBank = new GameButton(false, new Point(175, iButtonTopY), R.drawable.game_button_normal_admob, R.drawable.game_button_pressed_admob, 6, false,  hContext);
        // Uses the same point as the bank button, so only one of the two may be visible at a time;
        // init, bank() and roll() keep that true.
        m_btnContinueRoll = new GameButton(false, new Point(175, iButtonTopY), R.drawable.game_button_normal_admob, R.drawable.game_button_pressed_admob, 6, false,  hContext);

        m_arrFunctionButtons = new GameButton[NUM_FUNCTION_BUTTONS];
        // Function slots run left to right at x = 22, 73, 124, 175 and 225; slot 2 is the centre
        // that updateAllScores uses for a single option.
        m_arrFunctionButtons[0] = new GameButton(true, new Point(22, iFunctionButtonY),
                R.drawable.game_button_normal_admob, R.drawable.game_button_pressed_admob, 0, true,  hContext);
        m_arrFunctionButtons[1] = new GameButton(true, new Point(73, iFunctionButtonY),
                R.drawable.game_button_normal_admob, R.drawable.game_button_pressed_admob, 1, true,  hContext);
        m_arrFunctionButtons[2] = new GameButton(true, new Point(124, iFunctionButtonY),
                R.drawable.game_button_normal_admob, R.drawable.game_button_pressed_admob, 2, true,  hContext);
        m_arrFunctionButtons[3] = new GameButton(true, new Point(175, iFunctionButtonY),
                R.drawable.game_button_normal_admob, R.drawable.game_button_pressed_admob, 3, true, hContext);
        m_arrFunctionButtons[4] = new GameButton(true, new Point(225, iFunctionButtonY), 
                R.drawable.game_button_normal_admob, R.drawable.game_button_pressed_admob, 4, true, hContext);
        }
        else
        {
        // Same layout as the other branch; only the normal and pressed drawables differ.
        m_btnRoll = new GameButton(false, new Point(73, iButtonTopY), R.drawable.game_button_normal_paid, R.drawable.game_button_pressed_paid, 5, false,  hContext);
        m_btnBank = new GameButton(false, new Point(175, iButtonTopY), R.drawable.game_button_normal_paid, R.drawable.game_button_pressed_paid, 6, false, hContext);
        m_btnContinueRoll = new GameButton(false, new Point(175, iButtonTopY), R.drawable.game_button_normal_paid, R.drawable.game_button_pressed_paid, 6, false,  hContext);

        m_arrFunctionButtons = new GameButton[NUM_FUNCTION_BUTTONS];
        m_arrFunctionButtons[0] = new GameButton(true, new Point(22, iFunctionButtonY),
                R.drawable.game_button_normal_paid, R.drawable.game_button_pressed_paid, 0, true,  hContext);
        m_arrFunctionButtons[1] = new GameButton(true, new Point(73, iFunctionButtonY),
                R.drawable.game_button_normal_paid, R.drawable.game_button_pressed_paid, 1, true,  hContext);
        m_arrFunctionButtons[2] = new GameButton(true, new Point(124, iFunctionButtonY),
                R.drawable.game_button_normal_paid, R.drawable.game_button_pressed_paid, 2, true,  hContext);
        m_arrFunctionButtons[3] = new GameButton(true, new Point(175, iFunctionButtonY),
                R.drawable.game_button_normal_paid, R.drawable.game_button_pressed_paid, 3, true, hContext);
        m_arrFunctionButtons[4] = new GameButton(true, new Point(225, iFunctionButtonY),
                R.drawable.game_button_normal_paid, R.drawable.game_button_pressed_paid, 4, true, hContext);
        }

        // set Listeners
        ActionButtonListener hListener = new ActionButtonListener();
        // All function buttons share one listener, which tells them apart by their user data.
        for (GameButton gameButton : m_arrFunctionButtons)
            gameButton.setListener(hListener);
        
        // DieContainer's singleton must already exist here, because die presses are reported back
        // through OnPress.
        DieContainer.i().setPressListener(this);
        }

    /**
     * Loads captions from resources and resets visibility, colours and free-roll state. It must
     * run before paint(), or the caption fields are still null.
     */
    public void init()
        {
        m_sRoll2 = m_hContext.getString(R.string.CaptionButtonRoll2);
        m_sRoll2Alt = m_hContext.getString(R.string.CaptionButtonRoll2Alt);
        m_sRoll = m_hContext.getString(R.string.CaptionButtonRoll1);
        m_arrRollCaption[0] = m_sRoll;
        m_arrRollCaption[1] = m_sRoll2;
        m_arrBankCaption[0] = m_hContext.getString(R.string.CaptionButtonBank);
        // The bank caption's second line starts as the count template formatted with 0;
        // updatePressedScore later replaces it.
        m_arrBankCaption[1] = String.format(m_hContext.getString(R.string.CaptionButtonBankCount), 0);
        m_arrContinueRollCaption[0] = m_hContext.getString(R.string.CaptionButtonContinueRoll1);
        m_arrContinueRollCaption[1] = m_hContext.getString(R.string.CaptionButtonContinueRoll2);
        m_btnRoll.init();
        m_btnBank.init();
        m_btnContinueRoll.init();
        m_btnRoll.setCaption(m_arrRollCaption, true);
        m_btnBank.setCaption(m_arrBankCaption, true);
        m_btnContinueRoll.setCaption(m_arrContinueRollCaption, true);
        m_btnRoll.setVisibility(true);
        m_btnBank.setVisibility(true);
        // Continue-roll starts hidden, so the bank button owns the shared slot.
        m_btnContinueRoll.setVisibility(false);
        m_btnBank.setColor(Constants.COLOR_WARM_RED);
        m_btnRoll.setColor(Constants.COLOR_WARM_GREEN);
        m_btnContinueRoll.setColor(Constants.COLOR_WARM_GREEN);
        for (GameButton gameButton : m_arrFunctionButtons)
            gameButton.init();
        // Resets the fade directly, with no fade-out, so a new round starts with the image hidden.
        m_bFreeRoll = false;
        m_fFreeRollAlpha = 0.0f;
        }

    public void deinit()
        {
        m_btnRoll.deinit();
        m_btnBank.deinit();
        m_btnContinueRoll.deinit();
        for (GameButton gameButton : m_arrFunctionButtons)
            gameButton.deinit();
        }

    /**
     * Draw order sets overlap: the free-roll image is drawn over the roll/bank row, and the
     * function buttons are drawn last.
     */
    public void paint(Canvas hCanvas)
        {
        // blit my buttons...
        m_btnRoll.paint(hCanvas);
        m_btnContinueRoll.paint(hCanvas);
        m_btnBank.paint(hCanvas);
        // Skips the draw while fully transparent.
        if(m_fFreeRollAlpha != 0.0f)
            {
            // Maps alpha 0..1 to paint alpha 0..255; for example, 0.5 gives 127.
            m_hFreeRollPaint.setAlpha((int)(255.0f * m_fFreeRollAlpha));
            m_imgFreeRoll.paint(hCanvas, m_hFreeRollPaint);
            }
        for (GameButton gameButton : m_arrFunctionButtons)
            gameButton.paint(hCanvas);
        }

    public void update()
        {
        m_btnRoll.update();
        m_btnBank.update();
        m_btnContinueRoll.update();
        if(m_bFreeRoll)
            {
            if(m_fFreeRollAlpha < 1.0f)
                {
                // Steps by speed factor × FADE_SPEED and clamps to 1; with a speed factor of 1, a
                // full fade takes five updates.
                m_fFreeRollAlpha += (FPS.getSpeedFactor() * FADE_SPEED);
                if(m_fFreeRollAlpha > 1.0f)
                    m_fFreeRollAlpha = 1.0f;
                }
            }
        else
            {
            if(m_fFreeRollAlpha > 0.0f)
                {
                m_fFreeRollAlpha -= (FPS.getSpeedFactor() * FADE_SPEED);
                if(m_fFreeRollAlpha < 0.0f)
                    m_fFreeRollAlpha = 0.0f;
                }
            }
        for (GameButton gameButton : m_arrFunctionButtons)
            gameButton.update();
        }

    public boolean getFreeRoll()
        {
        return m_bFreeRoll;
        }

    /**
     * Every button gets the touch; nothing stops after the first button.
     */
    public void OnTouch(int iX, int iY)
        {
        m_btnRoll.OnTouch(iX, iY);
        m_btnBank.OnTouch(iX, iY);
        m_btnContinueRoll.OnTouch(iX, iY);
        for (GameButton gameButton : m_arrFunctionButtons)
            gameButton.OnTouch(iX, iY);
        }

    public void hideActions()
        {
        // Besides hiding each function button, unpressing it leaves no stale pressed state when it
        // is shown again.
        for (GameButton gameButton : m_arrFunctionButtons)
            {
            gameButton.setVisibility(false);
            gameButton.unpress();
            }
        }
    
    public GameButton getRollButton()
        {
        return m_btnRoll;
        }

    public GameButton getBankButton()
        {
        return m_btnBank;
        }

    public GameButton getContinueRollButton()
        {
        return m_btnContinueRoll;
        }

    /**
     * After banking with free dice left, continue-roll replaces bank and the roll caption switches
     * to its alternate text. With no free dice, only the roll colour changes.
     */
    public void bank()
        {
        // hide all Actions...
        hideActions();
        if(DieContainer.i().getNumFree() > 0)
            // show CONTINUE_ROLL button
            {
            m_btnBank.setVisibility(false);
            m_btnContinueRoll.setVisibility(true);
            if(m_bJapanese)
                {
                // Japanese puts the alternate text on the first line and the plain roll text on
                // the second, then returns early after setting the same green colour.
                m_arrRollCaption[0] = m_sRoll2Alt;
                m_arrRollCaption[1] = m_sRoll;
                m_btnRoll.setCaption(m_arrRollCaption, true);
                m_btnRoll.setColor(Constants.COLOR_WARM_GREEN);
                return;
                }
            else
                {
                m_arrRollCaption[1] = m_sRoll2Alt;
                m_btnRoll.setCaption(m_arrRollCaption, false);
                }
            }
        // set color
        m_btnRoll.setColor(Constants.COLOR_WARM_GREEN);
        }

    /**
     * Brings back the bank button, marks roll red and restores the roll captions that bank()
     * replaced.
     */
    public void roll()
        {
        hideActions();
        // show BANK button
        m_btnBank.setVisibility(true);
        m_btnContinueRoll.setVisibility(false);
        m_btnRoll.setColor(Constants.COLOR_WARM_RED);
        if(m_bJapanese)
            {
            m_arrRollCaption[0] = m_sRoll;
            m_arrRollCaption[1] = m_sRoll2;
            m_btnRoll.setCaption(m_arrRollCaption, true);
            }
        else if(m_arrRollCaption[1] != m_sRoll2)
            {
            m_arrRollCaption[1] = m_sRoll2;
            m_btnRoll.setCaption(m_arrRollCaption, false);
            }
        }

    public void zilch()
        {
        // A zilch needs no special handling here beyond refreshing the option buttons and the bank
        // caption.
        updateScores();
        }

    /**
     * Maps the i-th scoring option to a function-button slot so options are centred in the row.
     */
    private List<Integer> m_lstIndexValues  = new ArrayList<Integer>();
    public void updateScores()
        {
        // Order matters: updateAllScores clears m_bFreeRoll, then updatePressedScore sets it from
        // DieContainer.
        updateAllScores();
        updatePressedScore();
        }

    /**
     * The bank caption shows the pressed score plus the current player's pending score; for
     * example, 100 pressed plus 250 pending shows "350" followed by the score suffix. Bank turns
     * green once that total reaches Constants.MIN_BANK.
     */
    public void updatePressedScore()
        {
        Player hPlayer = PlayerContainer.i().getCurrentPlayer();
        int iScore = ScoreCounter.i().getPressedScore();
        // With no current player, only the pressed score counts.
        if(hPlayer != null)
            iScore += hPlayer.getPendingScore();
        if(m_sbBankCaption.length() > 0)
            m_sbBankCaption.delete(0, m_sbBankCaption.length());
        m_sbBankCaption.append(iScore);
        m_sbBankCaption.append(m_sScoreSuffix);
        m_arrBankCaption[1] = m_sbBankCaption.toString();
        m_btnBank.setCaption(m_arrBankCaption, false);
        if(iScore < Constants.MIN_BANK)
            m_btnBank.setColor(Constants.COLOR_WARM_RED);
        else
            m_btnBank.setColor(Constants.COLOR_WARM_GREEN);

        int iGameState = m_hActions.getGameState();
        // Roll stays red while nothing is pressed during the choose/shuffle or shuffle-finishing
        // states, and is green in every other case.
        if(ScoreCounter.i().getPressedScore() == 0 && (iGameState == Game.GAME_STATE_CHOOSE_OR_SHUFFLE || iGameState == Game.GAME_STATE_SHUFFLE_FINISHING))
            m_btnRoll.setColor(Constants.COLOR_WARM_RED);
        else
            m_btnRoll.setColor(Constants.COLOR_WARM_GREEN);

        m_bFreeRoll = DieContainer.i().getFreeRoll();
        }

    /**
     * Shows one function button per scoring option, centred in the five slots, and checks that the
     * options do not use more dice than are unlocked.
     */
    private void updateAllScores()
        {
        m_bFreeRoll = false;
        // iterate over all possible scores and set the corresponding button texts and actions
        // make sure the buttons are visible as well
        int[] arrAllDieScore = ScoreCounter.i().getAllScores();
        m_lstIndexValues.clear();
        switch(ScoreCounter.i().getAllScoreCount())
            {
            // With no options, it returns before touching any button, so their visibility stays as
            // it was.
            case 0:
                return;
            case 1:
                // One option uses slot 2, two options use slots 1 and 3, and three options use
                // slots 0, 2 and 4.
                m_lstIndexValues.add(2); // center button
                break;
            case 2:
                m_lstIndexValues.add(1);
                m_lstIndexValues.add(3);
                break;
            case 3:
                m_lstIndexValues.add(0);
                m_lstIndexValues.add(2);
                m_lstIndexValues.add(4);
                break;
            }
        // Starts from the unlocked dice count; each shown option subtracts the dice it uses.
        int iDiceLeft = Constants.MAX_DIES - DieContainer.i().getNumLocked();
        for(int i = 0; i < arrAllDieScore.length; ++i)
            {
            int iValue = arrAllDieScore[i];
            // The scores array is zero-terminated, so the first 0 ends the options.
            if(iValue == 0)
                break;
            int iIndex = m_lstIndexValues.get(i);
            m_arrActionCaption[iIndex][0] = ScoreCounter.i().Action2String(iValue, m_hContext);
            m_arrActionCaption[iIndex][1] = ScoreCounter.i().getScoreAsString(iValue);
            // The option value becomes the button's user data; ActionButtonListener passes it to
            // DieContainer.setEnabled on click.
            m_arrFunctionButtons[iIndex].setUserData(iValue);
            m_arrFunctionButtons[iIndex].setCaption(m_arrActionCaption[iIndex], true);
            m_arrFunctionButtons[iIndex].setVisibility(true);
            iDiceLeft -= ScoreCounter.i().bit2DieCount(iValue);
            }
        // A negative count means the options together use more dice than are unlocked; for
        // example, 4 unlocked dice with options using 3 and 2 leaves -1.
        if(iDiceLeft < 0)
            throw new RuntimeException("Less than 0 dice left");
        }

    @Override
    public void OnPress(DieDisplay die)
        {
        updatePressedScore();
        }

    // the Actionbutton Listener
    private class ActionButtonListener implements ClickListener
        {
        @Override
        public void OnClick(GameButton btn, boolean bEnabled, int iUserData, boolean bGeneratedEvent)
            {
            // Applies the clicked option's dice to DieContainer, enabled or disabled to match the
            // button's new state.
            DieContainer.i().setEnabled(iUserData, bEnabled, true);
            // Only clicks not flagged as generated recompute the option buttons.
            if(bGeneratedEvent == false)
                updateScores();
            }
        }

    /**
     * Alpha change per unit of FPS speed factor.
     */
    private static final float FADE_SPEED           = 0.2f;
    private static final int NUM_FUNCTION_BUTTONS   = 5;
    }
