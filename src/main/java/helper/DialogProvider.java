/*
 * Builds, fills and shows the game's dialogs by integer id, and passes the player's choices in
 * them to registered listeners. A single instance is created by init with an activity and fetched
 * with i. It keeps that activity, its default shared preferences and two listener lists.
 * showDialog posts Activity.showDialog to a handler, and OnCreateDialog then builds each dialog
 * with its layout, fonts and fixed listeners, while OnPrepareDialog refreshes per-show content
 * such as scores, rankings, statistics, stored options and saved names. Buttons write preferences,
 * update Settings, change SaveGame state and call the request or dismiss listeners, and deinit
 * drops the listeners and the instance.
 */
package helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.wellenex.zilchR2.R;
import com.scoreninja.adapter.ScoreNinjaAdapter;

import interfaces.DialogDismissListener;
import interfaces.DialogRequestListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import player.HumanPlayer;
import player.Player;
import player.PlayerContainer;

/**
 * The listener lists are plain ArrayLists with no locking, and every view call follows Android's
 * rule that views are touched on the thread that created them.
 */
public class DialogProvider
{
	// all several dialog ID's
	public static final int DLG_RULES 							= 1;
	/**
	 * Ids travel through Activity.showDialog and come back as the switch keys of OnCreateDialog
	 * and OnPrepareDialog; ids 6 to 10 all go to createTutorialDialog, which picks their texts.
	 */
	public static final int DLG_SCORING_1						= 2;
	public static final int DLG_SCORING_2						= 3;
	public static final int DLG_ABOUT 							= 4;
	public static final int DLG_OPTIONS							= 5;
	public static final int DLG_TUTORIAL_FIRST_ROLL 			= 6;
	public static final int DLG_TUTORIAL_FIRST_SCORE 			= 7;
	public static final int DLG_TUTORIAL_FIRST_BANK_AVAILABLE 	= 8;
	public static final int DLG_TUTORIAL_FIRST_ZILCH 			= 9;
	public static final int DLG_TUTORIAL_FIRST_FREE_ROLL		= 10;
	public static final int DLG_GAME_OVER						= 11;
	public static final int DLG_WIN_SINGLE						= 12;
	public static final int DLG_WIN_MULTI						= 13;
	public static final int DLG_LOCAL_STATS						= 14;
	public static final int DLG_GLOBAL_STATS					= 15;
	public static final int DLG_ENTER_NAMES 					= 16;
	
	/**
	 * Null until init runs and null again after deinit, so any call through i() needs init first.
	 */
	private static DialogProvider m_hInstance	= null;
	
	/**
	 * Notified with the dialog id when the options, name entry or tutorial dialogs close;
	 * duplicates are kept, so a listener added twice is called twice.
	 */
	private final List<DialogDismissListener> 	m_lstDismissListener 	= new ArrayList<DialogDismissListener>();
	/**
	 * Asked to restart, go to the main menu or create the play order; every entry is called in the
	 * order it was added.
	 */
	private final List<DialogRequestListener> 	m_lstRequestListener 	= new ArrayList<DialogRequestListener>();
	/**
	 * A Handler built with no looper argument binds to the looper of the thread that constructs
	 * the provider, so every posted showDialog runs on that thread.
	 */
	private final Handler						m_hHandler				= new Handler();
	
	/**
	 * The context and the default activity are the same object passed to init; the context reads
	 * strings and starts outside activities, and the activity receives the showDialog calls.
	 */
	private final Context 			m_hContext;
	private final SharedPreferences m_hPreferences;
	private final Activity			m_hDefaultActivity;
	/**
	 * Both captions are read once at construction; the multi winner caption is a format string
	 * that gets the winner's name through String.format.
	 */
	private final String			m_sMultiWinnerCaption;
	private final String			m_sHighscoreCaption;

	private DialogProvider(Activity hActivity)
	{
		m_hContext			= hActivity;
		m_hDefaultActivity	= hActivity;
		// The default shared preferences hold the options, the tutorial flag, the sensitivity and
		// four player names, each under a string key that must match everywhere it is read or
		// written in this class.
		m_hPreferences 		= PreferenceManager.getDefaultSharedPreferences(hActivity);
		m_sMultiWinnerCaption = m_hContext.getString(R.string.CaptionMultiWinner);
		m_sHighscoreCaption	= m_hContext.getString(R.string.HighscoreWithNinja);
	}
	
	/**
	 * Returns the current instance without creating one; before init or after deinit the result is
	 * null.
	 */
	public static DialogProvider i()
	{
		return m_hInstance;
	}
	
	/**
	 * Each call replaces any earlier instance, and the new one starts with empty listener lists,
	 * so listeners must be added again after a new init.
	 */
	public static void init(Activity hActivity)
	{
		m_hInstance = new DialogProvider(hActivity);
	}
	
	/**
	 * Dialogs already built by this instance loop over these same lists in their handlers, so
	 * after clearing them those dialogs notify nobody.
	 */
	public void deinit()
	{
		m_lstRequestListener.clear();
		m_lstDismissListener.clear();
		
		m_hInstance = null;
	}
	
	/**
	 * No check for null or duplicates; the position in the list sets the notification order.
	 */
	public void addDismissListener(DialogDismissListener hListener)
	{
		m_lstDismissListener.add(hListener);
	}

	/**
	 * Request listeners are called from button and cancel handlers in list order, with no check
	 * for null or duplicates.
	 */
	public void addRequestListener(DialogRequestListener hListener)
	{
		m_lstRequestListener.add(hListener);
	}
	
	/**
	 * Posting instead of calling Activity.showDialog directly returns at once; the dialog is
	 * created or prepared later, when the handler runs the task on its thread.
	 */
	public void showDialog(final int iID, final Activity hActivity)
	{
		m_hHandler.post(new Runnable() {
			
			@Override
			public void run() {

				hActivity.showDialog(iID);
			}
		});
	}
	
	/**
	 * Same posted show, aimed at the activity given to init.
	 */
	public void showDialog(int iID)
	{
		showDialog(iID, m_hDefaultActivity);
	}
	
