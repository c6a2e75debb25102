/*
 * Offers a list dialog, built from a string-array resource, for a read-mode page. The first choice
 * saves the page through ReadModePageSaver and the second shares the ShareInfo through
 * BrowserEngine; each reports a stat event once. The third choice only closes the dialog. The last
 * label is preselected.
 */
package com.tencent.mtt.browser.x5.readmode;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.ButtonClickCallback;
import com.tencent.mtt.base.ui.dialog.ItemDialog;
import com.tencent.mtt.base.ui.dialog.ItemDialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.menu.BrowserMenuView;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.x5.extension.collect.ReadModePageSaver;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public class ReadModeShareDialog {
	IX5WebView webView;
	ShareInfo si;
	ItemDialog dlg;
	public ReadModeShareDialog(IX5WebView wv, ShareInfo si) {
		webView = wv;
		this.si = si;
		String[] menuData = ResourceHelper.getStringArray(R.array.x5_readmode_share_dialog_options);

		ItemDialogBuilder builder = new ItemDialogBuilder();
		builder.setLabels(menuData);
		builder.setSelectedIndex(menuData.length - 1);
		dlg = builder.build();
		dlg.setItemClickListener(new ButtonClickCallback() {

			@Override
			public void onItemClick(int id) {
				switch (id) {
				case 0:
					// Each branch dismisses the list before the save or share starts.
					dlg.dismiss();
					ReadModePageSaver.getInstance().savePage(webView, createMenuData());
					StatManager3.getInstance().reportBehaviorOnce("N122");
					break;
				case 1:
					dlg.dismiss();
					BrowserEngine.getInstance().share(ReadModeShareDialog.this.si);
					StatManager3.getInstance().reportBehaviorOnce("N123");
					break;
				case 2:
					dlg.dismiss();
					break;
				}
			}
		});
	}
	
	public void showDialog() {
		dlg.show();
	}
	
	BrowserMenuView.PageSaveCallback createMenuData() {
		// Page-save callback built from the share info's URL and title.
		return new BrowserMenuView.PageSaveCallback(si.getUrl(), si.getTitle(), 8);
	}
}
