/*
 * Builds a sign-in panel whose body depends on the loginType passed in: the current account's row
 * for type 1, or a stack of login buttons for type 2. A right-aligned switch link and the
 * inherited bottom tip follow the body. The constructor stores loginType and host before calling
 * doLayout. doLayout computes hasAccountTip before createLoginButtons reads it. Both builders ask
 * host.getLoginState() for a bitmask of the login paths on offer. Every clickable view gets this
 * object as its click listener plus its own id, and the LoginViewListener and WXLoginCallback
 * methods here have empty bodies.
 */
package com.tencent.mtt.browser.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class AccountLoginView2 extends AccountLoginView3 implements
		LoginController.LoginViewListener, WXLoginCallback
{
	/**
	 * The initializer is overwritten in the constructor. createSwitchLink reads this field rather
	 * than a parameter, so it must be assigned before doLayout runs.
	 */
	private byte loginType = 1;
	/**
	 * Must be non-null by the time doLayout runs, because createSwitchLink always calls
	 * host.getLoginState().
	 */
	AccountLoginController host = null;
	private AccountItemView qqButton;
	private AccountItemView wxButton;

	/**
	 * doLayout replaces the initial true before createLoginButtons reads it. It ends up true only
	 * when a non-empty nickname and a non-null expiry date were both supplied.
	 */
	private boolean hasAccountTip = true;

	public AccountLoginView2(Context context, byte loginType, int loginState,
			String wxNickName, String wxExpireDate, AccountLoginController host) {
		super(context);

		// Field initializers run after super(context), so these assignments must come before
		// doLayout for the builders to see the caller's values.
		this.loginType = loginType;
		this.host = host;
		doLayout(wxNickName, wxExpireDate, loginType, loginState);

	}

	@Override
	public boolean isCaptchaShown() {
		return false;
	}

	/**
	 * This callback and the others below have empty bodies, so results, QR codes, progress and
	 * input-method events reported to this view change nothing. The screen shows only what was
	 * built at construction.
	 */
	@Override
	public void onResultDialogConfirmed(int keyCode) {
	}

	@Override
	public void onQRCodeReady(Bitmap qrCode) {
	}

	@Override
	public void onLoginResultReceived(String uin, int error, Bundle bundle) {
	}

	/**
	 * Type 1 yields the current-account row and type 2 yields the login buttons. Any other value
	 * leaves contentView null.
	 */
	private View createContent(byte loginType, int loginState) {
		View contentView = null;
		switch (loginType) {
		case 1:
			contentView = createAccountView();
			break;
		case 2:
			contentView = createLoginButtons(loginState);
			break;
		default:
			break;
		}

		return contentView;
	}

	private void doLayout(String wxNickName, String wxExpireDate,
			byte loginType, int loginState) {
		SkinLinearLayout ll = new SkinLinearLayout(context);
		ll.setOrientation(1);
		// For example, nickname "abc" with a null expiry date gives false, and so does an empty
		// nickname with any date.
		hasAccountTip = ((!TextUtils.isEmpty(wxNickName)) && (wxExpireDate != null));
		// The header item appears for type 1 always, and for other types only when there is
		// account tip data to show.
		if ((loginType == 1) || (hasAccountTip)) {
			ll.addView(createItemView(wxNickName, wxExpireDate));
		}
		// createContent must run after hasAccountTip is set, because createLoginButtons uses it to
		// choose its top margin.
		ll.addView(createContent(loginType, loginState));

		ll.addView(createSwitchLink(loginState));

		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of the content.
		contentRoot.addView(ll, new LinearLayout.LayoutParams(-1, -2));

		addBottomTip();
	}

	private View createLoginButtons(int loginState) {
		int topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.al7);
		int buttonHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.abv);

		SkinLinearLayout layout = new SkinLinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		layout.setLayoutParams(lp);
		layout.setOrientation(1);
		layout.setNormalImages("theme_item_bg_normal", ViewBackgroundHelper.NONE);

		// The top margin is added only when no header row sits above the buttons.
		if (!hasAccountTip) {
			lp.topMargin = topMargin;
		}

		int availableStates = host.getLoginState();
		int buttonCount = 0;
		boolean fQQExisted = false;
		boolean fWXExisted = false;

		// Bit 0x1 of the host's state is the qq path and 0x2 is the wx path. The 3 from
		// LoginController.getLoginState has both bits set. A button is added only if its bit is
		// set and loginState asks for it (1 or 3 for qq, 2 or 3 for wx).
		if ((availableStates & 0x1) > 0) {
			if ((loginState == 1) || (loginState == 3)) {
				Bitmap qqLogo = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.account_icon_qq_logo);

				String strQLogin = ResourceHelper.getStringById(R.string.a7i);

				AccountItemView qqButton = new AccountItemView(context, qqLogo,
						strQLogin, null);
				qqButton.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE,
						ViewBackgroundHelper.NONE,
						"theme_setting_item_top_bkg_pressed",
						ViewBackgroundHelper.NONE);
				qqButton.setOnClickListener(this);
				// All clickable views share this object as their listener, so the distinct id is
				// what tells them apart.
				qqButton.setId(14004);
				layout.addView(qqButton,
						new LinearLayout.LayoutParams(-1, 0, 1.0F));

				qqButton.setFocusable(true);
				this.qqButton = qqButton;
				fQQExisted = true;
				buttonCount++;
			}
		}
		if ((availableStates & 0x2) > 0) {
			if ((loginState == 2) || (loginState == 3)) {
				Bitmap wxLogo = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.account_icon_wx_logo);
				String strWxLogin = ResourceHelper.getStringById(R.string.a7k);
				AccountItemView wxButton = new AccountItemView(context, wxLogo,
						strWxLogin, null);
				wxButton.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE,
						ViewBackgroundHelper.NONE,
						"theme_setting_item_bottom_bkg_pressed",
						ViewBackgroundHelper.NONE);

				wxButton.setOnClickListener(this);
				wxButton.setId(14005);
				layout.addView(wxButton,
						new LinearLayout.LayoutParams(-1, 0, 1.0F));
				buttonCount++;

				wxButton.setFocusable(true);
				this.wxButton = wxButton;
				fWXExisted = true;
			}

		}

		// The locals from the if blocks are out of scope here, so these calls go to the fields
		// assigned above. With two buttons only the upper one draws a divider line.
		if ((fQQExisted) && (fWXExisted)) {
			qqButton.setShowLine(true);

			wxButton.setShowLine(false);
		} else if (fQQExisted) {
			qqButton.setShowLine(false);
		} else if (fWXExisted) {
			wxButton.setShowLine(false);
		}

		// Example: both buttons added gives buttonCount 2 and a height of 2 × buttonHeight. No
		// buttons gives height 0.
		lp.height = buttonHeight * buttonCount;
		layout.setLayoutParams(lp);

		return layout;
	}

	private View createSwitchLink(int loginState) {
		String strWxLogin = ResourceHelper.getStringById(R.string.avb);
		String strLostWay = ResourceHelper.getStringById(R.string.ava);
		int textSize = ResourceHelper.getDimensionPixelOffset(R.dimen.al_);

		ThemeTextView switchLink = new ThemeTextView(context);
		switchLink.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		// 5 is Gravity.RIGHT.
		switchLink.setGravity(5);
		switchLink.setLayoutParams(lp);
		switchLink.setFocusable(true);

		int availableStates = host.getLoginState();

		// The cases are checked in this order. loginType 2 always gets the R.string.avb text with
		// id 14002. Otherwise loginState 3 gets the R.string.ava text with id 14001 when the host
		// reports any available state, and the avb text with 14002 when it reports 0. loginState 1
		// gets avb/14002, and every other loginState gets ava/14001.
		if (loginType == 2) {
			switchLink.setText(strWxLogin);
			switchLink.setId(14002);
		} else if (loginState == 3) {
			if (availableStates != 0) {
				switchLink.setText(strLostWay);
				switchLink.setId(14001);
			} else {
				switchLink.setText(strWxLogin);
				switchLink.setId(14002);
			}
		} else if (loginState == 1) {
			switchLink.setText(strWxLogin);
			switchLink.setId(14002);
		} else {
			switchLink.setText(strLostWay);
			switchLink.setId(14001);
		}

		switchLink
				.setTextColorKey("auth_other_login_color");
		// lp is the same object already set on the view, so margins assigned here still apply when
		// the view is first laid out.
		lp.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.al8);
		lp.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.al9);
		switchLink.setTextSize(textSize);

		return switchLink;
	}

	private View createAccountView() {
		return createCurrentAccountView();
	}

	private View createCurrentAccountView() {
		int avatarSize = ResourceHelper.getDimensionPixelOffset(R.dimen.alf);
		AccountManager2 am = BrowserEngine.getInstance().getAccountManager();
		AccountInfo current = am.getCurrentAccount();
		String nickName = current.nickName;
		String qq = current.qq;
		// The display name falls back to the qq field when the nickname is empty.
		String userName = TextUtils.isEmpty(nickName) ? qq : nickName;

		Bitmap avatar = am.getUserBitmap(false, 
                        avatarSize, avatarSize);
		int itemHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.ale);
		int itemTopMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.abr);

		AccountItemView item = new AccountItemView(context, avatar, userName,
				qq);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1,
				itemHeight);
		item.setLayoutParams(lp);
		// 17 is Gravity.CENTER.
		lp.gravity = 17;
		item.setIconSize(avatarSize, avatarSize);
		item.setBackgroundNormalPressIds("theme_item_bg_normal",
				ViewBackgroundHelper.NONE,
				"uifw_theme_styledbtn_bg_pressed", ViewBackgroundHelper.NONE);

		lp.bottomMargin = itemTopMargin;

		item.setId(14003);

		item.setOnClickListener(this);

		return item;
	}

	@Override
	public void onProgress(int progress) {
	}

	@Override
	public void onInputMethodHidden() {
	}

	@Override
	public void onInputMethodShown() {
	}
}