	/**
	 * iDelay is in milliseconds, as Handler.postDelayed takes it; for example 500 shows the dialog
	 * about half a second later, always on the default activity.
	 */
	public void showDialog(final int iID, int iDelay)
	{
		m_hHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {

				m_hDefaultActivity.showDialog(iID);
			}
		}, iDelay);
	}
	
	/**
	 * Is called when a dialog is about to be shown. 
	 * @param iDlgID
	 * @param hDialog
	 */
	public void OnPrepareDialog (int iDlgID, Dialog hDialog)
	{
		// Runs before every show. Only ids with per-show content have a case; the tutorials,
		// rules, scoring pages, about and global stats fall through to the empty default.
		switch(iDlgID)
		{
		case DialogProvider.DLG_WIN_SINGLE:
		{
			// The victory sound plays on every show of the win dialog, not only when it is first
			// built.
			SoundProvider.i().play(R.raw.victory, m_hContext);
			
			Button btnOnlineHighscore = (Button)hDialog.findViewById(R.id.m_btnOnlineHighscore);
			
			// Made visible again on each show because its click handler hides it, and that hidden
			// state would otherwise carry over to the next win.
			btnOnlineHighscore.setVisibility(View.VISIBLE);
			Player hWinner = PlayerContainer.i().getWinner();
			int iBankScore = hWinner.getBankScore();
			// The cast requires the winner to be a HumanPlayer; any other Player subtype throws
			// ClassCastException here. The final score is bank plus bonus, for example 5000 plus
			// 350 gives 5350.
			int iTimeBonus = ((HumanPlayer)hWinner).getTimeBonus();
			final int iFinalScore = iBankScore + iTimeBonus;
			
			// The local highscore only rises: a final score equal to or below the stored one
			// leaves it unchanged.
			if (LocalStats.i().getLocalHighscore() < iFinalScore)
			{
				LocalStats.i().setLocalHighscore(iFinalScore);
			}
			
			//setup ui
			TextView lblScoreValue 		= (TextView)hDialog.findViewById(R.id.m_lblScoreValue);
			TextView lblTimeBonusValue 	= (TextView)hDialog.findViewById(R.id.m_lblTimeBonusValue);
			TextView lblFinalScoreValue	= (TextView)hDialog.findViewById(R.id.m_lblFinalScoreValue);
			
			lblScoreValue.setText(String.valueOf(iBankScore));
			lblTimeBonusValue.setText(String.valueOf(iTimeBonus));
			lblFinalScoreValue.setText(String.valueOf(iFinalScore));
			
			boolean bScoreNinjaExists = ScoreNinjaAdapter.isInstalled(m_hContext);
			
			// When the score service is not installed only the caption colour changes to warm red;
			// the button stays enabled and its click still calls show.
			if (!bScoreNinjaExists)
			{
				btnOnlineHighscore.setTextColor(Constants.COLOR_WARM_RED);
			}
			
			btnOnlineHighscore.setText(m_sHighscoreCaption);
			// Setting a new listener replaces the one from the previous show, so the click always
			// submits this show's final score.
			btnOnlineHighscore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View hView) {

					// Hiding the button before submitting keeps one showing of the dialog from
					// sending the same win twice.
					btnOnlineHighscore.setVisibility(View.GONE);
					Global.i().getScoreAdapter().show(iFinalScore);
				}
			});
			
		} break;
			
		case DialogProvider.DLG_OPTIONS:
		{
			ToggleButton chkOptionsSound 		= (ToggleButton)hDialog.findViewById(R.id.m_chkOptionsSound);
			ToggleButton chkOptionsTutorial 	= (ToggleButton)hDialog.findViewById(R.id.m_chkOptionsTutorial);
			ToggleButton chkOptionsShakeSensor	= (ToggleButton)hDialog.findViewById(R.id.m_chkOptionsShakeSensor);
			
			// The language is read from the default locale at show time, so a locale change while
			// running is picked up on the next show.
			String sLanguage 	= Locale.getDefault().getLanguage();
			
			// For a Spanish locale all three toggles get fixed On and Off captions in place of
			// their current ones; other languages keep theirs.
			if( sLanguage.equals("es") ) // Spanish
			{
				chkOptionsSound.setTextOn("On");
				chkOptionsSound.setTextOff("Off");
				
				chkOptionsTutorial.setTextOn("On");
				chkOptionsTutorial.setTextOff("Off");
				
				chkOptionsShakeSensor.setTextOn("On");
				chkOptionsShakeSensor.setTextOff("Off");
			}
			
			// Toggle states and the sensitivity are reloaded from preferences on every show, so
			// changes discarded with Cancel do not linger. The defaults of true apply until Ok has
			// saved a value.
			chkOptionsSound.setChecked 			(	m_hPreferences.getBoolean("SOUND_PREFERENCE", 		true) );
			chkOptionsTutorial.setChecked		(	m_hPreferences.getBoolean("TUTORIAL_PREFERENCE", 	true) );
			chkOptionsShakeSensor.setChecked	(	m_hPreferences.getBoolean("SHAKESENSOR_PREFERENCE", true) );
			
			// Falls back to Constants.DEFAULT_SENSITIVITY until Ok has saved a value. The slider
			// counts hundredths above MIN_SENSITIVITY, so a value 1.5 above the minimum gives
			// progress 150, and the label shows one decimal through the 0.0 pattern.
			float fSensitivity = m_hPreferences.getFloat("SENSITIVITY_PREFERENCE", Constants.DEFAULT_SENSITIVITY);
			((TextView)hDialog.findViewById(R.id.m_lblSensitivity)).setText( new DecimalFormat("0.0").format(fSensitivity) );
			((SeekBar)hDialog.findViewById(R.id.m_barSensitivity)).setProgress( (int)((fSensitivity-Constants.MIN_SENSITIVITY)*100) );

		} break;
		
		case DialogProvider.DLG_WIN_MULTI:
		{
			SoundProvider.i().play(R.raw.victory, m_hContext);
			
			// All thirteen views are looked up on each show; which of the four rows stay visible
			// depends on the player count further down.
			TextView lblPlaceP1 = (TextView)hDialog.findViewById(R.id.m_lblPlaceP1);
			TextView lblScoreP1 = (TextView)hDialog.findViewById(R.id.m_lblScoreP1);
			TextView lblNameP1 	= (TextView)hDialog.findViewById(R.id.m_lblNameP1);
			TextView lblPlaceP2 = (TextView)hDialog.findViewById(R.id.m_lblPlaceP2);
			TextView lblScoreP2 = (TextView)hDialog.findViewById(R.id.m_lblScoreP2);
			TextView lblNameP2 	= (TextView)hDialog.findViewById(R.id.m_lblNameP2);
			TextView lblPlaceP3 = (TextView)hDialog.findViewById(R.id.m_lblPlaceP3);
			TextView lblScoreP3 = (TextView)hDialog.findViewById(R.id.m_lblScoreP3);
			TextView lblNameP3 	= (TextView)hDialog.findViewById(R.id.m_lblNameP3);
			TextView lblPlaceP4 = (TextView)hDialog.findViewById(R.id.m_lblPlaceP4);
			TextView lblScoreP4 = (TextView)hDialog.findViewById(R.id.m_lblScoreP4);
			TextView lblNameP4 	= (TextView)hDialog.findViewById(R.id.m_lblNameP4);
			TextView lblWin		= (TextView)hDialog.findViewById(R.id.m_lblWin);
			
			List<Player> lstPlayer = PlayerContainer.i().getPlayerCopy();
			// The winner is taken out of the list before ranking, so the remaining players fill
			// places two to four.
			Player hWinner = PlayerContainer.i().getWinner();
			
			//setup ranking, except winner
			lstPlayer.remove(hWinner);
			
			// Both arrays get one slot per non-winning player, for example 4 players give 3 slots;
			// the size comes from the Settings player count, not from the list.
			int  iPlayerCount = Settings.i().getPlayerCount();
			int[] arrBankRanking = new int[iPlayerCount - 1];
			Player[] arrPlayerRanking = new Player[iPlayerCount - 1];
			// The caption is formatted with the winner's name on each show, since the winner
			// changes from game to game.
			String sWinnerCaption = String.format(m_sMultiWinnerCaption, hWinner.getName());
			lblWin.setText(sWinnerCaption);
			
			// Next free slot in arrBankRanking while the other players' scores are collected.
			int i = 0;
			
			// collect bank scores of the remaining players
			for( Player hPlayer : lstPlayer)
			{
				if (hPlayer != hWinner)
				{
					arrBankRanking[i++] = hPlayer.getBankScore();
				}
			}
			
			// Sorted ascending, so the loop below walks from the last index down to place the
			// highest score first.
			Arrays.sort(arrBankRanking);
			
			i = 0;
			// Example with bank scores A 300, B 500, C 300 in list order: the sorted array is 300,
			// 300, 500; index 2 finds B, index 1 finds A, index 0 finds C, so tied scores keep the
			// list order.
			for (int iScoreIndex = arrBankRanking.length-1; iScoreIndex >= 0; --iScoreIndex)
			{
				for (Player hPlayer : lstPlayer)
				{
					// Each match is removed and the inner loop left at once, so the for-each
					// iterator is never advanced after the removal and each tied score goes to a
					// different player.
					if (hPlayer.getBankScore() == arrBankRanking[iScoreIndex])
					{
						arrPlayerRanking[i++] = hPlayer;
						lstPlayer.remove(hPlayer);
						break;
					}
				}
			}
			//---------------------------------------------------------
			
			// setup relevant dialog ui elements based on their content
			lblNameP1.setText(hWinner.getName());
			// Place one always shows the winner with the bank score alone; unlike the single
			// player win, no time bonus is added.
			lblScoreP1.setText(Integer.toString(hWinner.getBankScore()));
			
			// Each case fills the ranked rows and hides those beyond the player count; for example
			// 3 players show rows one to three and hide row four.
			switch (iPlayerCount)
			{
				case 2:
				{
					lblNameP2.setText(arrPlayerRanking[0].getName());
					lblScoreP2.setText(Integer.toString(arrPlayerRanking[0].getBankScore()));
					
					lblPlaceP1.setVisibility(View.VISIBLE);
					lblScoreP1.setVisibility(View.VISIBLE);
					lblNameP1.setVisibility(View.VISIBLE);
					
					lblPlaceP2.setVisibility(View.VISIBLE);
					lblScoreP2.setVisibility(View.VISIBLE);
					lblNameP2.setVisibility(View.VISIBLE);
					
					lblPlaceP3.setVisibility(View.GONE);
					lblScoreP3.setVisibility(View.GONE);
					lblNameP3.setVisibility(View.GONE);
					
					lblPlaceP4.setVisibility(View.GONE);
					lblScoreP4.setVisibility(View.GONE);
					lblNameP4.setVisibility(View.GONE);
					
				} break;
				
				case 3:
				{
					lblNameP2.setText(arrPlayerRanking[0].getName());
					lblScoreP2.setText(Integer.toString(arrPlayerRanking[0].getBankScore()));
					
					lblNameP3.setText(arrPlayerRanking[1].getName());
					lblScoreP3.setText(Integer.toString(arrPlayerRanking[1].getBankScore()));
					
					lblPlaceP1.setVisibility(View.VISIBLE);
					lblScoreP1.setVisibility(View.VISIBLE);
					lblNameP1.setVisibility(View.VISIBLE);
					
					lblPlaceP2.setVisibility(View.VISIBLE);
					lblScoreP2.setVisibility(View.VISIBLE);
					lblNameP2.setVisibility(View.VISIBLE);
					
					lblPlaceP3.setVisibility(View.VISIBLE);
					lblScoreP3.setVisibility(View.VISIBLE);
					lblNameP3.setVisibility(View.VISIBLE);
					
					lblPlaceP4.setVisibility(View.GONE);
					lblScoreP4.setVisibility(View.GONE);
					lblNameP4.setVisibility(View.GONE);
					
				} break;
				
				case 4:
				{
					lblNameP2.setText(arrPlayerRanking[0].getName());
					lblScoreP2.setText(Integer.toString(arrPlayerRanking[0].getBankScore()));
					
					lblNameP3.setText(arrPlayerRanking[1].getName());
					lblScoreP3.setText(Integer.toString(arrPlayerRanking[1].getBankScore()));
					
					lblNameP4.setText(arrPlayerRanking[2].getName());
					lblScoreP4.setText(Integer.toString(arrPlayerRanking[2].getBankScore()));
					
					lblPlaceP1.setVisibility(View.VISIBLE);
					lblScoreP1.setVisibility(View.VISIBLE);
					lblNameP1.setVisibility(View.VISIBLE);
					
					lblPlaceP2.setVisibility(View.VISIBLE);
					lblScoreP2.setVisibility(View.VISIBLE);
					lblNameP2.setVisibility(View.VISIBLE);
					
					lblPlaceP3.setVisibility(View.VISIBLE);
					lblScoreP3.setVisibility(View.VISIBLE);
					lblNameP3.setVisibility(View.VISIBLE);
					
					lblPlaceP4.setVisibility(View.VISIBLE);
					lblScoreP4.setVisibility(View.VISIBLE);
					lblNameP4.setVisibility(View.VISIBLE);
					
				} break;
				
				default:
				{
					// other player counts are left unchanged
				}
			}
		} break;
		
		case DialogProvider.DLG_LOCAL_STATS:
		{
			// Filled on every show, so games finished since the last show appear in the numbers.
			TextView	lblStatsGamesEasy	= (TextView)hDialog.findViewById(R.id.m_lblValueGamesEasy);
			TextView	lblStatsGamesMedium	= (TextView)hDialog.findViewById(R.id.m_lblValueGamesMedium);
			TextView	lblStatsGamesHard	= (TextView)hDialog.findViewById(R.id.m_lblValueGamesHard);
			TextView	lblStatsWonEasy		= (TextView)hDialog.findViewById(R.id.m_lblValueWonEasy);
			TextView	lblStatsWonMedium	= (TextView)hDialog.findViewById(R.id.m_lblValueWonMedium);
			TextView	lblStatsWonHard		= (TextView)hDialog.findViewById(R.id.m_lblValueWonHard);
			TextView	lblStatsLostEasy	= (TextView)hDialog.findViewById(R.id.m_lblValueLostEasy);
			TextView	lblStatsLostMedium	= (TextView)hDialog.findViewById(R.id.m_lblValueLostMedium);
			TextView	lblStatsLostHard	= (TextView)hDialog.findViewById(R.id.m_lblValueLostHard);
			TextView	lblHighscoreValue	= (TextView)hDialog.findViewById(R.id.m_lblHighscoreValue);
	
			LocalStats hStats = LocalStats.i();
			
			lblHighscoreValue.setText(String.valueOf(hStats.getLocalHighscore()));
			
			// The total per difficulty is won plus lost; no separate games count is read.
			int iEasyGamesLost		= hStats.getGamesLost(Constants.DIFFICULTY_EASY);
			int iMediumGamesLost	= hStats.getGamesLost(Constants.DIFFICULTY_MEDIUM);
			int iHardGamesLost		= hStats.getGamesLost(Constants.DIFFICULTY_HARD);
			
			int iEasyGamesWon 		= hStats.getGamesWon(Constants.DIFFICULTY_EASY);
			int iMediumGamesWon 	= hStats.getGamesWon(Constants.DIFFICULTY_MEDIUM);
			int iHardGamesWon 		= hStats.getGamesWon(Constants.DIFFICULTY_HARD);
			
			int iEasyGamesTotal		= iEasyGamesLost	+ iEasyGamesWon;
			int iMediumGamesTotal	= iMediumGamesLost	+ iMediumGamesWon;
			int iHardGamesTotal		= iHardGamesLost	+ iHardGamesWon;
			
			lblStatsGamesEasy.setText	(new StringBuilder().append(iEasyGamesTotal).toString());
			lblStatsGamesMedium.setText	(new StringBuilder().append(iMediumGamesTotal).toString());
			lblStatsGamesHard.setText	(new StringBuilder().append(iHardGamesTotal).toString());
			
			float fWonPercentage;
			float fLostPercentage;
			// The # pattern prints a whole number with no decimals, so 33.0 prints as 33.
			DecimalFormat hFormat = new DecimalFormat("#");
			
			// A zero total would make the float division 0 by 0 give NaN, so both rates show 0%
			// instead.
			if (iEasyGamesTotal == 0)
			{
				lblStatsWonEasy.setText("0%");
				lblStatsLostEasy.setText("0%");
			}
			else
			{
				// Example: 1 won and 2 lost give 33.33 and 66.67, rounded to 33 and 67 and shown
				// as 33% and 67%.
				fWonPercentage	= ((float)iEasyGamesWon / iEasyGamesTotal   * 100);
				fLostPercentage = ((float)iEasyGamesLost / iEasyGamesTotal  * 100);	
				
				//round -- look up more elegant way
				fWonPercentage	= Math.round(fWonPercentage);
				// Math.round on a float returns an int, which is widened back into the float, so
				// the value is whole before it is formatted.
				fLostPercentage = Math.round(fLostPercentage);
				
				lblStatsWonEasy.setText	(new StringBuilder(String.valueOf(hFormat.format(fWonPercentage))).append("%").toString());
				lblStatsLostEasy.setText(new StringBuilder(String.valueOf(hFormat.format(fLostPercentage))).append("%").toString());
			}
			
			// Medium games use the same zero guard, division and rounding as the easy ones.
			if (iMediumGamesTotal == 0)
			{
				lblStatsWonMedium.setText("0%");
				lblStatsLostMedium.setText("0%");
			}
			else
			{
				fWonPercentage	= ((float)iMediumGamesWon / iMediumGamesTotal   * 100);
				fLostPercentage = ((float)iMediumGamesLost / iMediumGamesTotal  * 100);	
				
				//round -- look up more elegant way
				fWonPercentage	= Math.round(fWonPercentage);
				fLostPercentage = Math.round(fLostPercentage);
				
				lblStatsWonMedium.setText	(new StringBuilder(String.valueOf(hFormat.format(fWonPercentage))).append("%").toString());
				lblStatsLostMedium.setText	(new StringBuilder(String.valueOf(hFormat.format(fLostPercentage))).append("%").toString());
			}
			
			// Hard games repeat the same steps with their own won and lost counts.
			if (iHardGamesTotal == 0)
			{
				lblStatsWonHard.setText("0%");
				lblStatsLostHard.setText("0%");
			}
			else
			{
				fWonPercentage	= ((float)iHardGamesWon / iHardGamesTotal   * 100);
				fLostPercentage = ((float)iHardGamesLost / iHardGamesTotal  * 100);	
				
				//round -- look up more elegant way
				fWonPercentage	= Math.round(fWonPercentage);
				fLostPercentage = Math.round(fLostPercentage);
				
				lblStatsWonHard.setText		(new StringBuilder(String.valueOf(hFormat.format(fWonPercentage))).append("%").toString());
				lblStatsLostHard.setText	(new StringBuilder(String.valueOf(hFormat.format(fLostPercentage))).append("%").toString());
			}
		} break;
		
		// Each show moves SaveGame into name entry and installs fresh button handlers bound to
		// this show's game type, player count and earlier state.
		case DialogProvider.DLG_ENTER_NAMES:
		{
			// Captured on each show, so Cancel or Back restores whatever state was in effect
			// before this name entry began.
			final int iOldSavegameState = SaveGame.i().getState();
			
			// state while the player names are entered
			SaveGame.i().setState(SaveGame.STATE_NAME_ENTRY);
			
			// The same default preferences as m_hPreferences, fetched again for the name keys.
			final SharedPreferences 		hPrefs			= PreferenceManager.getDefaultSharedPreferences(m_hContext);
			
			TextView lblTitle 			= (TextView)hDialog.findViewById(R.id.m_lblTitle);
			Button btnNameOk 			= (Button)hDialog.findViewById(R.id.m_btnNameOk);
			Button btnNameCancel 		= (Button)hDialog.findViewById(R.id.m_btnNameCancel);
			LinearLayout frmNamePlayer2	= (LinearLayout)hDialog.findViewById(R.id.m_frmNamePlayer2);
			LinearLayout frmNamePlayer3	= (LinearLayout)hDialog.findViewById(R.id.m_frmNamePlayer3);
			LinearLayout frmNamePlayer4	= (LinearLayout)hDialog.findViewById(R.id.m_frmNamePlayer4);
			final EditText 	txtNamePlayer1		= (EditText) hDialog.findViewById(R.id.m_txtNamePlayer1);
			final EditText 	txtNamePlayer2		= (EditText) hDialog.findViewById(R.id.m_txtNamePlayer2);
			final EditText 	txtNamePlayer3		= (EditText) hDialog.findViewById(R.id.m_txtNamePlayer3);
			final EditText 	txtNamePlayer4		= (EditText) hDialog.findViewById(R.id.m_txtNamePlayer4);
			
			// The fields are refilled from the stored names on each show; a name never saved
			// appears as an empty field.
			txtNamePlayer1.setText(hPrefs.getString("1st_PLAYER_NAME", ""));
			txtNamePlayer2.setText(hPrefs.getString("2nd_PLAYER_NAME", ""));
			txtNamePlayer3.setText(hPrefs.getString("3rd_PLAYER_NAME", ""));
			txtNamePlayer4.setText(hPrefs.getString("4th_PLAYER_NAME", ""));
			
			// Game type and player count are held as finals for the Ok handler, so changes to
			// Settings while the dialog is open do not reach the checks.
			final int 	iGameType	= Settings.i().getGameType();
			final int	iNumPlayers = Settings.i().getPlayerCount();
			
			// game type 1 is the multiplayer game, 0 and 2 are single player games
			lblTitle.setText( m_hContext.getString( (iGameType == Constants.GAME_TYPE_HOTSEAT ? R.string.CaptionDialogTitleMulti : R.string.CaptionDialogTitleSingle) ) );
			
			switch(iGameType)
			{
			// Hotseat first shows all rows, then hides from the top down; for example 3 players
			// hide only row four. With fewer than two players the preparation throws after the
			// state has already been set to name entry.
			case Constants.GAME_TYPE_HOTSEAT:
				frmNamePlayer2.setVisibility(View.VISIBLE);
				frmNamePlayer3.setVisibility(View.VISIBLE);
				frmNamePlayer4.setVisibility(View.VISIBLE);
					
				if (iNumPlayers < 4)
				{
					frmNamePlayer4.setVisibility(View.GONE);
				}
				if (iNumPlayers < 3)
				{
					frmNamePlayer3.setVisibility(View.GONE);
				}
				if (iNumPlayers < 2)
				{
					throw new RuntimeException("Not enough players");
				}
				break;
				
			// Single player and network games use only the first name field.
			case Constants.GAME_TYPE_SINGLE:
			case Constants.GAME_TYPE_NETWORK:
				frmNamePlayer2.setVisibility(View.GONE);
				frmNamePlayer3.setVisibility(View.GONE);
				frmNamePlayer4.setVisibility(View.GONE);
				break;
				
			default:
				break;
			}
			
			//check and store names on ok
			btnNameOk.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View hView)
				{
					// Names are trimmed, so a field holding only spaces counts as empty and fails
					// the checks below, and the trimmed form is what gets stored.
					String sNamePlayer1 = txtNamePlayer1.getText().toString().trim();
					String sNamePlayer2	= txtNamePlayer2.getText().toString().trim();
					String sNamePlayer3 = txtNamePlayer3.getText().toString().trim();
					String sNamePlayer4	= txtNamePlayer4.getText().toString().trim();
					
					// The checks stop at the first missing name: a warning toast is shown and the
					// handler returns, leaving the dialog open and nothing stored.
					switch(iGameType)
					{
					case Constants.GAME_TYPE_SINGLE:
					case Constants.GAME_TYPE_NETWORK:
					{
						if (sNamePlayer1.length() <= 0)
						{
							Global.i().showWarningToast(m_hContext.getString(R.string.WarningNameMissingPlayer1), m_hContext);
							return;
						}
					} break;
					
					case Constants.GAME_TYPE_HOTSEAT:
					{
						// check names
						if (iNumPlayers >= 2)
						{
							// For hotseat, names one and two are always checked; with 3 players
							// names one to three are checked and a filled fourth field is ignored.
							if (sNamePlayer1.length() <= 0)
							{
								Global.i().showWarningToast(m_hContext.getString(R.string.WarningNameMissingPlayer1), m_hContext);
								return;
							}
							
							if (sNamePlayer2.length() <= 0)
							{
								Global.i().showWarningToast(m_hContext.getString(R.string.WarningNameMissingPlayer2), m_hContext);
								return;
							}
						}
						
						if (iNumPlayers >= 3)
						{
							if (sNamePlayer3.length() <= 0)
							{
							Global.i().showWarningToast(m_hContext.getString(R.string.WarningNameMissingPlayer3), m_hContext);
							return;
							}
						}

						// The fourth name is required only when exactly four players take part.
						if (iNumPlayers == 4)
						{
							if (sNamePlayer4.length() <= 0)
							{
								Global.i().showWarningToast(m_hContext.getString(R.string.WarningNameMissingPlayer4), m_hContext);
								return;
							}
						}

					} break;
					
					// Unknown game types skip the checks and the storing but still move on to the
					// play order.
					default:
					{
						
					} break;
					}
					
					//store names
					Editor hEditor = hPrefs.edit();
					
					// Only the names that passed the checks are written; fields of hidden players
					// keep their earlier stored values.
					switch(iGameType)
					{
					case Constants.GAME_TYPE_SINGLE:
					case Constants.GAME_TYPE_NETWORK:
					{
						// Single player and network games store only the first name.
						hEditor.putString("1st_PLAYER_NAME", sNamePlayer1);
					} break;
					
					case Constants.GAME_TYPE_HOTSEAT:
					{
						if (iNumPlayers >= 2)
						{
							hEditor.putString("1st_PLAYER_NAME", sNamePlayer1);
							hEditor.putString("2nd_PLAYER_NAME", sNamePlayer2);
						}
						if (iNumPlayers >= 3)
						{
							hEditor.putString("3rd_PLAYER_NAME", sNamePlayer3);
						}
						
						if (iNumPlayers == 4)
						{
							hEditor.putString("4th_PLAYER_NAME", sNamePlayer4);
						}
						
					} break;
					
					default:
					{
					} break;
					}
					
					//save
					hEditor.commit();
					
					// The state moves to play order only after the names are committed, and before
					// the listeners are called, so they are called under the new state.
					SaveGame.i().setState(SaveGame.STATE_PLAY_ORDER);

					//create new game with user's names, notify event listener
					for( DialogRequestListener hListener : m_lstRequestListener)
					{
						// Each request listener is asked to create the play order once the names
						// are saved.
						hListener.OnCreatePlayOrder();
					}
					
					// This dismiss fires the dismiss listener that OnCreateDialog attached for
					// this id.
					hDialog.dismiss();
					
				}
			});
			
			btnNameCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View hView) {
					
					//revert game state if user cancels
					SaveGame.i().setState(iOldSavegameState);
					
					hDialog.dismiss();
					
				}
			});
			
			// Back cancels the dialog and reverts the state as Cancel does.
			hDialog.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface hInterface) {
					
					SaveGame.i().setState(iOldSavegameState);
				}
			});
		} break;
		
		default:
			break;
		}
	}
	
	/**
	 * Builds a new dialog in the shared dialog style with its layout, fonts and the listeners that
	 * stay the same between shows; values that change per show are left to OnPrepareDialog, and
	 * unknown ids throw.
	 */
	public Dialog OnCreateDialog(int iDlgID, final Context hContext)
	{
		// Every case must assign this; the about and name entry cases build straight into it.
		Dialog dlgResult = null;
		
		switch(iDlgID)
		{
		case DialogProvider.DLG_RULES:
		{
			// The rules dialog only sets fonts on its title, five headers and Ok, and Ok just
			// closes it.
			final Dialog dlgRules = new Dialog(hContext, R.style.android_Theme_Dialog_ZilchDefault);
			
			//setup ui
			dlgRules.setContentView(R.layout.rules);
			
	        final TextView 	lblTitle 		= (TextView)dlgRules.findViewById(R.id.m_lblTitle);
	        final TextView  lblHeader1		= (TextView)dlgRules.findViewById(R.id.m_lblHeader1);
	        final TextView  lblHeader2		= (TextView)dlgRules.findViewById(R.id.m_lblHeader2);
	        final TextView  lblHeader3		= (TextView)dlgRules.findViewById(R.id.m_lblHeader3);
	        final TextView  lblHeader4		= (TextView)dlgRules.findViewById(R.id.m_lblHeader4);
	        final TextView  lblHeader5		= (TextView)dlgRules.findViewById(R.id.m_lblHeader5);
	        final Button	btnOK			= (Button)dlgRules.findViewById(R.id.m_btnOk);
	        
	        lblTitle.setTypeface(Global.i().getMiaFont());
	        lblHeader1.setTypeface(Global.i().getMiaFont());
	        lblHeader2.setTypeface(Global.i().getMiaFont());
	        lblHeader3.setTypeface(Global.i().getMiaFont());
	        lblHeader4.setTypeface(Global.i().getMiaFont());
	        lblHeader5.setTypeface(Global.i().getMiaFont());
	        btnOK.setTypeface(Global.i().getMiaFont());
	        
	        btnOK.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View hView) {

					dlgRules.dismiss();
					
				}
			});
	        dlgResult = dlgRules;
	        
		} break;
		
		case DialogProvider.DLG_SCORING_1:
		{
			final Dialog dlgScoring1 = new Dialog(hContext, R.style.android_Theme_Dialog_ZilchDefault);

			//setup ui
			dlgScoring1.setContentView(R.layout.scoring_pg1);
			
	        final Button		btnPage2	= (Button)dlgScoring1.findViewById(R.id.m_btnPage2);
	        final Button		btnClose	= (Button)dlgScoring1.findViewById(R.id.m_btnClose);
			final TextView 		lblTitle	= (TextView)dlgScoring1.findViewById(R.id.m_lblTitle);
			      
	        lblTitle.setTypeface(Global.i().getMiaFont());
	        
	        btnPage2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View hView) {

					// The request is posted to the handler, so this dismiss runs first and page
					// two appears after page one has closed.
					showDialog(DLG_SCORING_2);
					dlgScoring1.dismiss();
				}
			});
	        
	        btnClose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View hView) {

					dlgScoring1.dismiss();
				}
			});
	        dlgResult = dlgScoring1;
	        
		} break;
		
		case DialogProvider.DLG_SCORING_2:
		{
			final Dialog dlgScoring2 = new Dialog(hContext, R.style.android_Theme_Dialog_ZilchDefault);

			//setup ui
			dlgScoring2.setContentView(R.layout.scoring_pg2);
			
			final TextView  lblTitle	= (TextView)dlgScoring2.findViewById(R.id.m_lblTitle);
			final Button 	btnPage1	= (Button)dlgScoring2.findViewById(R.id.m_btnPage1);
			final Button 	btnClose	= (Button)dlgScoring2.findViewById(R.id.m_btnClose);
			
			lblTitle.setTypeface(Global.i().getMiaFont());
			
			btnPage1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View hView) {
					
					// Mirrors page one: it posts page one and then closes this page.
					showDialog(DLG_SCORING_1);
					dlgScoring2.dismiss();
				}
			});
			
			btnClose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View hView) {
					
					dlgScoring2.dismiss();
				}
			});
			dlgResult = dlgScoring2;

		} break;
		
		case DialogProvider.DLG_ABOUT:
		{
			dlgResult = new Dialog(hContext, R.style.android_Theme_Dialog_ZilchDefault);
			
			//setup ui
			dlgResult.setContentView(R.layout.about);

	        LinearLayout frmAboutPorgramming = (LinearLayout)dlgResult.findViewById(R.id.m_frmAboutProgramming);
	        LinearLayout frmAboutBackground  = (LinearLayout)dlgResult.findViewById(R.id.m_frmAboutBackground);
	        LinearLayout frmAboutIngameButtons  = (LinearLayout)dlgResult.findViewById(R.id.m_frmAboutIngameButtons);
	        
	        // The first frame opens a mail composer for a fixed contact address and the other two
	        // open fixed web pages, each through an implicit intent started from the provider's
	        // activity rather than from hContext.
	        frmAboutPorgramming.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent hIntent = new Intent();
					hIntent.setAction(android.content.Intent.ACTION_SENDTO);
					hIntent.setData(Uri.parse("mailto:developer@mail.example"));
					m_hContext.startActivity(hIntent);
				}
			});
	        frmAboutBackground.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent hIntent = new Intent();
					hIntent.setAction(android.content.Intent.ACTION_VIEW);
					hIntent.setData(Uri.parse("http://background-artist.example"));
					m_hContext.startActivity(hIntent);
				}
			});
	        frmAboutIngameButtons.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent hIntent = new Intent();
					hIntent.setAction(android.content.Intent.ACTION_VIEW);
					hIntent.setData(Uri.parse("http://button-artist.example"));
					m_hContext.startActivity(hIntent);
				}
			});
		} break;
			
		case DialogProvider.DLG_OPTIONS:
		{
			// A single formatter shared by the slider callback, printing one decimal.
			final NumberFormat hNumberFormat = new DecimalFormat("0.0");
			final Dialog dlgOptions = new Dialog(hContext, R.style.android_Theme_Dialog_ZilchDefault);
			dlgOptions.setContentView(R.layout.options);
		
			final ToggleButton 	chkOptionsSound 		= (ToggleButton) dlgOptions.findViewById(R.id.m_chkOptionsSound);
			final ToggleButton 	chkOptionsTutorial 		= (ToggleButton) dlgOptions.findViewById(R.id.m_chkOptionsTutorial);
			final ToggleButton 	chkOptionsShakeSensor 	= (ToggleButton) dlgOptions.findViewById(R.id.m_chkOptionsShakeSensor);
			final SeekBar 		barSensitivity 			= (SeekBar)dlgOptions.findViewById(R.id.m_barSensitivity);
			final TextView 		lblSensitivity			= (TextView)dlgOptions.findViewById(R.id.m_lblSensitivity);
			
			// The slider and its label are set from the preferences in OnPrepareDialog, on every
			// show.
			
			Button btnOk			= (Button) dlgOptions.findViewById(R.id.m_btnOptionsOk);
			Button btnCancel		= (Button) dlgOptions.findViewById(R.id.m_btnOptionsCancel);
			
			// Only progress changes are handled; the start and stop tracking callbacks do nothing.
			barSensitivity.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					
					if (fromUser)
					{
						// Only user drags update the label. The setProgress call in
						// OnPrepareDialog leaves the label showing the stored value.
						float fProgress = ((float)progress/100) + Constants.MIN_SENSITIVITY;
						lblSensitivity.setText( hNumberFormat.format(fProgress) );
					}
				}
			});
					
			btnOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View hView) {
					
					boolean bSound 			= chkOptionsSound.isChecked();
					boolean bTutorial 		= chkOptionsTutorial.isChecked();
					boolean bShakeSensor	= chkOptionsShakeSensor.isChecked();
					// The inverse of the mapping in OnPrepareDialog: progress 150 gives
					// MIN_SENSITIVITY plus 1.5.
					float fSensitivity		= ((float)barSensitivity.getProgress() / 100) + Constants.MIN_SENSITIVITY;

					// All four values are committed in one editor before Settings is updated, so
					// the stored and the running values agree once the dialog closes.
					Editor hEditor = m_hPreferences.edit();
					hEditor.putBoolean("SOUND_PREFERENCE", bSound);
					hEditor.putBoolean("TUTORIAL_PREFERENCE", bTutorial);
					hEditor.putFloat("SENSITIVITY_PREFERENCE", fSensitivity);
					hEditor.putBoolean("SHAKESENSOR_PREFERENCE", bShakeSensor);
					hEditor.commit();
					
					Settings.i().setSoundEnabled(bSound);
					Settings.i().setTutorialEnabled(bTutorial);
					Settings.i().setSensitivity(fSensitivity);
					Settings.i().setShakeSensorEnabled(bShakeSensor);
					
					//notify shake event listener about updated sensitivity settings
					ShakeSensor.i().updateSensorState();
					// updateSensorState is called on the instance and updateSensitivity
					// statically, both after Settings already holds the new values.
					ShakeSensor.updateSensitivity();
					
					dlgOptions.dismiss();
				}
			});
			
			btnCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View hView) {
					
					// cancel rather than dismiss writes nothing, and the dismiss listener below
					// still fires because a cancelled dialog is also dismissed.
					dlgOptions.cancel();
				}
			});
			
			// Fires on Ok, Cancel and Back alike, reporting DLG_OPTIONS to each dismiss listener.
			dlgOptions.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface hInterface) {
					
					for( DialogDismissListener hListener : m_lstDismissListener)
					{
						hListener.OnDismiss(iDlgID);
					}
				}
			});
			dlgResult = dlgOptions;

		} break;
		
		case DialogProvider.DLG_TUTORIAL_FIRST_ROLL:
		case DialogProvider.DLG_TUTORIAL_FIRST_SCORE:
		case DialogProvider.DLG_TUTORIAL_FIRST_BANK_AVAILABLE:
		case DialogProvider.DLG_TUTORIAL_FIRST_ZILCH:
		case DialogProvider.DLG_TUTORIAL_FIRST_FREE_ROLL:
		{
			// The five tutorial ids share a single builder that picks the title and text by id.
			dlgResult = createTutorialDialog(iDlgID, hContext);
			
		} break;
		
		case DialogProvider.DLG_GAME_OVER:
		{
			final Dialog dlgGameOver = new Dialog(hContext, R.style.android_Theme_Dialog_ZilchDefault);
			
			//setup ui
			dlgGameOver.setContentView(R.layout.game_over);
				
			Button btnTryAgain = (Button) dlgGameOver.findViewById(R.id.m_btnTryAgain);
			Button btnMainMenu = (Button) dlgGameOver.findViewById(R.id.m_btnMainMenu);
			
			TextView lblGameOver = (TextView) dlgGameOver.findViewById(R.id.m_lblGameOver);
			
			// Black shadow with radius 2, drawn 2 pixels left and 2 down.
			lblGameOver.getPaint().setShadowLayer(2, -2, 2, Color.BLACK);
			btnTryAgain.setTypeface(Global.i().getMiaFont());
			btnMainMenu.setTypeface(Global.i().getMiaFont());
			lblGameOver.setTypeface(Global.i().getFooFont());
			
			// Back cancels the dialog and leads to the main menu; the buttons only dismiss it, so
			// their own request stands alone.
			dlgGameOver.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface hInterface) {
					
					for( DialogRequestListener hListener : m_lstRequestListener)
					{
						hListener.OnMainMenu();
					}
					dlgGameOver.dismiss();
				}
			});
			
			// The restart request goes to every listener before the dialog closes; a plain dismiss
			// does not run the cancel listener, so no main menu request follows.
			btnTryAgain.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View hView) {

					for( DialogRequestListener hListener : m_lstRequestListener)
					{
						hListener.OnRestart();
					}
					
					dlgGameOver.dismiss();
				}
			});
			
			btnMainMenu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View hView) {

					for( DialogRequestListener hListener : m_lstRequestListener)
					{
						hListener.OnMainMenu();
					}
					
					dlgGameOver.dismiss();
				}
			});
			
			dlgResult = dlgGameOver;
			
		} break;
		
		// Only the fixed parts are set here; the scores and the highscore button are filled on
		// each show by OnPrepareDialog.
		case DialogProvider.DLG_WIN_SINGLE:
		{
			final Dialog dlgWinSingle = new Dialog(hContext, R.style.android_Theme_Dialog_ZilchDefault);
			
			//setup ui
			dlgWinSingle.setContentView(R.layout.win_single);
				
			Button btnPlayAgain = (Button) dlgWinSingle.findViewById(R.id.m_btnPlayAgain);
			Button btnMainMenu = (Button) dlgWinSingle.findViewById(R.id.m_btnMainMenu);
			
			TextView lblWin = (TextView) dlgWinSingle.findViewById(R.id.m_lblWin);
			lblWin.getPaint().setShadowLayer(2, -2, 2, Color.BLACK);
			
			TextView lblScoreValue 		= (TextView)dlgWinSingle.findViewById(R.id.m_lblScoreValue);
			TextView lblTimeBonusValue 	= (TextView)dlgWinSingle.findViewById(R.id.m_lblTimeBonusValue);
			TextView lblFinalScoreValue	= (TextView)dlgWinSingle.findViewById(R.id.m_lblFinalScoreValue);
			Button btnOnlineHighscore = (Button)dlgWinSingle.findViewById(R.id.m_btnOnlineHighscore);
			
			lblScoreValue.setTypeface(Global.i().getMiaFont());
			lblTimeBonusValue.setTypeface(Global.i().getMiaFont());
			lblFinalScoreValue.setTypeface(Global.i().getMiaFont());
			btnOnlineHighscore.setTypeface(Global.i().getMiaFont());
			btnPlayAgain.setTypeface(Global.i().getMiaFont());
			btnMainMenu.setTypeface(Global.i().getMiaFont());
			lblWin.setTypeface(Global.i().getFooFont());
			
			// Back cancels the dialog and leads to the main menu; the buttons only dismiss it, so
			// their own request stands alone.
			dlgWinSingle.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface hInterface) {
					
					for( DialogRequestListener hListener : m_lstRequestListener)
					{
						hListener.OnMainMenu();
					}
					dlgWinSingle.dismiss();
				}
			});
			
			btnPlayAgain.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View hView) {

					for( DialogRequestListener hListener : m_lstRequestListener)
					{
						hListener.OnRestart();
					}
					
					dlgWinSingle.dismiss();
				}
			});
			
			btnMainMenu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View hView) {

					for( DialogRequestListener hListener : m_lstRequestListener)
					{
						hListener.OnMainMenu();
					}
					
					dlgWinSingle.dismiss();
				}
			});
			
			dlgResult = dlgWinSingle;
			
		} break;
		
		// Fonts, shadow and buttons are fixed here; the ranking rows, their visibility and the
		// winner caption are filled on each show.
		case DialogProvider.DLG_WIN_MULTI:
		{
			final Dialog dlgWinMulti = new Dialog(hContext, R.style.android_Theme_Dialog_ZilchDefault);
			
			//setup ui
			dlgWinMulti.setContentView(R.layout.win_multi);
			
				
			Button btnPlayAgain 	= (Button)dlgWinMulti.findViewById(R.id.m_btnPlayAgain);
			Button btnMainMenu 		= (Button)dlgWinMulti.findViewById(R.id.m_btnMainMenu);
			
			TextView lblWin 		= (TextView)dlgWinMulti.findViewById(R.id.m_lblWin);
			lblWin.getPaint().setShadowLayer(2, -2, 2, Color.BLACK);
			
			TextView lblScoreP1 	= (TextView)dlgWinMulti.findViewById(R.id.m_lblScoreP1);
			TextView lblNameP1 		= (TextView)dlgWinMulti.findViewById(R.id.m_lblNameP1);
			TextView lblScoreP2 	= (TextView)dlgWinMulti.findViewById(R.id.m_lblScoreP2);
			TextView lblNameP2 		= (TextView)dlgWinMulti.findViewById(R.id.m_lblNameP2);
			TextView lblScoreP3 	= (TextView)dlgWinMulti.findViewById(R.id.m_lblScoreP3);
			TextView lblNameP3 		= (TextView)dlgWinMulti.findViewById(R.id.m_lblNameP3);
			TextView lblScoreP4 	= (TextView)dlgWinMulti.findViewById(R.id.m_lblScoreP4);
			TextView lblNameP4 		= (TextView)dlgWinMulti.findViewById(R.id.m_lblNameP4);
			
			lblWin.setTypeface(Global.i().getFooFont());
			btnPlayAgain.setTypeface(Global.i().getMiaFont());
			btnMainMenu.setTypeface(Global.i().getMiaFont());
			
			lblScoreP1.setTypeface(Global.i().getMiaFont());
			lblNameP1.setTypeface(Global.i().getMiaFont());
			lblScoreP2.setTypeface(Global.i().getMiaFont());
			lblNameP2.setTypeface(Global.i().getMiaFont());
			lblScoreP3.setTypeface(Global.i().getMiaFont());
			lblNameP3.setTypeface(Global.i().getMiaFont());
			lblScoreP4.setTypeface(Global.i().getMiaFont());
			lblNameP4.setTypeface(Global.i().getMiaFont());
			
			// Back cancels the dialog and leads to the main menu; the buttons only dismiss it, so
			// their own request stands alone.
			dlgWinMulti.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface hInterface) {
					
					for( DialogRequestListener hListener : m_lstRequestListener)
					{
						hListener.OnMainMenu();
					}
					dlgWinMulti.dismiss();
				}
			});
			
			btnPlayAgain.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View hView) {

					for( DialogRequestListener hListener : m_lstRequestListener)
					{
						hListener.OnRestart();
					}
					
					dlgWinMulti.dismiss();
				}
			});
			
			btnMainMenu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View hView) {

					for( DialogRequestListener hListener : m_lstRequestListener)
					{
						hListener.OnMainMenu();
					}
					
					dlgWinMulti.dismiss();
				}
			});
			
			dlgResult = dlgWinMulti;
			
		} break;
		
		// Only the captions, title and highscore label get fonts here; all values are written on
		// each show by OnPrepareDialog.
		case DialogProvider.DLG_LOCAL_STATS:
		{
			final Dialog dlgStats = new Dialog(hContext, R.style.android_Theme_Dialog_ZilchDefault);
			dlgStats.setContentView(R.layout.local_stats);
			
			TextView	lblStatsWon				= (TextView)dlgStats.findViewById(R.id.m_lblCaptionStatsWon);
			TextView	lblStatsLost			= (TextView)dlgStats.findViewById(R.id.m_lblCaptionStatsLost);
			TextView	lblStatsGames			= (TextView)dlgStats.findViewById(R.id.m_lblCaptionStatsGames);
			TextView	lblStatsEasy			= (TextView)dlgStats.findViewById(R.id.m_lblCaptionStatsEasy);
			TextView	lblStatsMedium			= (TextView)dlgStats.findViewById(R.id.m_lblCaptionStatsMedium);
			TextView	lblStatsHard			= (TextView)dlgStats.findViewById(R.id.m_lblCaptionStatsHard);
			
			TextView	lblTitle				= (TextView)dlgStats.findViewById(R.id.m_lblTitle);
			TextView	lblHighscoreCaption		= (TextView)dlgStats.findViewById(R.id.m_lblHighscoreCaption);
			TextView	lblHighscoreValue		= (TextView)dlgStats.findViewById(R.id.m_lblHighscoreValue);
						
			lblStatsWon.setTypeface				(Global.i().getMiaFont());
			lblStatsLost.setTypeface			(Global.i().getMiaFont());
			lblStatsGames.setTypeface			(Global.i().getMiaFont());
			lblStatsEasy.setTypeface			(Global.i().getMiaFont());
			lblStatsMedium.setTypeface			(Global.i().getMiaFont());
			lblStatsHard.setTypeface			(Global.i().getMiaFont());
			
			lblTitle.setTypeface				(Global.i().getMiaFont());
			lblHighscoreCaption.setTypeface		(Global.i().getMiaFont());
			lblHighscoreValue.setTypeface		(Global.i().getMiaFont());
			
			dlgResult = dlgStats;
			
		} break;
		
		// This dialog has no per-show content; each button closes it and opens the online board
		// for its difficulty.
		case DialogProvider.DLG_GLOBAL_STATS:
		{
			final Dialog dlgStats = new Dialog(hContext, R.style.android_Theme_Dialog_ZilchDefault);
			dlgStats.setContentView(R.layout.global_stats);
			
			TextView lblTitle = (TextView)dlgStats.findViewById(R.id.m_lblTitle);
			final Button btnScoreEasy = (Button)dlgStats.findViewById(R.id.m_btnScoreEasy);
			final Button btnScoreMedium = (Button)dlgStats.findViewById(R.id.m_btnScoreMedium);
			final Button btnScoreHard = (Button)dlgStats.findViewById(R.id.m_btnScoreHard);
			
			lblTitle.setTypeface(Global.i().getMiaFont());
			btnScoreEasy.setTypeface(Global.i().getMiaFont());
			btnScoreMedium.setTypeface(Global.i().getMiaFont());
			btnScoreHard.setTypeface(Global.i().getMiaFont());
			
			btnScoreEasy.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Each of the three buttons closes this dialog before calling show on the
					// adapter for its own difficulty.
					dlgStats.dismiss();
					Global.i().getScoreAdapter(Constants.DIFFICULTY_EASY).show();
				}
			});
			
			btnScoreMedium.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dlgStats.dismiss();
					Global.i().getScoreAdapter(Constants.DIFFICULTY_MEDIUM).show();
				}
			});
			
			btnScoreHard.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dlgStats.dismiss();
					Global.i().getScoreAdapter(Constants.DIFFICULTY_HARD).show();
				}
			});
				
			dlgResult = dlgStats;
		} break;
		
		// Only fonts and the dismiss listener are set here; stored names, visible rows and the
		// button handlers come from OnPrepareDialog on each show.
		case DialogProvider.DLG_ENTER_NAMES:
		{
			dlgResult = new Dialog(hContext, R.style.android_Theme_Dialog_ZilchDefault);
			
			//setup ui
			dlgResult.setContentView(R.layout.name_input);
			
			// A single typeface is fetched once and reused for all eleven views.
			final Typeface hFace = Global.i().getMiaFont();

			final TextView 		lblTitle 			= (TextView)dlgResult.findViewById(R.id.m_lblTitle);
			
			final Button btnNameOk 			= (Button)dlgResult.findViewById(R.id.m_btnNameOk);
			final Button btnNameCancel 		= (Button)dlgResult.findViewById(R.id.m_btnNameCancel);

			final TextView lblNamePlayer1 	= (TextView)dlgResult.findViewById(R.id.m_lblNamePlayer1);
			final TextView lblNamePlayer2	= (TextView)dlgResult.findViewById(R.id.m_lblNamePlayer2);
			final TextView lblNamePlayer3	= (TextView)dlgResult.findViewById(R.id.m_lblNamePlayer3);
			final TextView lblNamePlayer4	= (TextView)dlgResult.findViewById(R.id.m_lblNamePlayer4);
			
			final EditText 	txtNamePlayer1		= (EditText) dlgResult.findViewById(R.id.m_txtNamePlayer1);
			final EditText 	txtNamePlayer2		= (EditText) dlgResult.findViewById(R.id.m_txtNamePlayer2);
			final EditText 	txtNamePlayer3		= (EditText) dlgResult.findViewById(R.id.m_txtNamePlayer3);
			final EditText 	txtNamePlayer4		= (EditText) dlgResult.findViewById(R.id.m_txtNamePlayer4);
			
			btnNameOk.setTypeface(hFace);
			btnNameCancel.setTypeface(hFace);

			lblTitle.setTypeface(hFace);
			
			txtNamePlayer1.setTypeface(hFace);
			txtNamePlayer2.setTypeface(hFace);
			txtNamePlayer3.setTypeface(hFace);
			txtNamePlayer4.setTypeface(hFace);

			lblNamePlayer1.setTypeface(hFace);
			lblNamePlayer2.setTypeface(hFace);
			lblNamePlayer3.setTypeface(hFace);
			lblNamePlayer4.setTypeface(hFace);
			
			// Fires whenever the name dialog closes, through Ok, Cancel or Back, and reports
			// DLG_ENTER_NAMES to each dismiss listener.
			dlgResult.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface hInterface)
				{
					for( DialogDismissListener hListener : m_lstDismissListener)
					{
						hListener.OnDismiss(iDlgID);
					}
				}
			});
		} break;
		
		default:
		{
			// Any id outside the sixteen constants throws here.
			throw new RuntimeException("Unknown dialog id");
		}
		}
		
		
		return dlgResult;
	}
	
	/**
	 * Builds one tutorial dialog from the shared tutorial layout; only the title and content
	 * differ by id. An id outside the five tutorial ids throws, after the listeners have already
	 * been attached.
	 */
	private Dialog createTutorialDialog(final int iDlgID, final Context hContext)
	{
		final Dialog dlgResult = new Dialog(hContext, R.style.android_Theme_Dialog_ZilchDefault);
		dlgResult.setContentView(R.layout.tutorial);
		            
		Button btnOk = (Button) dlgResult.findViewById(R.id.m_btnTutorialOk);
		final CheckBox chkShowTutorial = (CheckBox) dlgResult.findViewById(R.id.m_chkShowTutorial);
		
		final TextView lblTitle		= (TextView) dlgResult.findViewById(R.id.m_lblTitle);
		final TextView lblContent	= (TextView) dlgResult.findViewById(R.id.m_lblContent);
	    
	    btnOk.setTypeface(Global.i().getMiaFont());
	    chkShowTutorial.setTypeface(Global.i().getMiaFont());
	    lblTitle.setTypeface(Global.i().getMiaFont());
	    
		// The box is checked only here at creation; OnPrepareDialog has no case for tutorials, so
		// nothing resets it before later shows.
		chkShowTutorial.setChecked(true);
	    
	    btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View hView) {
				
				// Checked keeps the tips on and just closes the dialog; unchecked stores false
				// under TUTORIAL_PREFERENCE, the same key the options dialog toggles, and switches
				// tutorials off in Settings.
				boolean bShowTips = chkShowTutorial.isChecked();
				
				if(bShowTips)
				{
					dlgResult.dismiss();
				}
				else
				{
					Editor hEditor = m_hPreferences.edit();
					hEditor.putBoolean("TUTORIAL_PREFERENCE", bShowTips);
					hEditor.commit();
					
					Settings.i().setTutorialEnabled(bShowTips);
					
					dlgResult.dismiss();
				}
			}
		});
	    
	    // Every close reports this tutorial's own id to each dismiss listener.
	    dlgResult.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface hInterface)
			{
				for( DialogDismissListener hListener : m_lstDismissListener)
				{
					hListener.OnDismiss(iDlgID);
				}
			}
		});
		
		// Title and content strings are read from the passed context, one pair per tutorial id.
		switch (iDlgID)
		{
		case DLG_TUTORIAL_FIRST_ROLL:
		{
			lblTitle.setText	(hContext.getString(R.string.TutorialTitleFirstRoll));
			lblContent.setText	(hContext.getString(R.string.TutorialContentFirstRoll));
		} break;
		
		case DLG_TUTORIAL_FIRST_SCORE:
		{
			lblTitle.setText	(hContext.getString(R.string.TutorialTitleFirstScore));
			lblContent.setText	(hContext.getString(R.string.TutorialContentFirstScore));
		} break;
		
		case DLG_TUTORIAL_FIRST_BANK_AVAILABLE:
		{
			lblTitle.setText	(hContext.getString(R.string.TutorialTitleFirstBankAvailable));
			lblContent.setText	(hContext.getString(R.string.TutorialContentFirstBankAvailable));
		} break;
		
		case DLG_TUTORIAL_FIRST_ZILCH:
		{
			lblTitle.setText	(hContext.getString(R.string.TutorialTitleFirstZilch));
			lblContent.setText	(hContext.getString(R.string.TutorialContentFirstZilch));
		} break;
		
		case DLG_TUTORIAL_FIRST_FREE_ROLL:
		{
			lblTitle.setText	(hContext.getString(R.string.TutorialTitleFirstFreeRoll));
			lblContent.setText	(hContext.getString(R.string.TutorialContentFirstFreeRoll));
		} break;
		
		default:
			throw new RuntimeException("Unknown dialog id");
		}
		
		return dlgResult;
	}
}
