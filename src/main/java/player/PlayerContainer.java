/*
 * Holds one game's roster as a process-wide singleton and drives turn order, banking, zilch
 * penalties and the end of the game. init() must run before i() returns an instance. createPlayer
 * or loadPlayer then builds the player list from Settings, plus either shared preferences or
 * SaveGame. Listeners must be added after that, because both methods clear them. bank(), zilch()
 * and nextPlayer() change turn state and notify each PlayerListener. The first player to bank at
 * least MAX_SCORE starts the last round, and the game ends when the turn comes back to that
 * player.
 */
package player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.wellenex.zilchR2.R;

import game.GameNotification;
import game.PlayOrderEntry;

import helper.Constants;
import helper.DialogProvider;
import helper.LocalStats;
import helper.SaveGame;
import helper.Settings;
import helper.SoundProvider;

import interfaces.PlayerListener;

import java.util.ArrayList;
import java.util.List;

public final class PlayerContainer {
	/**
	 * Set by init() and cleared by deinit(); until init() runs, i() returns null.
	 */
	private static PlayerContainer m_hInstance = null;
	private List<Player> m_lstPlayer;
	/**
	 * Index into m_lstPlayer. A value of -1 means no turn has started, so nextPlayer() deactivates
	 * nobody and moves to index 0.
	 */
	private int m_iCurrentPlayer;
	private List<PlayerListener> m_lstListener;
	private Context m_hContext;
	private int m_iRoundNumber;
	private boolean m_bLastRound;
	/**
	 * The first player whose bank reached MAX_SCORE; each other player gets one more turn before
	 * the turn returns here.
	 */
	private Player m_hLastRoundPlayer;
	/**
	 * Cached by getWinner() so the winner and the time bonus are worked out only once per game.
	 */
	private Player m_hWinner;
	private String m_sLastRoundMessage;
	/**
	 * Reused for every last-round toast; bank() empties it before appending.
	 */
	private StringBuilder m_sbToastBuilder;
	/**
	 * Uptime in milliseconds at the moment the roster was built; getWinner() measures the elapsed
	 * play time from here.
	 */
	private long m_lStartTime;
	private boolean m_bGameActive;

	private PlayerContainer() {
		this.m_lstPlayer = new ArrayList<Player>(Constants.MAX_PLAYERS);
		this.m_iCurrentPlayer = 0;
		this.m_lstListener = new ArrayList<PlayerListener>();
		this.m_hContext = null;
		this.m_iRoundNumber = 1;
		this.m_bLastRound = false;
		this.m_hLastRoundPlayer = null;
		this.m_hWinner = null;
		this.m_sLastRoundMessage = null;
		this.m_sbToastBuilder = new StringBuilder(50);
		this.m_lStartTime = 0;
		this.m_bGameActive = true;
	}

	public static PlayerContainer i() {
		return m_hInstance;
	}

	public static void init() {
		m_hInstance = new PlayerContainer();
	}

	/**
	 * Clears only the static reference; code that still holds this object can keep using it.
	 */
	public void deinit() {
		m_hInstance = null;
	}

	/**
	 * Hotseat adds at least two humans, and a third and fourth as the player count allows; a
	 * missing saved name becomes an empty string. Single mode always puts the CPU first. An
	 * unknown game type or difficulty throws.
	 */
	public void createPlayer(Context hContext) {

		this.m_hWinner = null;
		this.m_bGameActive = true;
		this.m_hLastRoundPlayer = null;
		this.m_bLastRound = false;
		this.m_lstListener.clear();
		this.m_hContext = hContext;
		SharedPreferences hPrefs = PreferenceManager.getDefaultSharedPreferences(hContext);
		this.m_sLastRoundMessage = hContext.getString(R.string.ToastLastRound);

		this.m_iRoundNumber = 1;
		this.m_lstPlayer.clear();
		// Set to -1 so that the first nextPlayer() lands on index 0 within round 1.
		this.m_iCurrentPlayer = -1;
		int iGameType = Settings.i().getGameType();
		int iNumPlayers = Settings.i().getPlayerCount();
		int iDifficulty = 0;
		switch (iGameType) {
			case Constants.GAME_TYPE_HOTSEAT:
				this.m_lstPlayer.add(new HumanPlayer(hPrefs.getString(
						"1st_PLAYER_NAME", "")));
				this.m_lstPlayer.add(new HumanPlayer(hPrefs.getString(
						"2nd_PLAYER_NAME", "")));
				if (iNumPlayers >= 3)
					this.m_lstPlayer.add(new HumanPlayer(hPrefs.getString(
							"3rd_PLAYER_NAME", "")));
				if (iNumPlayers >= 4)
					this.m_lstPlayer.add(new HumanPlayer(hPrefs.getString(
							"4th_PLAYER_NAME", "")));
				break;
			case Constants.GAME_TYPE_SINGLE:
				iDifficulty = Settings.i().getDifficulty();
				switch (iDifficulty) {
					case Constants.DIFFICULTY_EASY:
						this.m_lstPlayer.add(new CPUPlayerEasy("CPU"));
						break;
					case Constants.DIFFICULTY_MEDIUM:
						this.m_lstPlayer.add(new CPUPlayerMedium("CPU"));
						break;
					case Constants.DIFFICULTY_HARD:
						this.m_lstPlayer.add(new CPUPlayerHard("CPU"));
						break;
					default:
						throw new RuntimeException("Invalid difficulty");
				}
				this.m_lstPlayer.add(new HumanPlayer(hPrefs.getString(
						"1st_PLAYER_NAME", "")));
				break;
			default:
				throw new RuntimeException("Invalid game type");
		}
		this.m_lStartTime = SystemClock.uptimeMillis();
	}

