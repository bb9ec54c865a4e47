/*
 * Turns the per-face die counts held by DieContainer into scoring combinations and point totals
 * for two sets: all unlocked dice and the pressed dice. Each combination is one int that joins a
 * count-of-kind flag, or the street or three-pair flag, with a face flag. refreshAllDieScore and
 * refreshPressedDieScore clear a three-slot array, fill it through refreshDieScore, then sum it,
 * cache the sum and notify that set's listeners. The no-argument getters only return those cached
 * sums, so a refresh must run after the dice change. The single instance is created by
 * init(Context) and reached through i().
 */
package game;

import android.content.Context;

import com.wellenex.zilchR2.R;

import helper.Constants;

import interfaces.DieScoreListener;

import java.util.ArrayList;
import java.util.List;

public final class ScoreCounter {

	/**
	 * Slots per result array. The sums and getAllScoreCount ignore every entry after the first
	 * DIE_SCORE_NONE.
	 */
	public static final int MAX_SCORES = 3;
	public static final int DIE_SCORE_NONE = 0;
	/**
	 * Face flags, one bit per face from ones to sixes. index2Bit maps face index 0..5 to them in
	 * this order.
	 */
	public static final int DIE_SCORE_ONES = 1;
	public static final int DIE_SCORE_TWOS = 2;
	public static final int DIE_SCORE_THREES = 4;
	public static final int DIE_SCORE_FOURS = 8;
	public static final int DIE_SCORE_FIVES = 16;
	public static final int DIE_SCORE_SIXES = 32;
	/**
	 * Six-dice combinations. They carry no face flag and score 1500 each.
	 */
	public static final int DIE_SCORE_STREET = 64;
	public static final int DIE_SCORE_THREE_PAIRS = 128;
	/**
	 * Count-of-kind flags. A minor combination is one of these ORed with a face flag, for example
	 * DIE_SCORE_FOUR_KIND | DIE_SCORE_THREES = 0x804 for four threes.
	 */
	public static final int DIE_SCORE_SIX_KIND = 0x00000200;
	public static final int DIE_SCORE_FIVE_KIND = 0x00000400;
	public static final int DIE_SCORE_FOUR_KIND = 0x00000800;
	public static final int DIE_SCORE_THREE_KIND = 0x00001000;
	public static final int DIE_SCORE_TWO_KIND = 0x00002000;
	public static final int DIE_SCORE_ONE_KIND = 0x00004000;
	/**
	 * Set by init and cleared by deinit, so i() returns null before init and after deinit.
	 */
	private static ScoreCounter m_hInstance = null;
	/**
	 * Combinations for all unlocked dice and for the pressed dice. Each array is filled from index
	 * 0 and ends at the first DIE_SCORE_NONE.
	 */
	private final int[] m_arrAllDieScore = new int[MAX_SCORES];
	private final int[] m_arrPressedDieScore = new int[MAX_SCORES];
	/**
	 * Captions and score texts indexed by face index 0..5, built once in the constructor.
	 */
	private final String[] m_arrOneKindCaption = new String[Constants.DIE_FACES];
	private final String[] m_arrTwoKindCaption = new String[Constants.DIE_FACES];
	private final String[] m_arrThreeKindCaption = new String[Constants.DIE_FACES];
	private final String[] m_arrFourKindCaption = new String[Constants.DIE_FACES];
	private final String[] m_arrFiveKindCaption = new String[Constants.DIE_FACES];
	private final String[] m_arrSixKindCaption = new String[Constants.DIE_FACES];
	private final String[] m_arrOneKindScore = new String[Constants.DIE_FACES];
	private final String[] m_arrTwoKindScore = new String[Constants.DIE_FACES];
	private final String[] m_arrThreeKindScore = new String[Constants.DIE_FACES];
	private final String[] m_arrFourKindScore = new String[Constants.DIE_FACES];
	private final String[] m_arrFiveKindScore = new String[Constants.DIE_FACES];
	private final String[] m_arrSixKindScore = new String[Constants.DIE_FACES];
	/**
	 * Listeners told after each recomputation of the pressed sum or the all-dice sum.
	 */
	private final List<DieScoreListener> m_lstPressedListener = new ArrayList<DieScoreListener>();
	private final List<DieScoreListener> m_lstAllListener = new ArrayList<DieScoreListener>();
	private final String m_sStraightCaption;
	private final String m_s3PairCaption;
	private final String m_sScoreSuffix;
	private final String m_sStraightScore;
	private final String m_s3PairScore;
	/**
	 * Cached sums, written only by the calculating variants of getAllScore and getPressedScore.
	 */
	private int m_iAllDieScore = 0;
	private int m_iPressedDieScore = 0;

