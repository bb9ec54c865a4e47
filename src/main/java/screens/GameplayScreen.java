package screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.wellenex.zilchR2.R;

import game.Game;

import helper.Constants;
import helper.Global;
import helper.SaveGame;
import helper.l;

import images.ImageProvider;

import interfaces.ScreenChangeObserver;

import player.PlayerContainer;

/**
 * 
 * Gameplay screen
 */
public final class GameplayScreen extends Screen
{
	//--PRIVATE MEMBERS
	private final Handler m_hHandler;
	
	private Game m_hGame = null;

	//--PRIVATE METHODS
	/**
	 * Exit gameplay
	 */
	private void doExit()
	{		
		/* Exit */
		Global.i().exit();
		
		/* Update savegame */
		if(SaveGame.i() != null)
		{
			SaveGame.i().setState(SaveGame.STATE_NONE);
			SaveGame.i().save();
		}
	}
	
	//--PUBLIC METHODS
	@Override
	public int getScreenType()
	{
		// Must match the key under which ScreenManager registers this screen, which is 2.
		return Constants.SCREEN_TYPE_GAMEPLAY;
	}
	
	@Override
	protected void onStateChanged(int newState)
	{
		super.onStateChanged(newState);
		
		switch(newState)
		{
		case SCREEN_STATE_ACTIVE:
			// Entering the active state records state 6 and lets the game write its own data into
			// the save.
			SaveGame.i().setState(SaveGame.STATE_GAMEPLAY);
			m_hGame.updateSaveGame();
			break;
		case SCREEN_STATE_INIT:
		case SCREEN_STATE_FADE_IN:
		case SCREEN_STATE_FADE_OUT:
		case SCREEN_STATE_DEINIT:
		default:
			break;
		}
	}

	/**
	 * Constructor
	 * @param hObserver
	 * @param hContext
	 */
	public GameplayScreen(ScreenChangeObserver hObserver, Context hContext, final Handler hHandler)
	{
		super(hObserver, hContext);
		
		m_hHandler = hHandler;
		
		m_bmpBackground = ImageProvider.i().getBitmap(R.drawable.bg_gameplay, false, m_hContext);
		
		m_hGame = new Game(hContext);
	}

	@Override
	public void init()
	{
		m_hGame.init();
		
		super.init();
	}
	
	@Override
	public void preload()
	{
		/* Load the player */
		PlayerContainer.i().loadPlayer(m_hContext);
	}
	
	@Override
	public void load()
	{	
	}

	@Override
	public void deinit()
	{
		super.deinit();
		
		m_hGame.deinit();
	}

	@Override
	public void invalidate(Canvas hCanvas)
	{
		/* Recreate background bitmap if recycled */
		if(m_bmpBackground.isRecycled())
		{
			ImageProvider.i().removeBitmap(R.drawable.bg_gameplay);
			m_bmpBackground = ImageProvider.i().getBitmap(R.drawable.bg_gameplay, false, m_hContext);
		}
		
		/* Draw background */
		m_cvBuffer.drawBitmap(m_bmpBackground, 0.f, 0.f, null);
		
		/* Paint the game */
		m_hGame.paint(m_cvBuffer);
		
		super.invalidate(hCanvas);
	}

	@Override
	public void update()
	{
		super.update();
		
		m_hGame.update(m_bAcceptInput);
	}

	@Override
	public boolean isPaused()
	{
		return m_hGame.isPaused();
	}

	@Override
	public void OnTouch(int iX, int iY)
	{
		// Touches are dropped while the screen fades or while the game reports itself paused.
		if(m_bAcceptInput && !isPaused())
		{
			/* Pass to game */
			m_hGame.OnTouch(iX, iY);
		}
	}

