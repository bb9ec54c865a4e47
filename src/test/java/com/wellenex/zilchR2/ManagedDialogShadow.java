package com.wellenex.zilchR2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's managed dialogs as Android shows them: Robolectric's activity prepares a managed
 * dialog only when it creates it, Android calls onPrepareDialog on every show; and Android's
 * Activity.onDestroy dismisses the managed dialogs still showing, Robolectric's leaves them.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity
{
	@RealObject
	private Activity m_hActivity;

	/** The ids of the managed dialogs shown so far. */
	private final Set<Integer> m_setShownIds = new HashSet<>();

	@Implementation
	@Override
	protected boolean showDialog(int iId, Bundle hArgs)
	{
		Dialog hDialog = getDialogById(iId);
		if(hDialog != null)
		{
			try
			{
				Method hPrepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
				hPrepare.setAccessible(true);
				hPrepare.invoke(m_hActivity, iId, hDialog, hArgs);
			}
			catch(ReflectiveOperationException exc)
			{
				throw new RuntimeException(exc);
			}
		}
		m_setShownIds.add(iId);
		return super.showDialog(iId, hArgs);
	}

	@Implementation
	@Override
	protected void onDestroy()
	{
		for(int iId : m_setShownIds)
		{
			Dialog hDialog = getDialogById(iId);
			if(hDialog != null && hDialog.isShowing())
				hDialog.dismiss();
		}
		super.onDestroy();
	}
}
