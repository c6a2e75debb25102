/*
 * Forwards an ACTION_SEND intent to the host's MainActivity under the fast-spread action, reusing
 * the same intent so its extras go along. It then finishes at once, and onPause finishes it too.
 */
package com.tencent.mtt.browser.share.fastspread;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.QbActivityBase;

public class FastSpreadEntryActivity extends QbActivityBase
{
	 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		
		if (getIntent() != null 
			&& Intent.ACTION_SEND.equals(getIntent().getAction()))
		{	
			Intent intent = getIntent();
			intent.setAction("com.android.browserirob.action.FASTSPREAD");
			intent.setClassName("com.android.browserirob", "com.tencent.mtt.MainActivity");
			super.startActivity(intent);
		}
		super.finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		super.finish();
	}
	
	 
	
	
}
