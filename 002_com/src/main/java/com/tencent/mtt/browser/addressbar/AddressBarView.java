/*
 * Builds an address bar row: a site icon on the left, a single-line URL label in the middle and a
 * secondary action strip on the right, with an edit text that is created on first need and shown
 * in place of the label when the applied state's type is 5. applyState is the entry point for
 * updates. It stores the state, forwards it to the icon and the action strip, refreshes the
 * label's text and color, and changes the bar's right margin only when the type differs from the
 * last one applied. Clicks and long presses on the children reach onClick and onLongClick and are
 * routed by view id (200 icon, 201 label, 203 QR button, 205 clear button) to the address bar
 * controller, the browser engine and the stat collectors. Each edit to the typed text updates the
 * action strip's visibility, notifies the listener and refreshes the keyboard action label from
 * the input classifier.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.base.ui.dialog.manager.DialogListener;
import com.tencent.mtt.browser.addressbar.AddressBarView2.AddressBarListener;
import com.tencent.mtt.browser.addressbar.AddressBarManager.AddressBarState;
import com.tencent.mtt.browser.clipboard.FeatureFlags;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.popup.EditTextPopupAlt;
import com.tencent.mtt.browser.security.SafetyConfig;
import com.tencent.mtt.browser.security.SafetyPopWindow;
import com.tencent.mtt.browser.security.SecurityInfo;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.x5.readmode.ReadModeDialog;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

/**
 * 地址栏：站点图标、网址文本、输入框以及右侧操作按钮
 */
public class AddressBarView extends QBRelativeLayout implements View.OnClickListener, View.OnLongClickListener
{
	protected static final int iconWidth = ResourceHelper
			.getDimensionPixelSize(R.dimen.g0);
	protected static final int spacing = ResourceHelper
			.getDimensionPixelSize(R.dimen.fx);