	/**
	 * Reads the straight, three-pair and suffix strings from the Context resources and builds
	 * every caption and score text once, so later lookups need no Context.
	 */
	private ScoreCounter(final Context hContext) {
		//Localize
		m_sStraightCaption = hContext.getString(R.string.CaptionButtonActionStraight);
		m_s3PairCaption = hContext.getString(R.string.CaptionButtonAction3Pair);
		m_arrOneKindCaption[0] = "1x1";
		m_arrOneKindCaption[1] = "1x2";
		m_arrOneKindCaption[2] = "1x3";
		m_arrOneKindCaption[3] = "1x4";
		m_arrOneKindCaption[4] = "1x5";
		m_arrOneKindCaption[5] = "1x6";
		m_arrTwoKindCaption[0] = "2x1";
		m_arrTwoKindCaption[1] = "2x2";
		m_arrTwoKindCaption[2] = "2x3";
		m_arrTwoKindCaption[3] = "2x4";
		m_arrTwoKindCaption[4] = "2x5";
		m_arrTwoKindCaption[5] = "2x6";
		m_arrThreeKindCaption[0] = "3x1";
		m_arrThreeKindCaption[1] = "3x2";
		m_arrThreeKindCaption[2] = "3x3";
		m_arrThreeKindCaption[3] = "3x4";
		m_arrThreeKindCaption[4] = "3x5";
		m_arrThreeKindCaption[5] = "3x6";
		m_arrFourKindCaption[0] = "4x1";
		m_arrFourKindCaption[1] = "4x2";
		m_arrFourKindCaption[2] = "4x3";
		m_arrFourKindCaption[3] = "4x4";
		m_arrFourKindCaption[4] = "4x5";
		m_arrFourKindCaption[5] = "4x6";
		m_arrFiveKindCaption[0] = "5x1";
		m_arrFiveKindCaption[1] = "5x2";
		m_arrFiveKindCaption[2] = "5x3";
		m_arrFiveKindCaption[3] = "5x4";
		m_arrFiveKindCaption[4] = "5x5";
		m_arrFiveKindCaption[5] = "5x6";
		m_arrSixKindCaption[0] = "6x1";
		m_arrSixKindCaption[1] = "6x2";
		m_arrSixKindCaption[2] = "6x3";
		m_arrSixKindCaption[3] = "6x4";
		m_arrSixKindCaption[4] = "6x5";
		m_arrSixKindCaption[5] = "6x6";

		//Localize values
		m_sScoreSuffix = hContext.getString(R.string.ScoreSuffix);
		// For one and two of a kind, only indices 0 (ones) and 4 (fives) are filled. Those are the
		// only faces checkMinorScores emits with those counts; the other indices stay null.
		m_arrOneKindScore[0] = "100" + m_sScoreSuffix;
		m_arrOneKindScore[4] = "50" + m_sScoreSuffix;

		m_arrTwoKindScore[0] = "200" + m_sScoreSuffix;
		m_arrTwoKindScore[4] = "100" + m_sScoreSuffix;

		// Three of a kind is the base score from bit2BaseScore, and each further die doubles it,
		// as in getScore: three fives 500, four 1000, five 2000, six 4000.
		m_arrThreeKindScore[0] = "1000" + m_sScoreSuffix;
		m_arrThreeKindScore[1] = "200" + m_sScoreSuffix;
		m_arrThreeKindScore[2] = "300" + m_sScoreSuffix;
		m_arrThreeKindScore[3] = "400" + m_sScoreSuffix;
		m_arrThreeKindScore[4] = "500" + m_sScoreSuffix;
		m_arrThreeKindScore[5] = "600" + m_sScoreSuffix;

		m_arrFourKindScore[0] = "2000" + m_sScoreSuffix;
		m_arrFourKindScore[1] = "400" + m_sScoreSuffix;
		m_arrFourKindScore[2] = "600" + m_sScoreSuffix;
		m_arrFourKindScore[3] = "800" + m_sScoreSuffix;
		m_arrFourKindScore[4] = "1000" + m_sScoreSuffix;
		m_arrFourKindScore[5] = "1200" + m_sScoreSuffix;

		m_arrFiveKindScore[0] = "4000" + m_sScoreSuffix;
		m_arrFiveKindScore[1] = "800" + m_sScoreSuffix;
		m_arrFiveKindScore[2] = "1200" + m_sScoreSuffix;
		m_arrFiveKindScore[3] = "1600" + m_sScoreSuffix;
		m_arrFiveKindScore[4] = "2000" + m_sScoreSuffix;
		m_arrFiveKindScore[5] = "2400" + m_sScoreSuffix;

		m_arrSixKindScore[0] = "8000" + m_sScoreSuffix;
		m_arrSixKindScore[1] = "1600" + m_sScoreSuffix;
		m_arrSixKindScore[2] = "2400" + m_sScoreSuffix;
		m_arrSixKindScore[3] = "3200" + m_sScoreSuffix;
		m_arrSixKindScore[4] = "4000" + m_sScoreSuffix;
		m_arrSixKindScore[5] = "4800" + m_sScoreSuffix;
		m_sStraightScore = "1500" + m_sScoreSuffix;
		m_s3PairScore = "1500" + m_sScoreSuffix;
	}