	/**
	 * Rebuilds the roster and the banked scores from SaveGame instead of preferences, keeping the
	 * saved seat order.
	 */
	public void loadPlayer(Context hContext) {
		this.m_hWinner = null;
		this.m_bGameActive = true;
		this.m_hLastRoundPlayer = null;
		this.m_bLastRound = false;
		this.m_lstListener.clear();
		this.m_hContext = hContext;
		this.m_sLastRoundMessage = hContext.getString(R.string.ToastLastRound);

		int iGameType = Settings.i().getGameType();
		int iNumPlayers = Settings.i().getPlayerCount();
		int[] arrBankedValues = SaveGame.i().getBankedValues();
		String[] arrPlayerNames = SaveGame.i().getPlayerNames();
		this.m_iRoundNumber = SaveGame.i().getCurrentRoundNumber();
		this.m_lstPlayer.clear();
		// The saved index is stepped back so that a following nextPlayer() returns to it. For
		// example, index 0 in round 3 becomes index n-1 in round 2, and nextPlayer() then wraps to
		// 0 and round 3 again.
		this.m_iCurrentPlayer = SaveGame.i().getCurrentPlayerIndex();
		// step back one player, wrapping into the previous round
		if (this.m_iCurrentPlayer == 0) {
			this.m_iCurrentPlayer = iNumPlayers - 1;
			this.m_iRoundNumber--;
		} else {
			this.m_iCurrentPlayer--;
		}
		switch (iGameType) {
			case Constants.GAME_TYPE_HOTSEAT:
				m_lstPlayer.add(new HumanPlayer(arrPlayerNames[0]));
				m_lstPlayer.add(new HumanPlayer(arrPlayerNames[1]));
				if (iNumPlayers >= 3)
					this.m_lstPlayer.add(new HumanPlayer(arrPlayerNames[2]));
				if (iNumPlayers >= 4)
					this.m_lstPlayer.add(new HumanPlayer(arrPlayerNames[3]));
				break;
			case Constants.GAME_TYPE_SINGLE:
				int iDifficulty = Settings.i().getDifficulty();
				// The CPU seat is found by the name "CPU" in slot 0; otherwise the CPU goes
				// second. If the human is also named "CPU", the CPU is seated first.
				int iCPUIndex = arrPlayerNames[0].equals("CPU") ? 0 : 1;
				int iHumanIndex = iCPUIndex == 0 ? 1 : 0;
				Player hCpu = null;
				switch (iDifficulty) {
					case Constants.DIFFICULTY_EASY:
						hCpu = new CPUPlayerEasy("CPU");
						break;
					case Constants.DIFFICULTY_MEDIUM:
						hCpu = new CPUPlayerMedium("CPU");
						break;
					case Constants.DIFFICULTY_HARD:
						hCpu = new CPUPlayerHard("CPU");
						break;
					default:
						throw new RuntimeException("Invalid difficulty");
				}
				Player hHuman = new HumanPlayer(arrPlayerNames[iHumanIndex]);
				if (iCPUIndex == 0) {
					this.m_lstPlayer.add(hCpu);
					this.m_lstPlayer.add(hHuman);
				} else {
					this.m_lstPlayer.add(hHuman);
					this.m_lstPlayer.add(hCpu);
				}
				break;
			default:
				throw new RuntimeException("Invalid game type");
		}
		// Counts from Settings, so both the saved values and the rebuilt list must hold at least
		// iNumPlayers entries.
		for (int i = 0; i < iNumPlayers; i++)
			this.m_lstPlayer.get(i).setBankScore(arrBankedValues[i]);
		this.m_lStartTime = SystemClock.uptimeMillis();
	}