	public static final int iconSize = ResourceHelper
			.getDimensionPixelSize(R.dimen.g1);
	protected static int inputTextColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_text_input_normal);
	protected static int urlTextColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_text_url_normal);

	protected static final int textSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hn);
	/**
	 * Last state passed to applyState, and null until the first call, which is why
	 * updateImeActionLabel checks it. The icon branch of onClick reads state.mode without a check,
	 * so it needs applyState to have run first.
	 */
	AddressBarState state;
	SiteIconView siteIcon;
	ThemeTextView urlText;
	SecondaryActionView actionButtons;

	AddressBarListener addressListener;

	/**
	 * Starts at 4, so if the first applied state has type 4 the margin switch in applyState is
	 * skipped; any other first type runs it.
	 */
	byte lastMode = 4;

	/**
	 * Null until ensureEditText runs. Every method here that touches it either checks for null or
	 * calls ensureEditText first.
	 */
	MttEditTextViewNew editText;

	/**
	 * Right margin used for types 0 and 4; types 1, 2, 3 and 5 set the margin to zero instead.
	 */
	private int collapsedRightMargin = (int) ResourceHelper.getDimensionPixelOffset(R.dimen.g9);

	/**
	 * -1 means the feature flag has not been read yet. The first updateImeActionLabel in type 5 caches it as
	 * 1 or 0 for the life of this view.
	 */
	private int cachedFlag = -1;

	public AddressBarView(Context context)
	{
		super(context);
		initViews(context);
	}

	/**
	 * The ids set here tie the layout together: the label sits RIGHT_OF 200 and LEFT_OF 202, so it
	 * fills the gap between the icon and the action strip. The edit text reuses the same rules
	 * later. The same ids select the branch in onClick.
	 */
	private void initViews(Context context)
	{
		RelativeLayout.LayoutParams params;
		siteIcon = new SiteIconView(context);
		siteIcon.setOnClickListener(this);
		siteIcon.setId(200);
		params = new RelativeLayout.LayoutParams(
				iconWidth, LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_LEFT);
		siteIcon.setLayoutParams(params);
		addView(siteIcon);

		urlText = new ThemeTextView(context);
		urlText.setOnClickListener(this);
		urlText.setOnLongClickListener(this);
		urlText.setFocusable(true);
		urlText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		urlText.setId(201);
		urlText.setSingleLine();
		urlText.setEllipsize(TextUtils.TruncateAt.END);
		urlText.setTextSize(textSize);
		params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RIGHT_OF, 200);
		params.addRule(LEFT_OF, 202);
		params.leftMargin = (int) ResourceHelper.getDimensionPixelOffset(R.dimen.a6g);
		urlText.setLayoutParams(params);
		addView(urlText);

		actionButtons = new SecondaryActionView(context);
		actionButtons.setOnClickListener(this);
		actionButtons.setId(202);
		params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.rightMargin = 0;
		params.addRule(ALIGN_PARENT_RIGHT);
		params.addRule(CENTER_VERTICAL);
		actionButtons.setLayoutParams(params);

		addView(actionButtons);

		// Padding is zeroed here and again after every skin switch in switchSkin.
		this.setPadding(0, 0, 0, 0);
	}

	/**
	 * Declared as an inner, non-static class so its text callbacks can reach actionButtons,
	 * addressListener and updateImeActionLabel of the enclosing view.
	 */
	public class AddressEditText extends MttEditTextViewNew
	{
		public AddressEditText(Context context, ViewGroup parentGroup, MttEditTextViewNew.EditConfig editListener)
		{
			super(context, editListener);
		}

		@Override
		protected EditTextPopupAlt createPopupMenu(Context context){
			EditTextPopupAlt popup = super.createPopupMenu(context);

			popup.getWindow().addFlags(131072);//WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
			popup.getWindow().setWindowAnimations(R.style.ba);

			popup.applyWebFlags(getLineAtCursor());
			return popup;
		}

		// 纵向位置固定为两个尺寸之和，不使用传入的 y
		@Override
		protected void showPopupAt(int x, int y){
			super.showPopupAt(x, ResourceHelper.getDimensionPixelSize(R.dimen.ec) + ResourceHelper.getDimensionPixelSize(R.dimen.eb));
		}

		/**
		 * Runs on every change. It dismisses an open popup menu and shows the action strip only
		 * while there is text. It then passes the full text to the listener and reclassifies the
		 * text to refresh the IME label. Null text hides the strip, skips the listener, and gives
		 * the classifier an empty string.
		 */
		@Override
		protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
		{
			super.onTextChanged(text, start, lengthBefore, lengthAfter);
			if(popupMenu!=null && popupMenu.isShowing() )
			{
				popupMenu.dismiss();
			}

			if(TextUtils.isEmpty(text))
				actionButtons.setVisibility(View.GONE);
			else
				actionButtons.setVisibility(View.VISIBLE);

			if(addressListener!=null && text!=null){
				addressListener.onTextSubmitted(text.toString());
			}

			updateImeActionLabel( SearchButtonView.classifyInput( text==null?"":text.toString() ) );
		}

		private DialogListener getLineAtCursor() {
			return null;
		}

		@Override
		public boolean showContextMenu() {
			if ( popupMenu != null ) {
				popupMenu.applyWebFlags(getLineAtCursor());
			}
			return super.showContextMenu();
		}
	}

	/**
	 * Maps classifier results 0, 2 and 1 to the DONE, GO and SEARCH actions, each with its own
	 * label string; any other result leaves the current label. For example, with the flag on and
	 * type 5, a result of 2 sets GO, while a result of 7 changes nothing. Outside type 5, or
	 * before an edit text exists, the call is a no-op.
	 */
	void updateImeActionLabel(int action)
	{
		if( editText!=null && state!=null && state.type== 5)
		{
			if( cachedFlag==-1 ) cachedFlag = FeatureFlags.isFeatureEnabled()?1:0;
			if( cachedFlag==1 && editText!=null)
			{
				if( action==0) editText.setImeActionLabel( ResourceHelper.getStringById(R.string.be), EditorInfo.IME_ACTION_DONE );
				else if( action==2 ) editText.setImeActionLabel( ResourceHelper.getStringById(R.string.y), EditorInfo.IME_ACTION_GO );
				else if(action==1 ) editText.setImeActionLabel( ResourceHelper.getStringById(R.string.x), EditorInfo.IME_ACTION_SEARCH );
			}
		}
	}

	/**
	 * Removing before adding means repeated calls with the same watcher leave it registered once.
	 * Before the edit text exists the watcher is dropped, not queued.
	 */
	void addTextWatcher(TextWatcher watcher)
	{
		if(editText!=null)
		{
			editText.removeWatcher(watcher);
			editText.addWatcher(watcher);
		}
	}

	void setAddressListener(AddressBarListener addressListener)
	{
		this.addressListener = addressListener;
	}

	/**
	 * The title is compared case-insensitively, so a title that differs only in letter case keeps
	 * the old label text and color. Type 0 uses the input text color and every other type uses the
	 * URL color.
	 */
	void applyState(AddressBarState newState)
	{
		this.state = newState;

		siteIcon.updateIcon(state);
		actionButtons.updateMode(state);
		if(urlText.getText().toString().equalsIgnoreCase(state.title) == false)
		{
			if(state.type == 0)
				urlText.setTextColorId("theme_adrbar_text_input_normal");
			else
				urlText.setTextColorId("theme_adrbar_text_url_normal");
			urlText.setText(state.title);
		}
		// Runs only when the type changes. setLayoutParams is called even when the params are not
		// MarginLayoutParams, so a new layout is still requested.
		if (lastMode != state.type) {
			lastMode = (byte) state.type;
			ViewGroup.LayoutParams lp = getLayoutParams();
			switch (state.type)
			{
				case 0:
				case 4:
				{
					if (lp instanceof MarginLayoutParams) {
						((MarginLayoutParams) lp).rightMargin = collapsedRightMargin;
					}
					setLayoutParams(lp);
				}
				break;

				case 1:
				case 2:
				case 3:
				{
					if (lp instanceof MarginLayoutParams) {
						((MarginLayoutParams) lp).rightMargin = 0;
					}
					setLayoutParams(lp);
				}
				break;

				case 5:
				{
					urlText.setVisibility(View.GONE);
					// ensureEditText() creates the edit text on first use. It must run before the edit
					// text is touched here, or the first entry into type 5 would dereference null.
					ensureEditText();
					editText.setVisibility(View.VISIBLE);
					editText.requestFocus();

					if (lp instanceof MarginLayoutParams) {
						((MarginLayoutParams) lp).rightMargin = 0;
					}
					setLayoutParams(lp);
				}
				break;
			}
		}

	}

	/**
	 * Does nothing before the edit text exists. Otherwise it always activates the edit text and
	 * raises the keyboard only when edit is true.
	 */
	public void setEditMode(boolean edit)
	{
		if(editText!=null)
		{
			editText.activate();
			if( edit ) editText.updateKeyboard(true);
		}
	}

	/**
	 * Creates the edit text once. The anonymous subclass forwards DONE, GO and SEARCH editor
	 * actions to the listener with the classified current text, then runs the default handling. It
	 * starts GONE and is shown only by the type 5 branch of applyState. siteIcon is added as a
	 * watcher so its afterTextChanged sees every edit.
	 */
	void ensureEditText()
	{
		if(editText==null)
		{
			editText = new AddressEditText(getContext(), this,null)
			{

				@Override
				public void onEditorAction(int actinoId)
				{
					if( (actinoId==EditorInfo.IME_ACTION_DONE
							|| actinoId==EditorInfo.IME_ACTION_GO
							|| actinoId==EditorInfo.IME_ACTION_SEARCH)	&& addressListener!=null)
						addressListener.onInputAction( SearchButtonView.classifyInput( getText().toString() ));

					super.onEditorAction(actinoId);
				}
			};
			editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			editText.setText("");
			editText.setTextSize(textSize);
			editText.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.input_box_text));
			editText.setHintTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_text_input_normal));
			editText.setHint(ResourceHelper.getStringById(R.string.u));
			editText.setVisibility(View.GONE);
			editText.setFocusable(true);
			editText.setItemEnabled(8, true);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RIGHT_OF, 200);
			params.addRule(LEFT_OF, 202);
			params.leftMargin = (int) ResourceHelper.getDimensionPixelOffset(R.dimen.a6g);
			editText.setLayoutParams(params);
			addTextWatcher(siteIcon);
			addView(editText);
		}
	}

	/**
	 * Creates the edit text if needed, so callers get a view even before type 5 has been applied;
	 * the view stays hidden until then.
	 */
	public MttEditTextViewNew getEditText()
	{
		ensureEditText();
		return editText;
	}

	String getUrlText()
	{
		return urlText.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			// 地址栏显示的网址，点击转入地址栏进行编辑
			case 201:
			{
				// A label tap opens the input with false (no selection, unlike the long press),
				// records the action and a one-time behavior, then notifies status 1.
				StatCollector.getInstance().recordAction(10);
				AddressBarController.getInstance().showInput(false);
				StatManager3.getInstance().reportBehaviorOnce("N40");
				AddressBarController.getInstance().notifyStatus(1);
			}
			break;
			case 203:
			{
				StatCollector.getInstance().recordAction(3);

				BrowserEngine.getInstance().openUrl("qb://ext/qrcode", (byte) 0x0, 33);
				StatManager3.getInstance().reportBehaviorOnce("N26");
			}
			break;

			case 200:
			{
				// 站点图标：按安全等级弹出安全信息，否则进入地址栏编辑
				switch(state.mode)
				{
					case 2:
						if(this.siteIcon.searchImage.active){
							// This local shadows the field. It is the state that updateIcon tagged
							// onto the security image, which is the same object applyState
							// received.
							AddressBarState state = (AddressBarState)siteIcon.searchImage.getTag();
							SecurityInfo sInfo = state.securityInfo;

							if(sInfo!=null)
							{
								// Level 4 shows the safe-page popup and level 0 opens the input.
								// Levels 1–3 show a danger popup whose variant depends on
								// SafetyConfig.shouldShowBubble. Any other level does nothing.
								if( sInfo.level == 4)
								{
									AddressBarController.getInstance().
											showSecurityPopup(state.url, sInfo, SafetyPopWindow.PopType.SAFE_PAGE, false);
								}
								else if( sInfo.level==0 )
								{
									AddressBarController.getInstance().showInput(false);
								}
								else if( sInfo.level==3
										|| sInfo.level==2
										|| sInfo.level==1)
								{
									if(!SafetyConfig.shouldShowBubble()){
										AddressBarController.getInstance().showSecurityPopup(state.url, sInfo, SafetyPopWindow.PopType.DANGER_PAGE_DEFAULT, false);
									}else {
										AddressBarController.getInstance().showSecurityPopup(state.url, sInfo, SafetyPopWindow.PopType.DANGER_PAGE_PERVASIVE, false);
									}
								}
							}
							else{
								AddressBarController.getInstance().showInput(false);
							}
						}
						else{
							AddressBarController.getInstance().showInput(false);
						}
						break;
					case 3:
					case 4:
						AddressBarController.getInstance().showInput(false);
						break;
					default:
						break;
				}
			}
			break;

			case 205:
				// In action strip mode 7 the button only empties the edit text; the stats and the
				// two-second check are skipped.
				if(actionButtons.currentMode == 7){
					if(editText!=null){
						editText.setText("");
					}
					break;
				}

				StatCollector.getInstance().recordAction(13);
	
				// The getExtraFlags() value is compared as the time of the last accepted click, and
				// setExtraFlags(now) stores the new one. For example, with a last click at 10000
				// and now at 11500 the gap is 1500 and the click is dropped; at 12001 it is
				// accepted.
				long now = System.currentTimeMillis();
				// 两秒内的重复点击忽略，模式 5 和 4 除外
				if ( (now - actionButtons.clearButton.getExtraFlags() > 2000) ||
					actionButtons.clearButton.getState() == 5 ||
					actionButtons.clearButton.getState() == 4) {
					actionButtons.clearButton.setExtraFlags(now);
				}
				else {
					break;
				}
				// Clear button states 0, 2 and 3 prepare read data on the current web page. State
				// 1 changes video playback, and states 4 and 5 dispatch pending touches on the
				// current tab. Any other state does nothing after the click has been stamped.
				switch(actionButtons.clearButton.getState())
				{
					case 0:
					case 2:
					case 3:
					{
						ReadModeDialog.getInstance();
						X5PageContainer web = BrowserEngine.getInstance().getWebViewPage();
						if(web!=null){
							web.prepareReadData();
							StatManager3.getInstance().reportBehaviorOnce("N187");
						}
					}
					break;

					case 1:
					{
						X5PageContainer web = BrowserEngine.getInstance().getWebViewPage();
						if(web!=null){
							// Mode -1 makes updateMode hide the whole action strip. The state
							// object is changed in place, so the icon's tags see the new mode too.
							state.mode = -1;
							actionButtons.updateMode(state);
							web.updateVideoPlayback(false, true, true);
						}
					}
					break;

					case 4:
					case 5:
					{
						BrowserEngine.getInstance().getTabManager().getCurrentTab().dispatchPendingTouches();
					}
					break;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Enter and the D-pad center key act as a click on the clear button. Super still runs
		// afterwards, and its result is returned.
		if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER || keyCode==KeyEvent.KEYCODE_ENTER){
			onClick(actionButtons.clearButton);
		}

		return super.onKeyUp(keyCode, event);
	}
	@Override
	public boolean onLongClick(View v)
	{
		// Only the label reacts to long presses; returning false for other ids leaves the press to
		// normal handling.
		switch(v.getId())
		{
			// 地址栏显示的网址，长按转入地址栏进行编辑
			case 201:
			{
				StatManager3.getInstance().reportBehaviorOnce("N28");
				// true opens the input window with its text selected. Returning true consumes the
				// long press so no click follows.
				AddressBarController.getInstance().showInput(true);
				AddressBarController.getInstance().notifyStatus(1);
				return true;
			}
			default:
				return false;
		}
	}

	@Override
	public void switchSkin()
	{
		super.switchSkin();
		// Padding is forced back to zero after the skin switch, matching initViews.
		super.setPadding(0, 0, 0, 0);
	}
}