	@Override
	public void OnKey(int iKeyCode)
	{
		if(m_bAcceptInput && !isPaused())
		{
			l.v("OnKey " + iKeyCode);
			switch(iKeyCode)
			{
			case android.view.KeyEvent.KEYCODE_BACK:
				// The dialog is built and shown from the Handler's thread rather than from the
				// thread delivering the key.
				m_hHandler.post(new Runnable() 
				{
					/* Preference keys */
					private static final String RATED_PREF_KEY = "RATED_PREF_KEY";
					private static final String DONT_ASK_PREF_KEY = "DONT_ASK_PREF_KEY";
					
					@Override
					public void run()
					{
						final SharedPreferences hPref = PreferenceManager.getDefaultSharedPreferences(m_hContext);
						
						/* Determine if app was rated yet */
						final boolean bRated = hPref.getBoolean(RATED_PREF_KEY, false);
						// Once DONT_ASK_PREF_KEY is true it is never reset here, so every later
						// back press exits without asking.
						final boolean bDontAsk = hPref.getBoolean(DONT_ASK_PREF_KEY, false);
						
						/* Just leave the game if the user has clicked the corresponding option */
						if(bDontAsk)
						{
							doExit();
						}
						else
						{
							/* Create leave-game dialog */
							final AlertDialog.Builder builder = new AlertDialog.Builder(m_hContext);
							
							/* Set texts */
							builder.setTitle(R.string.TitleLeaveGame);
							builder.setMessage(R.string.ContentLeaveGame);
							
							/* Set Cancelable */
							builder.setCancelable(true);
							
							final View hContent = LayoutInflater.from(m_hContext).inflate(R.layout.dialog_leave, null);
							
							builder.setView(hContent);
							
							final CheckBox m_chkDontAsk = (CheckBox)hContent.findViewById(R.id.m_chkDontAsk);
							
							/* Set ok/cancel button */
							builder.setPositiveButton(R.string.TitleYes, new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									/* Store whether the user wants to be asked again or not */
									final boolean bDontAskAgain = m_chkDontAsk.isChecked();
									// Only a checked box is written; leaving it unchecked keeps
									// whatever value was stored before.
									if(bDontAskAgain)
									{
										hPref.edit()
											 .putBoolean(DONT_ASK_PREF_KEY, bDontAskAgain)
											 .commit();
									}
									
									/* Actually leave game */
									doExit();
								}
							});
							builder.setNegativeButton(R.string.TitleNo, new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									/* Store whether the user wants to be asked again or not */
									final boolean bDontAskAgain = m_chkDontAsk.isChecked();
									if(bDontAskAgain) 
									{
										hPref.edit()
											 .putBoolean(DONT_ASK_PREF_KEY, bDontAskAgain)
											 .commit();
									}
									
									/* Continue playing */
								}
							});
							
							/* Set "rate app" button if app wasn't rated yet */
							if(!bRated)
							{
								// This replaces the message set above, appending the rating prompt
								// to it.
								builder.setMessage(m_hContext.getString(R.string.ContentLeaveGame) + m_hContext.getString(R.string.ContentRate));
								builder.setNeutralButton(R.string.TitleRateGame, new DialogInterface.OnClickListener() 
								{
									@Override
									public void onClick(DialogInterface dialog, int whichButton)
									{
										/* Store whether the user wants to be asked again or not */
										final boolean bDontAskAgain = m_chkDontAsk.isChecked();
										// Choosing to rate always stores RATED_PREF_KEY, so this
										// button and the extra text never appear again.
										if(bDontAskAgain)
										{
											/* Store the rating also */
											hPref.edit()
												 .putBoolean(DONT_ASK_PREF_KEY, bDontAskAgain)
												 .putBoolean(RATED_PREF_KEY, true)
												 .commit();
										}
										else
										{
											/* Only store rating */
											hPref.edit()
												 .putBoolean(RATED_PREF_KEY, true)
												 .commit();
										}
										
										/* Open Google Play Market page */
										Intent hIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + m_hContext.getPackageName()));
										// Opens the store search for this app's own package name.
										m_hContext.startActivity(hIntent);
										
										/* Actually leave the game */
										doExit();
									}
								});
							}
							
							/* Create and display the dialog */
							AlertDialog hDialog = builder.create();
							// Cancelling the dialog stores nothing and keeps the game running;
							// only the buttons read the checkbox.
							hDialog.show();
						}
					}
				});				
				break;
			default:
				break;
			}
		}
	}
}