	/**
	 * Replaces any existing instance, which drops its cached scores and registered listeners.
	 */
	public static void init(final Context hContext) {
		m_hInstance = new ScoreCounter(hContext);

	}

	public static ScoreCounter i() {
		return m_hInstance;
	}

	public void deinit() {
		m_hInstance = null;
	}

	/**
	 * Clears the slots first, so a refresh that finds nothing leaves only DIE_SCORE_NONE behind.
	 * With no count array the sum becomes 0, and listeners are still notified through
	 * getAllScore(true).
	 */
	public int refreshAllDieScore() {
		for (int i = 0; i < m_arrAllDieScore.length; i++) {
			m_arrAllDieScore[i] = DIE_SCORE_NONE;
		}

		final int[] arrAllDieCount = DieContainer.i().getAllDieCount();
		if (arrAllDieCount == null) {
			m_iAllDieScore = 0;
			return getAllScore(true);
		}

		// The die count passed is the number of unlocked dice, so the street and three-pair check
		// runs only when no die is locked.
		refreshDieScore(Constants.MAX_DIES - DieContainer.i().getNumLocked(), arrAllDieCount, m_arrAllDieScore);
		return getAllScore(true);
	}

	/**
	 * Same steps as refreshAllDieScore, but it uses the number of pressed dice as the die count
	 * and notifies the pressed listeners.
	 */
	public int refreshPressedDieScore() {
		for (int i = 0; i < m_arrPressedDieScore.length; i++) {
			m_arrPressedDieScore[i] = DIE_SCORE_NONE;
		}

		final int[] arrPressedDieCount = DieContainer.i().getPressedDieCount();
		if (arrPressedDieCount == null) {
			m_iPressedDieScore = 0;
			return getPressedScore(true);
		}

		refreshDieScore(DieContainer.i().getNumPressed(), DieContainer.i().getPressedDieCount(), m_arrPressedDieScore);
		return getPressedScore(true);
	}

	public void addPressedScoreListener(final DieScoreListener hListener) {
		m_lstPressedListener.add(hListener);
	}

	public void addAllScoreListener(final DieScoreListener hListener) {
		m_lstAllListener.add(hListener);
	}

	/**
	 * Returns the live array, not a copy, so its contents change on every refreshAllDieScore.
	 */
	public int[] getAllScores() {
		return m_arrAllDieScore;
	}

	/**
	 * Counts the leading entries before the first DIE_SCORE_NONE, giving 0 to 3.
	 */
	public int getAllScoreCount() {
		return m_arrAllDieScore[0] == DIE_SCORE_NONE ? 0
				: m_arrAllDieScore[1] == DIE_SCORE_NONE ? 1
						: m_arrAllDieScore[2] == DIE_SCORE_NONE ? 2 : 3;
	}

