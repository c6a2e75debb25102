/*
 * Adapts an X5 web view to the browser's input-method target interface, so the shared input
 * toolbar and dialogs can read, replace and paste text in the page's focused input. One lazily
 * created inner target is shared by getInputMethodTarget and the listener registration. It
 * forwards each call to mX5Webview and returns a fallback value when that field is null.
 * Registration installs the target on the view manager and sets a flag. Removal clears the view
 * manager's target only while that flag is set. Draft tags are derived from the web view's string
 * form through ClipboardHistory.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.base.ui.dialog.LongTextDialog;
import com.tencent.mtt.browser.clipboard.ClipboardDialog;
import com.tencent.mtt.browser.clipboard.InputMethodTarget;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.clipboard.ClipboardHistory;
import com.tencent.mtt.browser.x5.core.X5WebCoreEngine;
import com.tencent.smtt.export.external.proxy.X5ProxyWebViewClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public class InputMethodWebViewClient extends X5ProxyWebViewClient{
	private static final String TAG = InputMethodWebViewClient.class.getSimpleName();
	/**
	 * When null, every target query falls back to null, false or a no-op instead of reaching the
	 * page.
	 */
	protected IX5WebView mX5Webview = null;
	
	private InputMethodTargetImpl mTheInputMethodTarget = null;
	private boolean mHaveAddInputListener = false;
	/**
	 * Bound to the main looper, so posted runnables run on the UI thread.
	 */
	protected Handler mHandler	= new Handler(Looper.getMainLooper());
	
	public InputMethodWebViewClient(IX5WebView x5Webview) {
		super(X5WebCoreEngine.getInstance().getWizard());
		mX5Webview = x5Webview;
	}
		
	private void addInputMethodStatusListener() {
		if(mTheInputMethodTarget == null) {
			mTheInputMethodTarget = new InputMethodTargetImpl();
		}
		BrowserEngine.getInstance().getViewManager().setInputTarget(mTheInputMethodTarget, false);
		// Records the registration so removeInputMethodStatusListener clears the view manager's
		// target only after this client has set one.
		mHaveAddInputListener = true;
	}
	

	private void removeInputMethodStatusListener() {
		if(mHaveAddInputListener) {
			mHaveAddInputListener = false;
			BrowserEngine.getInstance().getViewManager().setInputTarget(null, false);
		}
	}
	
	/**
	 * 获取当前标签，用于区分草稿
	 */
	String getDraftTag() {
		String url = null;
		if(mX5Webview != null) {
			url = mX5Webview.toString();
		}
		return ClipboardHistory.getSuffixAfterAt(url);
	}
	
	public InputMethodTarget getInputMethodTarget() {
		if(mTheInputMethodTarget == null) {
			mTheInputMethodTarget = new InputMethodTargetImpl();
		}
		return mTheInputMethodTarget;
	}

	private class InputMethodTargetImpl implements InputMethodTarget {

		@Override
		public String getInputText() {
			return mX5Webview != null ? mX5Webview.getFocusCandidateText() : null;
		}

		@Override
		public void onShowClipboardDialog(ClipboardDialog dialog) {
		}

		@Override
		public boolean isPasswordType() {
			return mX5Webview != null ? mX5Webview.inputNodeIsPasswordType() : false;
		}

		@Override
		public void onShowLongTextDialog(LongTextDialog ltDialog) {
			ClipboardHistory history = BrowserEngine.getInstance().getClipboardHistory();
			String tag = getDraftTag();
			if (mX5Webview != null) {
				// Saves the focused input's current text under this view's draft tag before the
				// long-text dialog is used.
				history.scheduleSaveDefault(mX5Webview.getFocusCandidateText(), tag);
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mX5Webview != null) {
					}

				}
			});
		}

		@Override
		public void replaceText(CharSequence sequence) {
			if (mX5Webview != null) {
				// A null sequence becomes an empty string, so the whole input is cleared rather
				// than left as it is.
				mX5Webview.replaceAllInputText(sequence != null ? sequence.toString() : "");
			}
		}

		@Override
		public void pasteText(String str) {
			if (mX5Webview != null) {
				mX5Webview.pasteText(str);
			}
		}

		@Override
		public String getDraftTag() {
			return InputMethodWebViewClient.this.getDraftTag();
		}
		
		@Override
		public boolean isPhoneType() {
			return mX5Webview != null ? mX5Webview.inputNodeIsPhoneType() : false;
		}
		
		public boolean isNextEnabled() {
			// Reads the outer client's field declared at the end of the class, which starts as
			// false.
			return mIsNextBtnEnable;
		}

		public boolean isPreviousEnabled() {
			return mIsPreviousBtnEnable;
		}
		public int getSelectionStart() {
			// Both selection ends return -1, so no selection offsets are reported for this target.
			return -1;
		}

		public int getSelectionEnd() {
			return -1;
		}

		public int getTargetType() {
			return 2;
		}

		public boolean isEditable() {
			return true;
		}

		public boolean isNavigationEnabled() {
			return true;
		}
		public boolean moveFocus(View v) {
			// -1 marks that neither id matched, and then no focus request is made.
			int dir = -1;
			// 65538: 下一个按钮，65537: 上一个按钮
			if (v.getId() == 65538) {
				dir = View.FOCUS_DOWN;
			}
			if (v.getId() == 65537) {
				dir = View.FOCUS_UP;
			}
			// && binds tighter than ?:, so the web view is asked only when a direction was found
			// and the view exists; for example, id 65538 gives FOCUS_DOWN and forwards that to
			// requestFocusForInputNode.
			return dir != -1 && mX5Webview != null ? mX5Webview.requestFocusForInputNode(dir) : false;
		}

		public boolean isClipboardEnabled() {
			return true;
		}
	}

	boolean mIsNextBtnEnable = false;
	boolean mIsPreviousBtnEnable = false;
    
}
