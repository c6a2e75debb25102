/*
 * Form page with a title input and a path input that cannot be typed into; saving adds a link
 * through the snapshot manager. getState reports whether both inputs hold non-blank text, and
 * createWindowInfo uses that to decide whether the right title-bar button is shown. onClick sends
 * id 0 to leaving without saving and id 1 to trySave, and leaves the page only when the save
 * succeeded.
 */
package com.tencent.mtt.browser.bookmark.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.WindowLayout;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.base.SearchInputView;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class FolderEditPage extends BookmarkItemBase implements View.OnClickListener {
	SearchInputView titleInput;
	SearchInputView pathInput;
	Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (titleInput != null) {
					titleInput.requestFocus();
					titleInput.focusEditor();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * True only when each input that exists holds at least one non-whitespace character. A null
	 * input is skipped rather than counted as empty, so with both inputs null the result is true.
	 */
	@Override
	protected boolean getState() {
		if (titleInput != null) {
			String title = titleInput.getInputText();

			if (TextUtils.isEmpty(title) || "".equals(title.trim()))
				return false;
		}

		if (pathInput != null) {
			String url = pathInput.getInputText();

			if (TextUtils.isEmpty(url) || "".equals(url.trim()))
				return false;
		}

		return true;
	}

	public FolderEditPage(Context context, BookmarkController window,
			PageStack stack, Bookmark bookmark, Bookmark parentBookmark) {
		super(context, window, stack, bookmark, parentBookmark);
		initViews();
	}

	public void initViews() {
		titleInput = createItem("theme_setting_item_top_bkg_normal");
		LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) titleInput.getLayoutParams();
		lps.topMargin = ResourceHelper
				.getDimensionPixelSize(R.dimen.sb);
		titleInput.setHintRes(R.string.a5h);
		contentView.addView(titleInput);

		pathInput = createItem("theme_setting_item_bottom_bkg_normal");
		pathInput.setHintRes(R.string.a5i);
		pathInput.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_bookmark_item_text_disable));
		// TYPE_NULL keeps the user from typing into the path field, yet trySave still rejects a
		// blank path.
		pathInput.setInputMode(InputType.TYPE_NULL);
		contentView.addView(pathInput);

		titleInput.addHistory(pathInput);
		pathInput.addHistory(titleInput);
		// Focus is requested through the handler 500 ms later instead of directly here.
		handler.sendEmptyMessageDelayed(0, 500L);
	}

	public WindowLayout.WindowStyle createWindowInfo() {
		WindowLayout.WindowStyle info = new WindowLayout.WindowStyle();

		info.customTitle = ResourceHelper.getStringById(R.string.ff);
		info.titleAlpha = 105;
		info.title = ResourceHelper.getStringById(R.string.fc);

		info.showLeft = true;
		info.leftClickListener = this;
		info.leftAlpha = 105;

		info.subtitle = ResourceHelper.getStringById(R.string.fd);
		// The result is also cached in lastState. The right button therefore shows only when both
		// fields are filled at the moment the style is built.
		this.lastState = getState();
		info.showRight = this.lastState;
		info.rightClickListener = this;
		info.showBack = false;
		return info;
	}

	/**
	 * Returns true only when addLink returns 0. The selected flag blocks re-entry: a call made
	 * while it is already set returns false at once, and each path through the body clears it
	 * before returning. A blank title, a blank path, and a path that preprocessUrl reduces to
	 * empty each show a different toast.
	 */
	public boolean trySave() {
		boolean added = false;
		if (!this.selected) {
			setSelected(true);
			String title = this.titleInput.getInputText();
			if ((!TextUtils.isEmpty(title)) && (!"".equals(title.trim()))) {
				String url = this.pathInput.getInputText();
				if ((!TextUtils.isEmpty(url)) && (!"".equals(url.trim()))) {
					String urlAfterPreProcess = UrlUtils2.preprocessUrl(url);
					if (TextUtils.isEmpty(urlAfterPreProcess)) {
						setSelected(false);
						ToastHelper.showBottomToast(R.string.ds, 0);
					} else {
						added = BrowserEngine.getInstance()
								.getSnapshotManager().addLink(title, urlAfterPreProcess, null, null, false, true) == 0;
						setSelected(false);
					}
				} else {
					setSelected(false);
					ToastHelper.showBottomToast(R.string.dr, 0);
				}
			} else {
				setSelected(false);
				ToastHelper.showBottomToast(R.string.dq, 0);
			}
		}
		return added;
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored entirely while the host reports itself active.
		if (functionWindow.isHostActive()) {
			return;
		}
		switch (v.getId()) {
		case 0:
			finish(false, false, true);
			break;
		case 1:
			if (trySave())
				finish(false, true, true);
			break;
		}
	}
}