	/**
	 * Tells whether a face (index 0..5) is used by a pressed combination. It is true if any
	 * pressed entry is a street or three pairs, which use every die, or carries that face's flag.
	 * Empty slots are 0 and match neither test. Any index outside 0..5 throws.
	 */
	public boolean shouldBeLocked(final int iDieValue) {
		int iCompareBit;
		switch (iDieValue) {
		case 0:
			iCompareBit = DIE_SCORE_ONES;
			break;
		case 1:
			iCompareBit = DIE_SCORE_TWOS;
			break;
		case 2:
			iCompareBit = DIE_SCORE_THREES;
			break;
		case 3:
			iCompareBit = DIE_SCORE_FOURS;
			break;
		case 4:
			iCompareBit = DIE_SCORE_FIVES;
			break;
		case 5:
			iCompareBit = DIE_SCORE_SIXES;
			break;
		default:
			throw new RuntimeException("Invalid die value supplied");
		}

		for (final int iValue : m_arrPressedDieScore) {
			if (((iValue & DIE_SCORE_STREET) == DIE_SCORE_STREET)
					|| ((iValue & DIE_SCORE_THREE_PAIRS) == DIE_SCORE_THREE_PAIRS)) {
				return true;
			} else if ((iValue & iCompareBit) == iCompareBit) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Nothing is recorded for zero or fewer dice. Street and three pairs are tried only when the
	 * die count equals Constants.MAX_DIES. If one of them matches, it is the only entry and the
	 * per-face scan is skipped; otherwise the counts are scanned for minor combinations.
	 */
	private void refreshDieScore(final int iDieCount, final int[] arrDieCount, final int[] arrResult) {
		if (iDieCount <= 0) {
			return;
		} else if (iDieCount == Constants.MAX_DIES) {
			if (checkMajorScores(iDieCount, arrDieCount, arrResult)) {
				return;
			}
		}

		checkMinorScores(iDieCount, arrDieCount, arrResult);
	}

	/**
	 * Walks the faces in order and writes one entry per scoring face: any face with three to six
	 * dice, plus ones or fives alone or in pairs. For dice 1,1,5,3,3,3 the counts are
	 * [2,0,3,0,1,0], giving TWO_KIND|ONES, THREE_KIND|THREES and ONE_KIND|FIVES, worth 200+300+50
	 * = 550. When the counts sum to six or fewer, at most three entries result, which fits
	 * MAX_SCORES.
	 */
	private void checkMinorScores(final int iDieCount, final int[] arrDieCount, final int[] arrResult) {
		//Minor scores
		int iIndex = 0;
		for (int i = 0; i < arrDieCount.length; i++) {
			final int iValue = arrDieCount[i];
			switch (iValue) {
			// Six of a kind uses every die, so the scan stops here.
			case 6:
				arrResult[iIndex++] = DIE_SCORE_SIX_KIND | index2Bit(i);
				return;
			case 5:
				arrResult[iIndex++] = DIE_SCORE_FIVE_KIND | index2Bit(i);
				break;
			case 4:
				arrResult[iIndex++] = DIE_SCORE_FOUR_KIND | index2Bit(i);
				break;
			case 3:
				arrResult[iIndex++] = DIE_SCORE_THREE_KIND | index2Bit(i);
				break;
			case 2:
				if ((i == 0) || (i == 4)) {
					arrResult[iIndex++] = DIE_SCORE_TWO_KIND | index2Bit(i);
				}
				break;
			case 1:
				if ((i == 0) || (i == 4)) {
					arrResult[iIndex++] = DIE_SCORE_ONE_KIND | index2Bit(i);
				}
				break;
			case 0:
				break;
			// Any count other than 0 to 6 throws.
			default:
				throw new RuntimeException("Invalid dice count");
			}
		}
	}

	/**
	 * When the counts form a street or three pairs, writes that single entry into slot 0 and
	 * returns true.
	 */
	private boolean checkMajorScores(final int iDieCount, final int[] arrDieCount, final int[] arrResult) {
		//Check for street
		int iIndex = 0;
		boolean bHit = true;
		// Street: every face appears exactly once.
		for (final int iValue : arrDieCount) {
			if (iValue != 1) {
				bHit = false;
				break;
			}
		}
		if (bHit) {
			arrResult[iIndex++] = DIE_SCORE_STREET;
			return true;
		}

		//Check for 3 pair
		bHit = true;
		// Three pairs: every face appears zero or two times, for example counts [2,0,2,0,0,2].
		for (final int iValue : arrDieCount) {
			if ((iValue != 0) && (iValue != 2)) {
				bHit = false;
				break;
			}
		}
		if (bHit) {
			arrResult[iIndex++] = DIE_SCORE_THREE_PAIRS;
			return true;
		}

		return false;
	}

	private int index2Bit(final int iIndex) {
		int iResult;
		switch (iIndex) {
		case 0:
			iResult = DIE_SCORE_ONES;
			break;
		case 1:
			iResult = DIE_SCORE_TWOS;
			break;
		case 2:
			iResult = DIE_SCORE_THREES;
			break;
		case 3:
			iResult = DIE_SCORE_FOURS;
			break;
		case 4:
			iResult = DIE_SCORE_FIVES;
			break;
		case 5:
			iResult = DIE_SCORE_SIXES;
			break;
		default:
			throw new RuntimeException("Invalid index supplied");
		}
		return iResult;
	}

	/**
	 * Points for three of a face: 1000 for ones, otherwise the face times 100. Faces are tested
	 * from ones upward, so the lowest face flag that is set wins.
	 */
	private int bit2BaseScore(final int iValue) {
		int iResult;
		if ((iValue & DIE_SCORE_ONES) == DIE_SCORE_ONES) {
			iResult = 1000;
		}
		else if ((iValue & DIE_SCORE_TWOS) == DIE_SCORE_TWOS) {
			iResult = 200;
		}
		else if ((iValue & DIE_SCORE_THREES) == DIE_SCORE_THREES) {
			iResult = 300;
		}
		else if ((iValue & DIE_SCORE_FOURS) == DIE_SCORE_FOURS) {
			iResult = 400;
		}
		else if ((iValue & DIE_SCORE_FIVES) == DIE_SCORE_FIVES) {
			iResult = 500;
		}
		else if ((iValue & DIE_SCORE_SIXES) == DIE_SCORE_SIXES) {
			iResult = 600;
		}
		else {
			throw new RuntimeException("Invalid value supplied");
		}
		return iResult;
	}

	/**
	 * The bit2 helpers read the face flag of a combination. Each throws when there is no face
	 * flag, as with street and three pairs.
	 */
	public int bit2DieSide(final int iValue) {
		int iResult;
		if ((iValue & DIE_SCORE_ONES) == DIE_SCORE_ONES) {
			iResult = 1;
		}
		else if ((iValue & DIE_SCORE_TWOS) == DIE_SCORE_TWOS) {
			iResult = 2;
		}
		else if ((iValue & DIE_SCORE_THREES) == DIE_SCORE_THREES) {
			iResult = 3;
		}
		else if ((iValue & DIE_SCORE_FOURS) == DIE_SCORE_FOURS) {
			iResult = 4;
		}
		else if ((iValue & DIE_SCORE_FIVES) == DIE_SCORE_FIVES) {
			iResult = 5;
		}
		else if ((iValue & DIE_SCORE_SIXES) == DIE_SCORE_SIXES) {
			iResult = 6;
		}
		else {
			throw new RuntimeException("Invalid value supplied");
		}
		return iResult;
	}

	public int bit2DieIndex(final int iValue) {
		int iResult;
		if ((iValue & DIE_SCORE_ONES) == DIE_SCORE_ONES) {
			iResult = 0;
		}
		else if ((iValue & DIE_SCORE_TWOS) == DIE_SCORE_TWOS) {
			iResult = 1;
		}
		else if ((iValue & DIE_SCORE_THREES) == DIE_SCORE_THREES) {
			iResult = 2;
		}
		else if ((iValue & DIE_SCORE_FOURS) == DIE_SCORE_FOURS) {
			iResult = 3;
		}
		else if ((iValue & DIE_SCORE_FIVES) == DIE_SCORE_FIVES) {
			iResult = 4;
		}
		else if ((iValue & DIE_SCORE_SIXES) == DIE_SCORE_SIXES) {
			iResult = 5;
		}
		else {
			throw new RuntimeException("Invalid value supplied");
		}
		return iResult;
	}

	/**
	 * Number of dice a combination uses. Street and three pairs count as six.
	 */
	public int bit2DieCount(final int iValue) {
		int iResult;
		if ((iValue & DIE_SCORE_ONE_KIND) == DIE_SCORE_ONE_KIND){
			iResult = 1;
		}
		else if ((iValue & DIE_SCORE_TWO_KIND) == DIE_SCORE_TWO_KIND){
			iResult = 2;
		}
		else if ((iValue & DIE_SCORE_THREE_KIND) == DIE_SCORE_THREE_KIND){
			iResult = 3;
		}
		else if ((iValue & DIE_SCORE_FOUR_KIND) == DIE_SCORE_FOUR_KIND){
			iResult = 4;
		}
		else if ((iValue & DIE_SCORE_FIVE_KIND) == DIE_SCORE_FIVE_KIND){
			iResult = 5;
		}
		else if ((iValue & DIE_SCORE_SIX_KIND) == DIE_SCORE_SIX_KIND){
			iResult = 6;
		}
		else if ((iValue & DIE_SCORE_STREET) == DIE_SCORE_STREET){
			iResult = 6;
		}
		else if ((iValue & DIE_SCORE_THREE_PAIRS) == DIE_SCORE_THREE_PAIRS){
			iResult = 6;
		}
		else {
			throw new RuntimeException("Invalid value supplied");
		}
		return iResult;
	}

	/**
	 * With bCalculate set, sums getScore over the entries up to the first DIE_SCORE_NONE, caches
	 * the sum and notifies every all-dice listener. Otherwise it returns the cached sum without
	 * notifying anyone.
	 */
	private int getAllScore(final boolean bCalculate) {
		int iScore;
		if (bCalculate) {
			iScore = 0;
			for (final int iValue : m_arrAllDieScore) {
				if (iValue == DIE_SCORE_NONE) {
					break;
				}
				iScore += getScore(iValue);
			}
			m_iAllDieScore = iScore;

			for (final DieScoreListener hListener : m_lstAllListener) {
				hListener.OnDieScoreChanged();
			}
		}
		else {
			iScore = m_iAllDieScore;
		}
		return iScore;
	}

	/**
	 * Returns the value cached by the last refreshAllDieScore; nothing is recomputed here.
	 */
	public int getAllScore() {
		return getAllScore(false);
	}

	/**
	 * Pressed-dice counterpart of getAllScore(boolean); it notifies the pressed listeners.
	 */
	private int getPressedScore(final boolean bCalculate) {
		int iScore;
		if (bCalculate) {
			iScore = 0;
			for (final int iValue : m_arrPressedDieScore) {
				if (iValue == DIE_SCORE_NONE) {
					break;
				}
				iScore += getScore(iValue);
			}
			m_iPressedDieScore = iScore;

			for (final DieScoreListener hListener : m_lstPressedListener) {
				hListener.OnDieScoreChanged();
			}
		}
		else {
			iScore = m_iPressedDieScore;
		}
		return iScore;
	}

	public int getPressedScore() {
		return getPressedScore(false);
	}

	/**
	 * Kind flags are tested from one of a kind upward, and the matching array is indexed by the
	 * face. A one- or two-of-a-kind entry for a face other than ones or fives reads an unfilled
	 * slot and returns null.
	 */
	public String getScoreAsString(final int iValue){
		String sResult;
		if ((iValue & DIE_SCORE_ONE_KIND) == DIE_SCORE_ONE_KIND){
			sResult = m_arrOneKindScore[bit2DieIndex(iValue)];
		}
		else if ((iValue & DIE_SCORE_TWO_KIND) == DIE_SCORE_TWO_KIND){
			sResult = m_arrTwoKindScore[bit2DieIndex(iValue)];
		}
		else if ((iValue & DIE_SCORE_THREE_KIND) == DIE_SCORE_THREE_KIND){
			sResult = m_arrThreeKindScore[bit2DieIndex(iValue)];
		}
		else if ((iValue & DIE_SCORE_FOUR_KIND) == DIE_SCORE_FOUR_KIND){
			sResult = m_arrFourKindScore[bit2DieIndex(iValue)];
		}
		else if ((iValue & DIE_SCORE_FIVE_KIND) == DIE_SCORE_FIVE_KIND){
			sResult = m_arrFiveKindScore[bit2DieIndex(iValue)];
		}
		else if ((iValue & DIE_SCORE_SIX_KIND) == DIE_SCORE_SIX_KIND){
			sResult = m_arrSixKindScore[bit2DieIndex(iValue)];
		}
		else if ((iValue & DIE_SCORE_STREET) == DIE_SCORE_STREET){
			sResult = m_sStraightScore;
		}
		else if ((iValue & DIE_SCORE_THREE_PAIRS) == DIE_SCORE_THREE_PAIRS){
			sResult = m_s3PairScore;
		}
		else {
			throw new RuntimeException("Invalid value supplied");
		}
		return sResult;
	}

	/**
	 * One and two of a kind score only for ones (100 per die) and fives (50 per die); with any
	 * other face they fall through the checks below and throw. Larger groups take the
	 * three-of-a-kind base and double it per extra die, so four threes give 2 * 300 = 600 and six
	 * ones give 8 * 1000 = 8000.
	 */
	public int getScore(final int iValue) {
		if ((iValue & DIE_SCORE_ONE_KIND) == DIE_SCORE_ONE_KIND){
			if ((iValue & DIE_SCORE_ONES) == DIE_SCORE_ONES) {
				return 100;
			} else if ((iValue & DIE_SCORE_FIVES) == DIE_SCORE_FIVES) {
				return 50;
			}
		}
		if ((iValue & DIE_SCORE_TWO_KIND) == DIE_SCORE_TWO_KIND) {
			if ((iValue & DIE_SCORE_ONES) == DIE_SCORE_ONES) {
				return 200;
			} else if ((iValue & DIE_SCORE_FIVES) == DIE_SCORE_FIVES) {
				return 100;
			}
		}

		int iResult;
		if ((iValue & DIE_SCORE_THREE_KIND) == DIE_SCORE_THREE_KIND){
			iResult = bit2BaseScore(iValue);
		}
		else if ((iValue & DIE_SCORE_FOUR_KIND) == DIE_SCORE_FOUR_KIND){
			iResult = 2 * bit2BaseScore(iValue);
		}
		else if ((iValue & DIE_SCORE_FIVE_KIND) == DIE_SCORE_FIVE_KIND){
			iResult = 4 * bit2BaseScore(iValue);
		}
		else if ((iValue & DIE_SCORE_SIX_KIND) == DIE_SCORE_SIX_KIND){
			iResult = 8 * bit2BaseScore(iValue);
		}
		else if ((iValue & DIE_SCORE_STREET) == DIE_SCORE_STREET){
			iResult = 1500;
		}
		else if ((iValue & DIE_SCORE_THREE_PAIRS) == DIE_SCORE_THREE_PAIRS){
			iResult = 1500;
		}
		else {
			throw new RuntimeException("Invalid value supplied");
		}
		return iResult;
	}

	/**
	 * Returns a caption such as "3x5" for three fives, or the localized caption for a street or
	 * three pairs.
	 */
	public String Action2String(final int iValue, final Context hContext) {
		String sResult;
		if ((iValue & DIE_SCORE_ONE_KIND) == DIE_SCORE_ONE_KIND){
			sResult = m_arrOneKindCaption[bit2DieIndex(iValue)];
		}
		else if ((iValue & DIE_SCORE_TWO_KIND) == DIE_SCORE_TWO_KIND){
			sResult = m_arrTwoKindCaption[bit2DieIndex(iValue)];
		}
		else if ((iValue & DIE_SCORE_THREE_KIND) == DIE_SCORE_THREE_KIND){
			sResult = m_arrThreeKindCaption[bit2DieIndex(iValue)];
		}
		else if ((iValue & DIE_SCORE_FOUR_KIND) == DIE_SCORE_FOUR_KIND){
			sResult = m_arrFourKindCaption[bit2DieIndex(iValue)];
		}
		else if ((iValue & DIE_SCORE_FIVE_KIND) == DIE_SCORE_FIVE_KIND){
			sResult = m_arrFiveKindCaption[bit2DieIndex(iValue)];
		}
		else if ((iValue & DIE_SCORE_SIX_KIND) == DIE_SCORE_SIX_KIND){
			sResult = m_arrSixKindCaption[bit2DieIndex(iValue)];
		}
		else if ((iValue & DIE_SCORE_STREET) == DIE_SCORE_STREET){
			sResult = m_sStraightCaption;
		}
		else if ((iValue & DIE_SCORE_THREE_PAIRS) == DIE_SCORE_THREE_PAIRS){
			sResult = m_s3PairCaption;
		}
		else {
			throw new RuntimeException("Invalid value supplied");
		}
		return sResult;
	}
}
