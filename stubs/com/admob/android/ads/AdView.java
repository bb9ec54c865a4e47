/*
 * Stand-in for the AdMob ad view, an outside ad service that is not rebuilt here. It is a plain
 * empty view that keeps the ad's place at the bottom of the main layout.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context hContext, AttributeSet hAttrs)
	{
		super(hContext, hAttrs);
	}
}
