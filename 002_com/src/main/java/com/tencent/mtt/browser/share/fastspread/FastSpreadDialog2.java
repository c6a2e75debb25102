/*
 * A dialog that shows the fast-spread panel for one share. The constructor sets the window
 * animation, stores the share data, asks the manager singleton for default items, then builds and
 * attaches a FastSpreadView laid out for the given scene type.
 */
package com.tencent.mtt.browser.share.fastspread;

import android.content.Context;

import com.android.browserirob.R;
import com.tencent.mtt.browser.share.ShareInfo;

public class FastSpreadDialog2 extends FastSpreadDialog
{
	private final String tag = "FastSpreadDialog";
	
	private FastSpreadView spreadView;
	private ShareInfo shareData;
	
	public FastSpreadDialog2(Context c, ShareInfo data, int iType, String param)
	{
		super(c, R.style.o);
		
		getWindow().setWindowAnimations(R.style.ak);
		
		// Must be assigned before createSpreadView, because the view is constructed from
		// shareData.
		shareData = data;
		FastSpreadManager.getInstance().requestDefaultItems();
		
		createSpreadView(iType, param);
	}

	/**
	 * The view is created only once, but addContentView runs on every call; the constructor is the
	 * only caller here.
	 */
	private void createSpreadView(int iTtype, String filepath) 
	{
		if (spreadView == null)
		{
			spreadView = new FastSpreadView(getContext(), shareData, filepath);
			spreadView.setListener(this);
			spreadView.layoutForScene(iTtype);
		}		
		addContentView(spreadView);
	}
}