	public void addPlayerListener(PlayerListener hListener) {
		this.m_lstListener.add(hListener);
	}

	public void destroyPlayer() {
		this.m_bGameActive = false;
		this.m_hLastRoundPlayer = null;
		this.m_bLastRound = false;
		this.m_lstListener.clear();
		this.m_lstPlayer.clear();
		this.m_hContext = null;
	}

	/**
	 * The pending score is read before hPlayer.bank(), so listeners receive the amount just
	 * banked.
	 */
	public void bank() {
		SoundProvider.i().play(R.raw.cash_register, this.m_hContext);
		Player hPlayer = this.getCurrentPlayer();
		int iPendingScore = hPlayer.getPendingScore();
		hPlayer.bank();
		for (PlayerListener hListener : this.m_lstListener)
			hListener.OnPlayerScoreChanged(hPlayer, iPendingScore);
		boolean bLastRoundBegin = false;
		// The m_bLastRound check keeps the first player to reach MAX_SCORE as m_hLastRoundPlayer,
		// even if later players score higher.
		if (this.m_bLastRound == false && hPlayer.getBankScore() >= Constants.MAX_SCORE) {
			bLastRoundBegin = true;
			this.m_bLastRound = true;
			this.m_hLastRoundPlayer = hPlayer;
		}
		if (bLastRoundBegin) {
			if (m_sbToastBuilder.length() > 0) {
				this.m_sbToastBuilder.delete(0, this.m_sbToastBuilder.length());
			}
			this.m_sbToastBuilder.append(hPlayer.getName());
			this.m_sbToastBuilder.append(" ");
			this.m_sbToastBuilder.append(this.m_sLastRoundMessage);
			GameNotification.i().showLastRoundMessage(
					this.m_sbToastBuilder.toString(), this.m_hContext);
		}
	}

	public boolean isLastRound() {
		return this.m_bLastRound;
	}

	/**
	 * Returns null instead of throwing while the index is -1 or out of range, such as before the
	 * first nextPlayer().
	 */
	public Player getCurrentPlayer() {
		return (this.m_iCurrentPlayer >= 0 && this.m_iCurrentPlayer < this.m_lstPlayer
				.size()) ? this.m_lstPlayer.get(this.m_iCurrentPlayer) : null;
	}

	/**
	 * Unlike getCurrentPlayer this throws on a bad index; index 0 wraps to the last player.
	 */
	public Player getPreviousPlayer() {
		if (this.m_iCurrentPlayer < 0
				|| this.m_iCurrentPlayer >= this.m_lstPlayer.size())
			throw new RuntimeException("Invalid player index");
		int iIndex = this.m_iCurrentPlayer - 1;
		if (iIndex < 0)
			iIndex = this.m_lstPlayer.size() - 1;
		return this.m_lstPlayer.get(iIndex);
	}

	/**
	 * A zilch count of zero after the call sends listeners a score change of minus ZILCH_MALUS;
	 * any other count sends OnZilch. The turn passes either way.
	 */
	public void zilch() {
		Player hPlayer = this.getCurrentPlayer();
		hPlayer.zilch();
		if (hPlayer.getZilchCount() == 0) {
			for (PlayerListener hListener : this.m_lstListener) {
				hListener.OnPlayerScoreChanged(hPlayer, -Constants.ZILCH_MALUS);
			}
		} else {
			for (PlayerListener hListener : this.m_lstListener)
				hListener.OnZilch(hPlayer);
		}
		nextPlayer();
	}

