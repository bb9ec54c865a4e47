/*
 * Collects player names before a game starts, prefilling each field from the default shared
 * preferences. On create it records the current SaveGame state and switches it to name entry. OK
 * checks that every visible name is non-empty after trimming, stores those names, returns
 * RESULT_OK and moves the save game on to play order. Cancel and the back key restore the recorded
 * state and close. If the Global or SaveGame instance is absent, the activity closes at once.
 */
package com.wellenex.zilchR2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import helper.Constants;
import helper.Global;
import helper.SaveGame;
import helper.Settings;
import helper.l;

// displays an activity to enter the names of the players
public final class EnterNames extends Activity
{
	/**
	 * Default shared preferences holding the names under keys such as "1st_PLAYER_NAME"; read in
	 * onCreate to prefill the fields and written when OK is pressed.
	 */
	private SharedPreferences m_hPrefs = null;
	
	// form containing the single elements
	private TextView m_lblTitle = null;
	
	private Button m_btnNameOk = null;
	private Button m_btnNameCancel = null;
	
	/**
	 * Rows for players 2 to 4, hidden with GONE depending on game type and player count; player
	 * 1's row is never hidden.
	 */
	private LinearLayout m_frmNamePlayer2 = null;
	private LinearLayout m_frmNamePlayer3 = null;
	private LinearLayout m_frmNamePlayer4 = null;
	
	private EditText m_txtNamePlayer1 = null;
	private EditText m_txtNamePlayer2 = null;
	private EditText m_txtNamePlayer3 = null;
	private EditText m_txtNamePlayer4 = null;
	
	private TextView m_lblNamePlayer1 = null;
	private TextView m_lblNamePlayer2 = null;
	private TextView m_lblNamePlayer3 = null;
	private TextView m_lblNamePlayer4 = null;
	
	/**
	 * SaveGame state taken before the switch to name entry; cancel and back put it back so leaving
	 * the dialog undoes that switch.
	 */
	private int m_iOldSavegameState = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		l.v("EnterNames - onCreate");
		
