/*
 * Shows an untitled dialog with a PopupMenuView whose items are picked by a bit mask, for a native
 * edit field or for a focused web page input. Construction builds the menu and computes the mask;
 * show() positions the window and displays it only when some bit is set. Web mode places the menu
 * at the point from setAnchor, and edit mode places it against the edit field's screen bounds. A
 * static slot holds the web-mode popup currently shown. The anchor is consumed by each placement,
 * with a copy kept for a delayed re-placement on some devices.
 */
package com.tencent.mtt.browser.popup;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public class EditTextPopupAlt extends BaseDialog
{
	/** The EditTextPopupAlt on screen now (one at a time), null when none. */
	private static EditTextPopupAlt showing;

	public static EditTextPopupAlt getShowing() {
		return showing;
	}

	private PopupMenuView contentView;
	private Point anchorPoint;
	/**
	 * Unlike anchorPoint, this keeps the last anchor after a placement.
	 */
	private Point lastAnchorPoint;
	private int contentWidth;
	/**
	 * Both stay 0 when the mask is empty, since they are read only after setMenuItems.
	 */
	private int contentHeight;
	private MttEditTextViewNew editText;
	boolean webMode = false;
	/**
	 * An empty mask makes show() do nothing.
	 */
	private int flags = 0;

	public EditTextPopupAlt(Context context, boolean _webMode, MttEditTextViewNew _edittext, View.OnClickListener cl,
			Object _view)
	{
		super(context, R.style.o);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);

		// The menu must exist before the flag methods, which pass it the mask and read its size.
		initContent(cl);
		webMode = _webMode;
		editText = _edittext;
		if (!webMode)
			applyEditTextFlags(_edittext);
		else
			applyWebFlags(_view);

	}

	private void initContent(View.OnClickListener listener)
	{
		contentView = new PopupMenuView(getContext(), listener);
		setContentView(contentView, new FrameLayout.LayoutParams(contentView.getMenuWidth(), contentView.getMenuHeight()));
	}

	private void applyEditTextFlags(MttEditTextViewNew _edittext)
	{
		final int COPY = 1;
		final int CUT = 2;
		final int PASTE = 4;
		final int SEL_ALL = 8;
		final int SELECT_STRING = 16;
		final int COPY_ALL = 32;
		boolean ebableDownload = BrowserEngine.getInstance().getClipboardHistory() != null; // the clipboard is there to take the text
		boolean hasselection = _edittext.hasSelection();
		// Holds the same value as hasselection; CUT and PASTE therefore require no selection.
		boolean isEditingMode = _edittext.hasSelection();
		if (hasselection && _edittext.isItemEnabled(COPY))
			this.flags |= COPY;

		if (hasselection && _edittext.isItemEnabled(SELECT_STRING))
			this.flags |= SELECT_STRING;
		// Copy-all and select-all depend on clipboard history existing; select-all also needs a
		// selection or a read-only field.
		if (ebableDownload)
		{
			if (_edittext.isItemEnabled(COPY_ALL))
				this.flags |= COPY_ALL;
			if (_edittext.isItemEnabled(SEL_ALL) && isEditingMode || _edittext.isItemEnabled(SEL_ALL)
					&& _edittext.isReadOnly())
				this.flags |= SEL_ALL;

		}
		// Example: an editable field with no selection, where CUT and PASTE are enabled, gets mask
		// 6.
		if (!hasselection && !isEditingMode && _edittext.isItemEnabled(CUT) && !_edittext.isReadOnly())
			this.flags |= CUT;
		if (_edittext.isItemEnabled(PASTE) && !_edittext.isReadOnly() && !isEditingMode)
			this.flags |= PASTE;

		if (this.flags != 0)
		{
			this.contentView.setMenuItems(this.flags);
			contentWidth = contentView.getLayoutParams().width;
			contentHeight = contentView.getLayoutParams().height;
		}
	}

	/**
	 * Public and additive: repeated calls can only add bits. A web view or page container with
	 * non-empty candidate text, not on a password input, adds bits 1 and 2; clipboard history adds
	 * 32.
	 */
	public void applyWebFlags(Object _view)
	{
		final int CpyUrl = 1;
		final int CpyTXT = 2;
		final int COPY_ALL = 32;
		boolean ebableDownload = BrowserEngine.getInstance().getClipboardHistory() != null; // the clipboard is there to take the text
		boolean isEditingMode = false;
		String candidateText = null;
		if (_view != null && (_view instanceof X5PageContainer || _view instanceof IX5WebView))
		{
			candidateText = getCandidateText(_view);
			isEditingMode = isPasswordInput(_view);

			if (!isEditingMode && candidateText != null && !TextUtils.isEmpty(candidateText))
				this.flags |= (CpyUrl | CpyTXT);
		}

		if (ebableDownload)
		{
			this.flags |= COPY_ALL;
		}

		if (this.flags != 0)
		{
			contentView.setMenuItems(this.flags);
			contentWidth = contentView.getLayoutParams().width;
			contentHeight = contentView.getLayoutParams().height;
		}

	}

	private String getCandidateText(Object _view)
	{
		String candidateText = null;
		if (_view instanceof IX5WebView)
		{
			candidateText = ((IX5WebView) _view).getFocusCandidateText();
		}
		else if (_view instanceof X5PageContainer)
		{
			if (((X5PageContainer) _view).getWebViewOrNull() != null)
				candidateText = ((X5PageContainer) _view).getWebViewOrNull().getFocusCandidateText();
		}
		return candidateText;
	}

	/**
	 * A page container without a web view counts as not a password input.
	 */
	private boolean isPasswordInput(Object _view)
	{
		if (_view instanceof IX5WebView)
		{
			return ((IX5WebView) _view).inputNodeIsPasswordType();
		}
		else if (_view instanceof X5PageContainer)
		{
			if (((X5PageContainer) _view).getWebViewOrNull() == null)
				return false;
			return ((X5PageContainer) _view).getWebViewOrNull().inputNodeIsPasswordType();
		}
		return false;
	}

	public void setAnchor(Point pt)
	{
		this.anchorPoint = pt;
		this.lastAnchorPoint = pt;
	}

	/**
	 * With hintContainer true and no anchor, x and y stay 0 and the window sits at the top-left.
	 */
	void positionWindow(boolean hintContainer)
	{
		int width = BrowserEngine.getInstance().getScreenWidth();
		int height = BrowserEngine.getInstance().getScreenHeight();

		int x = 0;
		int y = 0;

		if (hintContainer)
		{
			if (anchorPoint != null)
			{

				int edge = ResourceHelper
						.getDimensionPixelSize((R.dimen.e1));
				// Centred when half the menu fits on both sides of the anchor, otherwise pinned to
				// the left or right edge. Example: width 720, menu 300, anchor x 100 gives 0, and
				// anchor x 650 gives 420.
				if (anchorPoint.x > contentWidth / 2 && width - anchorPoint.x > contentWidth / 2)
				{
					x = anchorPoint.x - contentWidth / 2;
				}
				else if (anchorPoint.x < contentWidth / 2)
				{
					x = 0;
				}
				else if (width - anchorPoint.x < contentWidth / 2)
				{
					x = width - contentWidth;
				}

				if (x < 0)
					x = 0;

				int navigationbarHeight = BrowserEngine.getInstance().getNavBarHeight();
				// The gap from the dimension resource separates anchor and menu on either side;
				// the arrow direction follows the chosen side.
				if (anchorPoint.y + contentHeight + edge < height - navigationbarHeight)
				{
					y = anchorPoint.y + edge;
					contentView.setArrowUp(true);
				}
				else
				{
					y = anchorPoint.y - contentHeight - edge;
					contentView.setArrowUp(false);
				}

				if (y < 0)
					y = 0;
			}
		}
		else
		{
			int[] editTextLoc = new int[2];
			editText.getLocationOnScreen(editTextLoc);
			int activeWndOffset = 0;
			// Subtracts the status bar height from the field's screen y when the window is not
			// full screen.
			if (true == BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen((Window) null))
				activeWndOffset = BrowserEngine.getInstance().getStatusBarHeightInternal();
			x = editTextLoc[0];
			y = editTextLoc[1] - activeWndOffset;
			int edittextHeight = editText.getHeight();
			int navigationbarHeight = BrowserEngine.getInstance().getNavBarHeight();
			// Example: field at y 1600, height 80, menu 300, screen 1920, nav bar 0: 1980 does not
			// fit, so y becomes 1300 with the arrow down.
			if (y + edittextHeight + contentHeight < height - navigationbarHeight)
			{
				y = y + edittextHeight;
				contentView.setArrowUp(true);
			}
			else
			{
				y = y - contentHeight;
				contentView.setArrowUp(false);
			}
		}
		android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = x;
		params.y = y;
		getWindow().setAttributes(params);
		// Clearing the anchor means a second placement needs a new setAnchor, except in the
		// onRelease path.
		anchorPoint = null;
	}

	@Override
	public void dismiss()
	{
		if (webMode)
		{
			// Leaves the slot alone if another popup has taken it since.
			if (showing == this) showing = null;
		}
		super.dismiss();
	}

	@Override
	public void onRelease()
	{
		super.onRelease();
		// A Handler built without a looper binds to the calling thread's looper, so this needs a
		// thread with one. It places the window again 500 ms later, reusing lastAnchorPoint in web
		// mode.
		if (DeviceUtils2.isSpecialDevice())
		{
			android.os.Handler shiftHandler = new Handler();
			shiftHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (webMode && anchorPoint == null)
						anchorPoint = lastAnchorPoint;
					positionWindow(webMode);
				}
			}, 500);
		}
	}

	@Override
	public void show()
	{
		// Placement happens before super.show(), so the window attributes are set when it appears.
		if (flags != 0)
		{
			positionWindow(webMode);
			if (webMode)
			{
				showing = this;
			}
			super.show();
		}
	}

}
