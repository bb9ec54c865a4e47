/*
 * Stand-in for the ScoreNinja adapter, the client of an outside online highscore service (a
 * game's server) that is not rebuilt here. It hands a list request, or a score to submit, to
 * whatever app answers its intent, with the request code that Main routes back to
 * onActivityResult. Where no app answers, isInstalled says so.
 */
package com.scoreninja.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScoreNinjaAdapter
{
	public static final String ACTION_SHOW = "com.scoreninja.adapter.SHOW";
	public static final int REQUEST_CODE = 987656789;

	private final Context m_hContext;
	private final String m_sAppId;
	private final String m_sSecret;

	public ScoreNinjaAdapter(Context hContext, String sAppId, String sSecret)
	{
		m_hContext = hContext;
		m_sAppId = sAppId;
		m_sSecret = sSecret;
	}

	public static boolean isInstalled(Context hContext)
	{
		return !hContext.getPackageManager().queryIntentActivities(new Intent(ACTION_SHOW), 0).isEmpty();
	}

	/** Shows the list of this adapter's app id. */
	public void show()
	{
		start(newIntent());
	}

	/** Submits iScore to the list of this adapter's app id and shows it. */
	public void show(int iScore)
	{
		start(newIntent().putExtra("score", iScore));
	}

	public void onActivityResult(int iRequestCode, int iResultCode, Intent hData)
	{
		Log.v("ScoreNinja", "result " + iResultCode + " for " + m_sAppId);
	}

	private Intent newIntent()
	{
		return new Intent(ACTION_SHOW).putExtra("appId", m_sAppId).putExtra("secret", m_sSecret);
	}

	private void start(Intent hIntent)
	{
		if(m_hContext instanceof Activity)
			((Activity)m_hContext).startActivityForResult(hIntent, REQUEST_CODE);
		else
			Log.w("ScoreNinja", "no activity to show " + m_sAppId);
	}
}
