/*
 * Shows a FastSpreadView2 for one share item inside a fast-spread dialog. The constructor requests
 * the manager's default items, builds the view once and adds it as content. show registers the
 * view with FastSpreadManager and dismiss unregisters it, so the view gets callbacks only while
 * the dialog is shown.
 */
package com.tencent.mtt.browser.share.fastspread;

import android.content.Context;

import com.android.browserirob.R;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.share.ShareInfo;

public class SpreadDialog extends FastSpreadDialog
{
	private FastSpreadView2 spreadView;
	private final String tag = "FastSpreadDialog";
	private ShareInfo spreadInfo;

	public SpreadDialog(Context context, ShareInfo shareInfo)
	{
		super(context, R.style.o);

		this.getWindow().setWindowAnimations(R.style.ak);

		this.spreadInfo = shareInfo;

		FastSpreadManager.getInstance().requestDefaultItems();
		applyWindowAttributes();
	}

	
	private void applyWindowAttributes()
	{
		initContent();
		addContentView(spreadView);
		StatManager3.getInstance().reportBehaviorOnce("N407");
	}

	/**
	 * Creates the view only once and links it back to this dialog.
	 */
	private void initContent()
	{
		if (spreadView == null)
		{
			spreadView = new FastSpreadView2(getContext(), spreadInfo);
			spreadView.setHostDialog(this);
		}
	}
	
	 
	
	@Override	
	public void dismiss()
	{
		super.dismiss();
		FastSpreadManager.getInstance().removeCallback(spreadView);
	}
	
	@Override
	public void show() 
	{
		super.show();
		FastSpreadManager.getInstance().addCallback(spreadView);
	}
}
