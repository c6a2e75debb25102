/*
 * Controls a history page inside a PageStack: it builds a HistoryRecyclerView with its adapter,
 * sets the toolbar styles, and loads history off the UI thread. loadHistory queries on a worker
 * thread and posts the result to handler, which puts it into the adapter and may update the
 * toolbar. Toolbar clicks on ids 1 and 3 act according to whether the page is in its selectable
 * edit state, and both clear actions pass through confirmation dialogs. fromWhere, read from the
 * saved state, marks an entry from a shortcut, which hides the back button and drops the normal
 * menu style.
 */
package com.tencent.mtt.browser.history2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;
import com.tencent.mtt.base.functionwindow.WindowListener;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.browser.history.SearchManager;

import java.util.ArrayList;
import java.util.List;

public class HistoryWindowController implements View.OnClickListener , WindowListener{
	public static final String TAG = HistoryWindowController.class.getSimpleName();
	private final int MODE_NORMAL = 0;
	private final int MODE_EDIT = 1;
	private final int MODE_SELECT = 2;

	/**
	 * 1 marks an entry from a shortcut (see isFromShortcut); 0 when the saved state lacks the key.
	 */
	int fromWhere = 0;
	/**
	 * Tracks the last state setEditMode applied so repeat calls are skipped.
	 */
	boolean editMode = false;

	Context context;
	PageStack functionWindow;
	SearchManager historyManager;

	HistoryRecyclerView historyPage;
	HistoryAdapter adapter;


	/**
	 * Created without a Looper argument, so it binds to the thread that builds the controller;
	 * results from loadHistory's worker arrive here. For message 0 with a list: arg1 1 redraws the
	 * adapter, arg2 1 updates the toolbar style, and 2 also re-shows the top page. Any other obj
	 * is ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (msg.obj instanceof ArrayList) {
					adapter.setItems((ArrayList)msg.obj);
					if (msg.arg1 == 1) {
						adapter.notifyDataSetChanged();
					}
					
					if (msg.arg2 == 1) {
						updateToolbar(false);
					} else if (msg.arg2 == 2) {
						updateToolbar(true);
					}

				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * fromWhere must be read before updateMenu and initView, which both ask isFromShortcut, and
	 * initView must create the adapter before the loaded list reaches handler.
	 */
	public HistoryWindowController(MttFunctionActivity context, PageStack functionWindow) {
		this.context = context;
		this.functionWindow = functionWindow;
		historyManager = BrowserEngine.getInstance().getBookmarkHelper();

		Bundle b = functionWindow.getSavedState();
		if (b != null) {
			fromWhere = b.getInt("his_key_from_where");
		}

		updateMenu();
		initView();

		loadHistory(true, true, true);

	}

	private boolean isPageShown() {
		// Counts as shown only when the page exists, is selectable and in edit mode (1).
		return (historyPage != null && historyPage.selectable && historyPage.mode == 1);
	}



	private void showClearAllDialog() {
		final CommonDialog dialog = new DialogBuilder().setTitle(null)
				.setMessage(R.string.eo)
				.setButton1(R.string.bq, CommonDialog.ButtonType.RED)
				.setButton2(R.string.be).build();
		dialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Id 100 clears the history (hasHistory clears the table and reports success), then
				// reloads the emptied list. Id 101 only dismisses.
				case 100:
					dialog.dismiss();
					if (historyManager.hasHistory()) {
						loadHistory(true, true, true);
					} 
					break;
				case 101:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}