		// finish() does not end onCreate, so the else branch is what keeps the UI setup from
		// running against missing instances.
		if(Global.i() == null || SaveGame.i() == null)
		{
			finish();
		}
		else
		{
			// The old state must be read before setState overwrites it, or cancel would restore
			// name entry itself.
			m_iOldSavegameState = SaveGame.i().getState();
			SaveGame.i().setState(SaveGame.STATE_NAME_ENTRY);
		
			this.setContentView(R.layout.name_input);
			m_hPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	
			Typeface hFace = Global.i().getMiaFont();
			
			m_lblTitle = (TextView)findViewById(R.id.m_lblTitle);
			m_btnNameOk = (Button)findViewById(R.id.m_btnNameOk);
			m_btnNameCancel = (Button)findViewById(R.id.m_btnNameCancel);
			
			m_frmNamePlayer2 = (LinearLayout)findViewById(R.id.m_frmNamePlayer2);
			m_frmNamePlayer3 = (LinearLayout)findViewById(R.id.m_frmNamePlayer3);
			m_frmNamePlayer4 = (LinearLayout)findViewById(R.id.m_frmNamePlayer4);
			
			m_lblNamePlayer1 = (TextView)findViewById(R.id.m_lblNamePlayer1);
			m_lblNamePlayer2 = (TextView)findViewById(R.id.m_lblNamePlayer2);
			m_lblNamePlayer3 = (TextView)findViewById(R.id.m_lblNamePlayer3);
			m_lblNamePlayer4 = (TextView)findViewById(R.id.m_lblNamePlayer4);		
			
			m_txtNamePlayer1 = (EditText)findViewById(R.id.m_txtNamePlayer1);
			m_txtNamePlayer2 = (EditText)findViewById(R.id.m_txtNamePlayer2);
			m_txtNamePlayer3 = (EditText)findViewById(R.id.m_txtNamePlayer3);
			m_txtNamePlayer4 = (EditText)findViewById(R.id.m_txtNamePlayer4);
	
			// Missing keys give an empty field; fields in hidden rows are still filled but never
			// read back.
			m_txtNamePlayer1.setText(m_hPrefs.getString("1st_PLAYER_NAME", ""));
			m_txtNamePlayer2.setText(m_hPrefs.getString("2nd_PLAYER_NAME", ""));
			m_txtNamePlayer3.setText(m_hPrefs.getString("3rd_PLAYER_NAME", ""));
			m_txtNamePlayer4.setText(m_hPrefs.getString("4th_PLAYER_NAME", ""));
			
			// Captured once as finals, so both the layout and the OK listener use the values from
			// creation time even if Settings change later.
			final int iGameType = Settings.i().getGameType();
			final int iNumPlayers = Settings.i().getPlayerCount();
			m_lblTitle.setText(getString(iGameType == Constants.GAME_TYPE_HOTSEAT ? R.string.CaptionDialogTitleMulti : R.string.CaptionDialogTitleSingle));
			
			m_btnNameOk.setTypeface(hFace);
			m_btnNameCancel.setTypeface(hFace);
			
			m_lblTitle.setTypeface(hFace);
	
			m_txtNamePlayer1.setTypeface(hFace);
			m_txtNamePlayer2.setTypeface(hFace);
			m_txtNamePlayer3.setTypeface(hFace);
			m_txtNamePlayer4.setTypeface(hFace);
	
			m_lblNamePlayer1.setTypeface(hFace);
			m_lblNamePlayer2.setTypeface(hFace);
			m_lblNamePlayer3.setTypeface(hFace);
			m_lblNamePlayer4.setTypeface(hFace);
			
			// Example: hotseat with 3 players hides only row 4, with 2 hides rows 3 and 4, with 1
			// hides both and then throws; single and network hide rows 2 to 4; any other type
			// leaves all four rows shown.
			switch(iGameType)
			{
				case Constants.GAME_TYPE_HOTSEAT :
				{
					if(iNumPlayers < 4)
						m_frmNamePlayer4.setVisibility(View.GONE);
					
					if(iNumPlayers < 3)
						m_frmNamePlayer3.setVisibility(View.GONE);
					
					if(iNumPlayers < 2)
						throw new RuntimeException("Not enough players");
				}
				break;

				case Constants.GAME_TYPE_SINGLE :
				case Constants.GAME_TYPE_NETWORK :
				{
					m_frmNamePlayer2.setVisibility(View.GONE);
					m_frmNamePlayer3.setVisibility(View.GONE);
					m_frmNamePlayer4.setVisibility(View.GONE);
				}
			}
			
			// OK was pressed
			m_btnNameOk.setOnClickListener(
				new View.OnClickListener()
	            {
	                @Override
					public void onClick(View hView)
	                {
	            		// Trimming means a name made only of spaces counts as missing.
	            		final String sNamePlayer1 = m_txtNamePlayer1.getText().toString().trim();
	            		final String sNamePlayer2 = m_txtNamePlayer2.getText().toString().trim();
	            		final String sNamePlayer3 = m_txtNamePlayer3.getText().toString().trim();
	            		final String sNamePlayer4 = m_txtNamePlayer4.getText().toString().trim();
	
	            		// Validation stops at the first empty visible name: a warning toast is
	            		// shown and the click returns with nothing saved, the dialog still open
	            		// and the state still at name entry.
	            		switch(iGameType)
						{
							case Constants.GAME_TYPE_HOTSEAT :
							{
								/// \todo more tricky plausibility checks...
	                			if(iNumPlayers >= 2)
	                			{
		                			if(sNamePlayer1.length() <= 0)
		                			{
		                				Global.i().showWarningToast(getString(R.string.WarningNameMissingPlayer1), EnterNames.this);
	    		                   		return;
		                			}
	
		                			if(sNamePlayer2.length() <= 0)
		                			{
	    		                   		Global.i().showWarningToast(getString(R.string.WarningNameMissingPlayer2), EnterNames.this);
	    		                   		return;
		                			}
	                			}
	
	                			if(iNumPlayers >= 3)
	                			{
		                			if(sNamePlayer3.length() <= 0)
		                			{
	    		                   		Global.i().showWarningToast(getString(R.string.WarningNameMissingPlayer3), EnterNames.this);
	    		                   		return;
		                			}
	                			}
	
	                			if(iNumPlayers == 4)
	                			{
	                				if(sNamePlayer4.length() <= 0)
	                				{
	        		                   	Global.i().showWarningToast(getString(R.string.WarningNameMissingPlayer4), EnterNames.this);
	    		                   		return;
		                			}
	                			}
							}
							break;
	
							case Constants.GAME_TYPE_SINGLE :
							case Constants.GAME_TYPE_NETWORK :
							{
								if(sNamePlayer1.length() <= 0)
	                			{
	                				Global.i().showWarningToast(getString(R.string.WarningNameMissingPlayer1), EnterNames.this);
	                				return;
	                			}
							}
						}
						
	            		// Only names of visible players are written; stored names of hidden
	            		// players keep their earlier values, e.g. a single game writes just the
	            		// first key.
	            		final SharedPreferences.Editor hEditor = m_hPrefs.edit();
	            		
	            		switch(iGameType)
						{
							case Constants.GAME_TYPE_HOTSEAT :
							{
	                			if(iNumPlayers >= 2)
	                			{
	                				hEditor.putString("1st_PLAYER_NAME", sNamePlayer1);
	                				hEditor.putString("2nd_PLAYER_NAME", sNamePlayer2);
	                			}
	
	                			if(iNumPlayers >= 3)
	                				hEditor.putString("3rd_PLAYER_NAME", sNamePlayer3);
	
	                			if(iNumPlayers == 4)
	                				hEditor.putString("4th_PLAYER_NAME", sNamePlayer4);
							}
							break;

							case Constants.GAME_TYPE_SINGLE :
							case Constants.GAME_TYPE_NETWORK :
							{
	                			hEditor.putString("1st_PLAYER_NAME", sNamePlayer1);
							}
						}
	                	
	                	// commit writes synchronously, so the names are stored before the activity
	                	// finishes.
	                	hEditor.commit();
	                	
	                	// The result is set before finish so the caller receives RESULT_OK.
	                	setResult(Activity.RESULT_OK);

	                	SaveGame.i().setState(SaveGame.STATE_PLAY_ORDER);
	                	
	                	EnterNames.this.finish();
	                }
	            }
			);
	
			// cancel was pressed, so return RESULT_CANCELED
			m_btnNameCancel.setOnClickListener(
				new View.OnClickListener()
	            {
	                @Override
					public void onClick(View hView)
	                {
	                	// Restores the state recorded in onCreate; no result is set.
	                	SaveGame.i().setState(m_iOldSavegameState);
	                	
	                	EnterNames.this.finish();
	                }
	            }
			);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		l.v("EnterNames - onStop");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		l.v("EnterNames - onDestroy");
	}

	/**
	 * Back is handled like cancel and reported as consumed; every other key goes to the default
	 * handling.
	 */
	@Override
    public boolean onKeyDown(int iKeyCode, KeyEvent hEvent)
	{
        boolean bProcessed = false;

        switch(iKeyCode) 
        {
            case KeyEvent.KEYCODE_BACK:
            {
            	SaveGame.i().setState(m_iOldSavegameState);
            	
                finish();
                bProcessed = true;
            }
            break;
        }
        
        if(bProcessed == false)
        	bProcessed = super.onKeyDown(iKeyCode, hEvent);

        return(bProcessed);
    }

}