	/**
	 * Wrapping past the last index starts a new round. If the last round is on and the turn would
	 * reach m_hLastRoundPlayer, the game ends. In that case the winner is computed, a dialog is
	 * chosen by game type with a 2000 delay, listeners receive a null new player, and no one is
	 * activated.
	 */
	public void nextPlayer() {
		Player hLastPlayer = null;
		if (this.m_iCurrentPlayer != -1) {
			hLastPlayer = this.m_lstPlayer.get(this.m_iCurrentPlayer);
			hLastPlayer.setActive(false);
		}
		this.m_iCurrentPlayer++;
		if (this.m_iCurrentPlayer >= this.m_lstPlayer.size()) {
			this.m_iRoundNumber++;
			this.m_iCurrentPlayer = 0;
		}
		Player hNextPlayer = this.m_lstPlayer.get(this.m_iCurrentPlayer);
		if (this.m_bLastRound && hNextPlayer == this.m_hLastRoundPlayer) {
			this.m_bGameActive = false;
			Player hWinner = this.getWinner();
			switch (Settings.i().getGameType()) {
				case Constants.GAME_TYPE_HOTSEAT:
				case Constants.GAME_TYPE_NETWORK:
					DialogProvider.i().showDialog(DialogProvider.DLG_WIN_MULTI, 2000);
					break;
				case Constants.GAME_TYPE_SINGLE:
					if (hWinner instanceof HumanPlayer) {
						LocalStats.i().wonGame(Settings.i().getDifficulty());
						DialogProvider.i().showDialog(DialogProvider.DLG_WIN_SINGLE, 2000);
					} else {
						LocalStats.i().lostGame(Settings.i().getDifficulty());
						DialogProvider.i().showDialog(DialogProvider.DLG_GAME_OVER, 2000);
					}
					break;
				default:
					break;
			}
			for (PlayerListener hListener : this.m_lstListener)
				hListener.OnCurrentPlayerChanged(hLastPlayer, null);
			return;
		}
		hNextPlayer.setActive(true);
		for (PlayerListener hListener : this.m_lstListener)
			hListener.OnCurrentPlayerChanged(hLastPlayer, hNextPlayer);
	}

	public boolean isGameActive() {
		return this.m_bGameActive;
	}

	/**
	 * Starts from m_hLastRoundPlayer and replaces it only on a strictly higher bank, so ties go to
	 * the last-round player. Throws if no one has reached MAX_SCORE yet.
	 */
	public Player getWinner() {
		if (this.m_hWinner == null) {
			if (this.m_hLastRoundPlayer == null) {
				throw new RuntimeException("Too early to get a winner");
			}
			Player hMaxPlayer = this.m_hLastRoundPlayer;
			for (Player hPlayer : this.m_lstPlayer) {
				if (hPlayer.getBankScore() > hMaxPlayer.getBankScore())
					hMaxPlayer = hPlayer;
			}
			this.m_hWinner = hMaxPlayer;
			if (this.m_hWinner instanceof HumanPlayer) {
				// The bonus counts whole remaining seconds: with 1500 ms left, 1500 / 1000 = 1
				// second times BONUS_PER_SECOND. Time past MAX_PLAY_TIME is clamped to zero.
				long lMsBonus = Constants.MAX_PLAY_TIME
						- (SystemClock.uptimeMillis() - this.m_lStartTime);
				if (lMsBonus < 0)
					lMsBonus = 0;
				((HumanPlayer) this.m_hWinner).setTimeBonus((int) ((lMsBonus / 1000) * Constants.BONUS_PER_SECOND));
			}
			return hMaxPlayer;
		}
		return this.m_hWinner;
	}

	/**
	 * Copies only the first getPlayerCount() entries. Like the overload below, it resets the index
	 * and round but keeps the listeners and the last-round state.
	 */
	public void setPlayerPositions(PlayOrderEntry[] arrPlayers) {
		this.m_iRoundNumber = 1;
		this.m_iCurrentPlayer = -1;
		this.m_lstPlayer.clear();
		for (int i = 0; i < Settings.i().getPlayerCount(); i++)
			this.m_lstPlayer.add(arrPlayers[i].getPlayer());
	}

	public void setPlayerPositions(Player[] arrPlayers) {
		this.m_iRoundNumber = 1;
		this.m_iCurrentPlayer = -1;
		this.m_lstPlayer.clear();
		for (Player hPlayer : arrPlayers) {
			this.m_lstPlayer.add(hPlayer);
		}
	}

	public int getCurrentPlayerIndex() {
		return this.m_iCurrentPlayer;
	}

	public int getRoundNumber() {
		return this.m_iRoundNumber;
	}

	/**
	 * Returns the live list, so changes made by the caller change the roster; getPlayerCopy
	 * returns a new list that shares the same Player objects.
	 */
	public List<Player> getPlayer() {
		return this.m_lstPlayer;
	}

	public List<Player> getPlayerCopy() {
		return new ArrayList<Player>(this.m_lstPlayer);
	}

	/**
	 * Returns the same flag as isLastRound().
	 */
	public boolean getLastRound() {
		return this.m_bLastRound;
	}
}
