/*
 * Builds the page where the user picks which files of a torrent seed to download. An
 * EditableListView backed by BtFileAdapter sits in a vertical layout that becomes the top page of
 * the given PageStack. The title bar has two buttons. The left one closes the window. The right
 * one, whose showRight flag starts false and turns true once a row is checked, passes the chosen
 * file indexes to the plugin manager's startSeedDownload. Both buttons then clear the plugin's
 * seed info, as does a skin change. The adapter calls back into updateOkButton, enable and disable
 * as rows are checked and items change.
 */
package com.tencent.mtt.browser.download.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.functionwindow.BoolState;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.WindowListener;
import com.tencent.mtt.base.functionwindow.WindowLayout;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

public class BtChooserController extends BoolState implements WindowListener {
	final String TAG = "DownloadBTChooserController";
	private Context context;
	private PageStack windowHost; 
	private EditableListView fileListView = null;
	protected BtFileAdapter fileAdapter = null;
	DownloadManager2 btEngine = null;
	private SkinLinearLayout rootLayout = null;
	
	public BtChooserController(Context context, PageStack page) {

		super();
		this.context = context;
		this.windowHost = page;
		btEngine = BrowserEngine.getInstance().getPluginManager();
		
		fileListView = new EditableListView(context, true, false);
		fileListView.setWatermark(ResourceHelper.getBitmapById(R.drawable.theme_download_watermark_normal), ResourceHelper.getStringById(com.android.browserirob.R.string.vc));
		
		String title = ResourceHelper.getStringById(com.android.browserirob.R.string.amu);
		fileAdapter = new BtFileAdapter(fileListView);
		// Linked before the adapter is attached, because the adapter's check and change callbacks
		// call this controller without a null check.
		fileAdapter.setChooser(this);
		fileListView.setAdapter(fileAdapter);
		
		rootLayout = new SkinLinearLayout(context);
		rootLayout.setOrientation(SkinLinearLayout.VERTICAL);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		rootLayout.addView(fileListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));	
				
		windowHost.setTopPageTitle(title);
		
        //修改原有的顶层title
        WindowLayout.WindowStyle style = new WindowLayout.WindowStyle();
        style.customTitle = title;
        
        //设置按钮等
        WindowLayout.WindowStyle curStyle = new WindowLayout.WindowStyle();
        curStyle.showTitle = true;
        curStyle.titleAlpha = 105;
        curStyle.title = ResourceHelper.getStringById(com.android.browserirob.R.string.be);
        curStyle.leftIconAlpha = 100;
        curStyle.leftClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	FunctionWindowManager.getInstance().finishTopActivity();
    			btEngine.getXLPluginManager().clearSeedInfo();
            }
        };
        curStyle.leftAlpha = 105;
        curStyle.subtitle = ResourceHelper.getStringById(com.android.browserirob.R.string.bb);
        curStyle.rightIconAlpha = 101;
        curStyle.rightClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// fileAdapter is read at click time; getSelectedIndexes returns null rather than
            	// an empty array when no row maps to a file.
            	btEngine.getXLPluginManager().startSeedDownload(fileAdapter.getSelectedIndexes());
            	FunctionWindowManager.getInstance().finishTopActivity();
    			// The indexes are read and handed over before the seed info is cleared.
    			btEngine.getXLPluginManager().clearSeedInfo();
            }
        };
        curStyle.showRight = false;//默认不显示right,当前用户选中之后再显示
        
        curStyle.customTitle = title;
        
        windowHost.replaceTopPage(style, curStyle);
        
		windowHost.updateTopView(rootLayout);
		
		// Runs enable() only after the page and both styles are installed.
		enable();
	}
	
		
	@Override
	public void onWindowEvent(int type, int param) {
		
	}

	@Override
	public void onWindowResult(int cId, int status, Intent result) {
		
	}

	@Override
	public boolean onBackPressed(int keyCode) {
		// Back is not consumed, and canClose below always allows closing.
		return false;
	}

	@Override
	public void onWindowStateChanged(int state) {
		
	}

	@Override
	public void onWindowShow() {
		
	}

	@Override
	public void onWindowHide() {
		
	}

	@Override
	public void onWindowRelease() {
		
	}

	@Override
	public void onWindowPause() {
		
	}

	@Override
	public void onWindowResume() {
		
	}

	@Override
	public void onSkinChanged() {
		// A skin change discards the plugin's seed info, just as both buttons do.
		btEngine.getXLPluginManager().clearSeedInfo();
		
	}

	@Override
	public boolean isInterceptBack() {
		return false;
	}

	@Override
	public boolean canClose() {
		return true;
	}


	@Override
	public void enable() {
		// Guarded so that repeated onItemChanged(1) calls from the adapter do not clear the top
		// page and refresh the list each time.
		if(!isEnabled()) {
			super.enable();;
			windowHost.clearTopPage();
			fileListView.getAdapter().notifyDataSetChanged();
		}
	}
	
	public void updateOkButton() {
		WindowLayout.WindowStyle style = windowHost.getTopPage();
		// Nothing happens before a top page style exists or while the adapter is unset.
		if(style == null || fileAdapter == null) {
			return;
		}
		// At least one checked row sets showRight and none clears it, then the style is reapplied;
		// e.g. unchecking the last row sets showRight back to false.
		boolean hasCheck = fileAdapter.getCheckedPositions().size() > 0;
		if(hasCheck) {
			style.showRight = true;
		} else {
			style.showRight = false;
		}
		windowHost.replaceTopPage(style, null);
	}

}