	private void showClearHistoryDialog() {
		final CommonDialog dialog = new DialogBuilder().setTitle(null)
				.setMessage(ResourceHelper.getStringById(R.string.a1q))
				.setButton1(R.string.bo, CommonDialog.ButtonType.RED)
				.setButton2(R.string.be).build();
		dialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case 100:
					dialog.dismiss();
					List<HistoryItem> list = adapter.getSelectedItems();
					if (BrowserEngine.getInstance().getBookmarkHelper().removeKeywords(list, "history")) {
						// Compares against the adapter's entries as they are before the reload
						// arrives. Removing every entry also re-shows the top page so the hidden
						// back button takes effect.
						if (list.size() >= adapter.getEntryCount()) {
							loadHistory(true, true, true);
						} else {
							loadHistory(true, true, false);
						}
					}
					// Runs at once, before the reload posted above arrives, and also when removal
					// fails, so the adapter redraws with what it holds now.
					reloadPage();
					break;
				case 101:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * Back appears only when the adapter has entries; the divider is set then but left as it was
	 * when empty. Without isRefresh the style object is only changed, not shown again.
	 */
	void updateToolbar(boolean isRefresh) {
		WindowStyle s = functionWindow.getTopPage();
		if (s == null)
			return;
		
		if (adapter.getEntryCount() > 0) {
			s.showBack = true;
			s.showDivider = true;
		} else {
			s.showBack = false;
		}
		
		if (isRefresh) {
			functionWindow.showPageOnTop(s);
		}
	}

	/**
	 * Flags map to message args: reload sets arg1 to 1; updateToolbar alone gives arg2 1, with
	 * refreshToolbar arg2 2, and without updateToolbar arg2 stays 0 whatever refreshToolbar is.
	 * E.g. (true, true, false) gives arg1 1 and arg2 1.
	 */
	public void loadHistory(final boolean reload, final boolean updateToolbar, final boolean refreshToolbar) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(0);
				// The query runs on this worker thread, not the UI thread.
				msg.obj = historyManager.getSections(1000, isFromShortcut());
				msg.arg1 = reload ? 1 : 0;
				msg.arg2 = 0;
				
				if (updateToolbar && !refreshToolbar) {
					msg.arg2 = 1;
				} else if (updateToolbar && refreshToolbar) {
					msg.arg2 = 2;
				}
				
				msg.sendToTarget();
			}
		}).start();
	}


	@Override
	public boolean onBackPressed(int keyCode) {
		boolean bConsumed = false;
		if (isPageShown()) {
			bConsumed = true;
			reloadPage();
		}
		return bConsumed;
	}

	/**
	 * From a shortcut the back button is off, and no alpha, right text or title listener is set.
	 */
	WindowStyle createEditMenu() {
		WindowStyle s = new WindowStyle();
		s.customTitle = ResourceHelper.getStringById(R.string.ew);
		s.showBack = !isFromShortcut();

		if (s.showBack) {
			s.moreAlpha = 0x69;
			s.rightText = ResourceHelper.getStringById((R.string.ey));
			s.titleIconAlpha = 0x64;
			s.titleClickListener = this;
		}

		return s;
	}

	@Override
	public void onWindowEvent(int eventType, int paramater) {

	}

	@Override
	public void onWindowResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onWindowStateChanged(int preState) {

	}

	/**
	 * No-op when the mode is unchanged. Uses getTopPage when the edit page is shown and
	 * getTopPageInfo otherwise; editMode changes only when a style was found, so a null style lets
	 * a later call try again.
	 */
	public void setEditMode(boolean bok) {
		if (bok == editMode)
			return;

		WindowStyle s = null;
		if (isPageShown())
			s = functionWindow.getTopPage();
		else {
			s = functionWindow.getTopPageInfo();
		}

		if (s != null) {
			if (bok)
				s.showDivider = false;
			else {
				s.showDivider = true;
			}
			functionWindow.replaceTopPage(null, s);
			editMode = bok;
		}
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
		EngineConfig.getInstance().setCallback(null);
	}

	@Override
	public void onSkinChanged() {

	}

	@Override
	public boolean isInterceptBack() {
		return false;
	}

	@Override
	public boolean canClose() {
		return true;
	}

	/**
	 * From a shortcut only the edit style is passed, with null in place of the normal one.
	 */
	void updateMenu() {
		if (!isFromShortcut()) {
			functionWindow.replaceTopPage(createEditMenu(), createNormalMenu());
		} else {
			functionWindow.replaceTopPage(createEditMenu(), null);
		}
	}

	WindowStyle createNormalMenu() {
		WindowStyle s = new WindowStyle();
		s.customTitle = ResourceHelper.getStringById(R.string.ew);
		s.titleAlpha = 107;

		s.leftAlpha = 105;
		s.rightIconAlpha = 101;
		s.subtitle = ResourceHelper.getStringById((R.string.f0));
		s.rightClickListener = this;

		s.showBack = true;
		s.moreAlpha = 105;
		s.rightText = ResourceHelper.getStringById((R.string.f2));
		s.titleIconAlpha = 102;
		s.titleClickListener = this;

		return s;
	}

	/**
	 * The adapter gets this controller for callbacks; the page is then installed as the top view.
	 */
	void initView() {
		historyPage = new HistoryRecyclerView(context, isFromShortcut());
		historyPage.setWatermark(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_history_watermark_normal), ResourceHelper.getStringById(R.string.f1));
		adapter = new HistoryAdapter(historyPage, isFromShortcut(), this);
		historyPage.setAdapter(adapter);
		functionWindow.updateTopView(historyPage);
	}


	public boolean isFromShortcut() {
		return fromWhere == 1;
	}

	public void reloadPage() {
		adapter.notifyDataSetChanged();
	}

	public void goBack() {
		functionWindow.resumeTopPage();
	}

	/**
	 * Id 1 only redraws, and only in the edit state. Id 3 deletes the selected entries in the edit
	 * state and otherwise offers to clear everything, recording a different stat action for each.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case 1:
			if (isPageShown()) {
				StatCollector.getInstance().recordAction(91);
				reloadPage();
			} 
			break;
		case 3:
			if (isPageShown()) {
				StatCollector.getInstance().recordAction(93);
				showClearHistoryDialog();
			} else {
				StatCollector.getInstance().recordAction(92);
				showClearAllDialog();
			}
			break;

		default:
			break;
		}
	}

	public void dismiss() {
		functionWindow.clearTopPage();
	}

}
