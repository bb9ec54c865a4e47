/*
 * Holds the dice of the shuffle area, scatters them at random spots in a three-by-two grid inside
 * that area, and forwards paint and update calls to each die in array order. The constructor
 * scales its pixel sizes through Global.translateValue and creates the dice. init must then supply
 * the area before placeDies has a rectangle to fill.
 */
package game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import helper.Constants;
import helper.Global;

public final class ShuffleArea {

	private final DieDisplay[] m_arrDies;
	private final Rect m_recShuffleArea = new Rect();
	private final Paint m_hBorderPaint = Global.i().getNewPaint(false);
	/**
	 * Unscaled sizes; the constructor replaces each with its Global.translateValue result.
	 */
	private int m_iLeftPadding = 0;
	private int m_iRightPadding = 3;
	private int m_iTopPadding = 5;
	private int m_iBottomPadding = 5;
	private int m_iCollisionPadding = 1;
	private int m_iDieBorder = 10;

	public ShuffleArea(final Context hContext) {
		m_iLeftPadding = Global.i().translateValue(m_iLeftPadding);
		m_iRightPadding = Global.i().translateValue(m_iRightPadding);
		m_iTopPadding = Global.i().translateValue(m_iTopPadding);
		m_iBottomPadding = Global.i().translateValue(m_iBottomPadding);
		m_iCollisionPadding = Global.i().translateValue(m_iCollisionPadding);
		m_iDieBorder = Global.i().translateValue(m_iDieBorder);

		m_arrDies = new DieDisplay[Constants.MAX_DIES];
		for (int i = 0; i < m_arrDies.length; i++) {
			m_arrDies[i] = new DieDisplay(true, hContext);
		}

		m_hBorderPaint.setColor(Color.BLACK);
		m_hBorderPaint.setAlpha(100);
	}

	/**
	 * Passes the rectangle through Global.translateRect before reading it and trims the top and
	 * bottom paddings. It then resets each die, gives it a random rotation and places it.
	 */
	public void init(final Rect recShuffleArea) {
		Global.i().translateRect(recShuffleArea);
		m_recShuffleArea.set(recShuffleArea.left,
				recShuffleArea.top + m_iTopPadding,
				recShuffleArea.right,
				recShuffleArea.bottom - m_iBottomPadding);

		for (int i = 0; i < m_arrDies.length; i++) {
			m_arrDies[i].reset();
			m_arrDies[i].setDisplayRotation(Global.i().getRamdomInt(0, Constants.NUM_ROTATIONS));
		}
		placeDies();
	}

	@SuppressWarnings("EmptyMethod")
	public void deinit() {
		//EMPTY
	}

	public DieDisplay[] getDies() {
		return m_arrDies;
	}

	/**
	 * Every die is sized from the first die's draw area plus the collision padding on both sides.
	 * Each cell is a third of the width by half the height. A die starts m_iDieBorder inside its
	 * cell and is moved by Global.getRamdomInt(0, leeway). Example: a 300-wide area with 40-wide
	 * dice and a border of 10 gives a cell of 100, a die width of 42 and a leeway of 100 - 10 - 42
	 * = 48. Dice fill the cells column by column.
	 */
	public void placeDies() {
		final int iDieWidth = m_arrDies[0].getDrawArea().width() + (2 * m_iCollisionPadding);
		final int iDieHeight = m_arrDies[0].getDrawArea().height() + (2 * m_iCollisionPadding);
		final int iWidthPerDie = m_recShuffleArea.width() / 3;
		final int iHeightPerDie = m_recShuffleArea.height() / 2;
		int iIndex = 0;

		// Three columns by two rows, each die placed at a random spot within its cell
		for (int i = 0; i < 3; i++) {
			final int iXPos = m_recShuffleArea.left + (i * iWidthPerDie) + m_iDieBorder;
			final int iVarianceWidth = iWidthPerDie - m_iDieBorder - iDieWidth;
			for (int j = 0; j < 2; j++) {
				final int iYPos = m_recShuffleArea.top + (j * iHeightPerDie) + m_iDieBorder;
				final int iVarianceHeight = iHeightPerDie - m_iDieBorder - iDieHeight;
				final int iNewXPos = iXPos + Global.i().getRamdomInt(0, iVarianceWidth);
				final int iNewYPos = iYPos + Global.i().getRamdomInt(0, iVarianceHeight);
				m_arrDies[iIndex++].setOffset(iNewXPos, iNewYPos);
			}
		}
	}

	public void paint(final Canvas hCanvas) {
		for (int i = 0; i < m_arrDies.length; i++) {
			m_arrDies[i].paint(hCanvas);
		}
	}

	public void update() {
		for (int i = 0; i < m_arrDies.length; i++) {
			m_arrDies[i].update();
		}
	}
}
