/*
 * Builds the account login form inside the superclass's contentRoot and passes the user's login
 * attempts to an AccountLoginController, which reports back through the WXLoginCallback methods.
 * The form holds the account and password rows, a hidden captcha row, the login button and a row
 * of two links. When the account typed matches a saved account by prefix, the rest of the account
 * is filled in and the password field gets a fixed string; userTyped records which case holds.
 * doLogin reads that flag, and also lastAccount and lastLoginMarker, to choose between a normal
 * login and a captcha login. Each constructor sets its fields, registers this view with the
 * controller, builds the layout and then loads the first account, in that order.
 */
package com.tencent.mtt.browser.account;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.base.ui.base.SearchInputView;
import com.tencent.mtt.base.ui.edittext.EditTextViewBaseNew;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

/**
 * 账号登录主界面
 */
public class AccountLoginView extends AccountLoginView3 implements View.OnClickListener, View.OnFocusChangeListener,
        EditTextViewBaseNew.EditorActionListener, AccountListDialog.OnTouchInsideListener, WXLoginCallback {

    /**
     * Sets up a login form with a header item built from loginTitle and loginCaption. The header
     * fields must be set before buildLayout, because buildLayout and scrollToHeader read them. The
     * account passed in is kept as defaultText, and reloadAccountList removes that account from
     * the dropdown list.
     */
    public AccountLoginView(Context context, AccountLoginController loginController, String loginTitle,
            String loginCaption, boolean needHeader, boolean autoCompleteEnabled, String account) {
        // Java runs the field initializers, such as uiHandler and the dimension lookups, right
        // after this super call, so they are ready before buildLayout runs.
        super(context);
        this.headerText = loginTitle;
        this.headerAction = loginCaption;
        this.showHeader = needHeader;
        this.context4 = context;
        this.loginController = loginController;
        // 初始化自动补全开关
        autoFillEnabled = autoCompleteEnabled;

        // 添加监测受控器的监听器
        this.loginController.setUiCallback(this);
        this.defaultText = account;

        // The views must exist before loadInitialAccount, which writes into accountInput and
        // changes the visibility of dropdownArrow.
        buildLayout();

        loadInitialAccount();
    }

    /**
     * Sets up the form without a header and with autofill always on. isSwitchAccount is set before
     * buildLayout because buildLoginButton reads it to choose the button text and to add the extra
     * tip.
     */
    public AccountLoginView(Context context, AccountLoginController loginController, boolean isSwitchAccount) {
        super(context);
        this.context4 = context;
        this.isSwitchMode = isSwitchAccount;

        this.loginController = loginController;
        // 添加监测受控器的监听器
        this.loginController.setUiCallback(this);
        autoFillEnabled = true;

        buildLayout();

        loadInitialAccount();
    }

    private Context context4;
    private AccountLoginController loginController;
    // controls
    QBRelativeLayout rootLayout;
    SkinLinearLayout inputLayout;
    private SkinLinearLayout formLayout;
    QBRelativeLayout captchaLayout;
    SearchInputView accountInput;
    SearchInputView passwordInput;
    private SearchInputView tipView;
    QBImageView2 dropdownArrow;
    SkinLinearLayout accountRow;
    private SkinLinearLayout iconContainer;
    private QBImageView2 thumbnailView;
    private QBImageView2 refreshButton;
    private StyledButton loginButton;

    /**
     * These view ids serve two purposes: RelativeLayout rules use them to place views, and onClick
     * and onFocusChange use them to tell which view fired.
     */
    private final int idLoginTitle = 1001;
    private final int idInputLayout = 1002;
    private final int idCaptchaLayout = 1003;

    private final int idFormLayout = 1004;
    private final int idRootLayout = 1005;

    private final int idAccountInput = 10001;
    private final int idPasswordInput = 10002;

    private final int idAccountEditExtra = 10003;

    private final int idThirdAction = 10004;;
    private final int idAccountClearButton = 10005;;
    private final int idPasswordClearButton = 10006;
    private final int idDropdownButton = 10007;
    private final int idSettingsButton = 10008;
    private final int idShowListButton = 10010;;

    private final int idTipView = 100001;
    private final int idIconContainer = 100002;
    private final int idIconSpacer = 100003;
    private final int idRefreshButton = 100004;

    private final int idLoginButton = 1000001;
    private final int idUnusedButton = 1000002;
    private final int idFirstLink = 10000001;
    private final int idSecondLink = 10000002;
    /**
     * These sizes come from dimension resources and are read once, when the view is constructed.
     */
    private final int hintHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.adz);

    private final int rowHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.abv);
    private final int horizontalPadding = ResourceHelper.getDimensionPixelOffset(R.dimen.acg);
    private final int iconPadding = ResourceHelper.getDimensionPixelOffset(R.dimen.ach);

    private final int dividerSize = ResourceHelper.getDimensionPixelOffset(R.dimen.acd);
    private int inputTypeFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

    /**
     * The input method is kept out of fullscreen and shows a Done action, which onEditorAction
     * turns into a login.
     */
    private int imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE;

    private String itemBgThemeKey = "theme_item_bg_normal";
    private String clearIconThemeKey = "theme_adrbar_input_btn_clear_fg_normal";
    private String arrowThemeKey = "theme_item_arrow_normal";
    private String loginBkgThemeKey = "theme_account_login_bkg";

    /**
     * True when the password field holds text the user entered. False when setAccountText or
     * autocomplete put the fixed string ^#@%$* in it for a saved account. doLogin uses this flag
     * to pick the prefix it adds to the password.
     */
    boolean userTyped = true;

    /**
     * These hold the account and the prefixed password from the last submitLogin. doLogin compares
     * them to decide whether a login while the captcha is shown should send the captcha text
     * instead.
     */
    private String lastAccount = "";
    private String lastLoginMarker = "";

    private AccountListDialog accountPopup;
    /**
     * reloadAccountList sets savedAccounts to null when this is false, which hides the dropdown
     * arrow and turns off prefix autocomplete.
     */
    private boolean useSavedAccounts = true;
    private ArrayList<WloginLoginInfo_x> savedAccounts;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private String headerText = "";
    private String headerAction = null;
    private boolean showHeader = false;
    /**
     * In switch mode the login button gets different text and an extra tip, submitLogin sets a
     * controller title, and setAccountText treats every account as valid.
     */
    public boolean isSwitchMode = false;

    /**
     * When false, loadInitialAccount leaves the account field empty even if saved accounts exist.
     */
    public boolean autoFillEnabled = false;

    /**
     * 上一次的账号输入内容
     */
    protected String previousInput = "";


    /**
     * For an account the controller accepts as valid, or in switch mode, the password field is
     * left empty for the user to type. Otherwise the fixed string ^#@%$* is put in the password
     * field and userTyped is cleared. A null or empty account becomes "".
     */
    private void setAccountText(String account) {
        if (StringUtils.isEmpty(account)) {
            account = "";
        }
        if (loginController.isAccountValid(account) || isSwitchMode) {
            // userTyped is set before the text calls here and cleared after them below. Any
            // text-change callback those calls trigger sets it to true, so clearing it last makes
            // the flag end up false.
            userTyped = true;
            accountInput.setInputText(account);
            accountInput.getEditText().setCursorPosition(account.length());
            passwordInput.setInputText("");
            return;
        }
        accountInput.setInputText(account);
        accountInput.getEditText().setCursorPosition(account.length());
        passwordInput.setInputText("^#@%$*");
        passwordInput.getEditText().setCursorPosition("^#@%$*".length());
        userTyped = false;
    }

    /**
     * Returns the first saved account whose name starts with the given prefix, or "" when there
     * are no saved accounts or none match. An empty prefix matches the first non-null entry,
     * because every string starts with "".
     */
    private String findAccountByPrefix(String startsWith) {
        String account = "";
        if ((null != savedAccounts) && (savedAccounts.size() > 0)) {
            for (WloginLoginInfo_x info : savedAccounts) {
                if ((null != info && info.mAccount.startsWith(startsWith))) {
                    account = info.mAccount;
                    break;
                }
            }
        }
        return account;
    }

    /**
     * The password arrives already carrying the userTyped prefix from doLogin. Storing it in
     * lastLoginMarker is what lets a later doLogin recognise that the same credentials are being
     * sent again.
     */
    private void submitLogin(String account, String password) {
        if (isSwitchMode) {
            loginController.setTitle(ResourceHelper.getStringById(R.string.avl));
        }
        loginController.startNormalLogin(account, password);
        lastAccount = account;
        lastLoginMarker = password;
    }

    /**
     * Header item (optional), then rootLayout with the input rows and captcha row, then formLayout
     * below it with the button, links and optional bottom tip. The order of the build calls
     * matters: buildInputArea needs rootLayout, buildCaptchaRow places itself below idInputLayout,
     * and the other calls append to formLayout in order.
     */
    private void buildLayout() {
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootParams.topMargin = ITEM_SPACING;

        int margin = ResourceHelper.getDimensionPixelOffset(R.dimen.ace);

        // The header item is added only when headerText is non-empty and headerAction is non-null.
        // When it is present, the top margin grows to the al6 dimension, and scrollToHeader later
        // scrolls by that same offset.
        if (!TextUtils.isEmpty(headerText) && headerAction != null) {
            View item = createItemView(headerText, headerAction);
            RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentRoot.addView(item, itemParams);
            rootParams.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.al6);
        }

        rootLayout = new QBRelativeLayout(context4);
        rootLayout.setId(idRootLayout);
        contentRoot.addView(rootLayout, rootParams);
        // Form height wraps its content. The bottom margin is twenty margins.
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The form sits below rootLayout by id, so rootLayout must have its id before this rule is
        // applied.
        rlLP.addRule(RelativeLayout.BELOW, idRootLayout);
        rlLP.setMargins(0, margin, 0, margin*20);

        formLayout = new SkinLinearLayout(context4);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        formLayout.setId(idFormLayout);
        contentRoot.addView(formLayout, rlLP);
        buildInputArea();
        buildLoginButton();
        buildCaptchaRow();
        buildLinkRow();
        if (showHeader) {
            addBottomTip();
        }
    }

    /**
     * When the dropdown arrow is visible, the clear button's width wraps its content. Otherwise it
     * goes back to the width recorded in clearButtonSize. Nothing is done until accountInput and
     * its clear button's layout params exist.
     */
    private void updateDropdownWidth() {
        if (dropdownArrow != null && accountInput != null
                && accountInput.clearButton.getLayoutParams() != null) {
            if (dropdownArrow.getVisibility() == View.VISIBLE) {
                accountInput.clearButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                accountInput.clearButton.getLayoutParams().width = accountInput.clearButtonSize.mWidth;
            }
            requestLayout();
        }
    }

    /**
     * Stacks the account row, a one-pixel inset separator and the password row vertically inside
     * inputLayout. Both rows have the same abv row height.
     */
    private void buildInputArea() {
        RelativeLayout.LayoutParams linearLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        inputLayout = new SkinLinearLayout(context4);
        inputLayout.setId(idInputLayout);

        inputLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(inputLayout, linearLP);

        View accountView = buildAccountRow();
        LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceHelper.getDimensionPixelOffset(R.dimen.abv));
        inputLayout.addView(accountView, llLP);

        SkinnableView separator = new SkinnableView(context4);
        LinearLayout.LayoutParams spLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        int margin = ResourceHelper.getDimensionPixelOffset(R.dimen.aco);

        spLP.setMargins(margin, 0, margin, 0);
        separator.setResourceKeys(ViewBackgroundHelper.NONE, "theme_color_setting_item_line");
        inputLayout.addView(separator, spLP);

        View passwordView = buildPasswordRow();
        llLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelOffset(R.dimen.abv));
        inputLayout.addView(passwordView, llLP);
    }

    /**
     * The captcha row starts out GONE. onQRCodeReady shows it, and the account text listener hides
     * it again. While it is visible, isCaptchaShown is true and doLogin may take the captcha path.
     */
    private void buildCaptchaRow() {
        RelativeLayout.LayoutParams rellLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rellLP.addRule(RelativeLayout.BELOW, idInputLayout);
        rellLP.topMargin = AccountProfilePanel.margin;
        captchaLayout = new QBRelativeLayout(context4);
        captchaLayout.setId(idCaptchaLayout);
        rootLayout.addView(captchaLayout, rellLP);
        captchaLayout.setVisibility(View.GONE);

        // input
        RelativeLayout.LayoutParams llLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        // The captcha text input fills the width left of the icon container, which is pinned to
        // the right edge.
        llLP.addRule(RelativeLayout.LEFT_OF, idIconContainer);
        tipView = new SearchInputView(context4);
        tipView.setFocusable(true);
        tipView.setId(idTipView);
        tipView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        tipView.setMultiLine(true);
        tipView.setImeOptions(imeOptions);
        tipView.setTextSize((float) ResourceHelper.getDimensionPixelOffset(R.dimen.ae0));
        tipView.setHintColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_item_explain_text));
        captchaLayout.addView(tipView, llLP);

        int containerWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.acj);

        int thumbnailWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.acl);
        int refreshWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.ack);
        int captchaPadding = ResourceHelper.getDimensionPixelOffset(R.dimen.acm);

        // icon container
        llLP = new RelativeLayout.LayoutParams(containerWidth, rowHeight);
        llLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        llLP.leftMargin = captchaPadding;
        iconContainer = new SkinLinearLayout(context4);
        tipView.setFocusable(true);
        iconContainer.setOrientation(LinearLayout.HORIZONTAL);
        iconContainer.setId(idIconContainer);
        iconContainer.setNormalImages(itemBgThemeKey, ViewBackgroundHelper.NONE);
        captchaLayout.addView(iconContainer, llLP);
        captchaLayout.setGravity(Gravity.CENTER_VERTICAL);

        thumbnailView = new QBImageView2(context4);
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
        thumbnailView.setUseMaskForNightMode(true);

        LinearLayout.LayoutParams rtLP = new LinearLayout.LayoutParams(thumbnailWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        thumbnailView.setLayoutParams(rtLP);
        // The image is drawn captchaPadding smaller than its slot in each direction. For example,
        // a 100 by 48 slot with 8 padding gives 92 by 40.
        thumbnailView.setImageSize(thumbnailWidth - captchaPadding, rowHeight - captchaPadding);
        iconContainer.addView(thumbnailView);

        // refresh btn
        refreshButton = new QBImageView2(context4);
        refreshButton.setFocusable(true);
        LinearLayout.LayoutParams lrLP = new LinearLayout.LayoutParams(refreshWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        refreshButton.setLayoutParams(lrLP);
        refreshButton.setId(idRefreshButton);
        refreshButton.setScaleType(ImageView.ScaleType.CENTER);
        refreshButton.setOnClickListener(this);
        refreshButton.setImageNormalIds("theme_adrbar_btn_refresh_normal");
        iconContainer.addView(refreshButton);

    }

    /**
     * The button's clickable and enabled state is managed by updateLoginButtonState.
     * onEditorAction checks isClickable before it logs in.
     */
    private void buildLoginButton() {
        StyledButton loginBtn = new StyledButton(getContext(), 4);
        loginBtn.setTextSize(FOOTER_HEIGHT);
        loginBtn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));

        if (isSwitchMode) {
            loginBtn.setId(idLoginButton);
            loginBtn.setText(ResourceHelper.getStringById(R.string.avj));
        } else {
            loginBtn.setText(ResourceHelper.getStringById(R.string.a6s));
            loginBtn.setId(idLoginButton);
        }

        loginBtn.setFocusable(true);
        loginButton = loginBtn;
        loginButton.setOnClickListener(this);
        formLayout.addView(loginButton);

        // tip
        if (isSwitchMode) {
            // Only in switch mode, a centred tip line is added under the login button with a top
            // margin from the alc dimension.
            int tipMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.alc);
            ThemeTextView expireTip = new ThemeTextView(getContext());
            expireTip.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams expirLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hintHeight);
            expireTip.setLayoutParams(expirLP);
            expireTip.setTextColorKey("theme_common_color_a3");

            expireTip.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hh));
            expireTip.setText(ResourceHelper.getStringById(R.string.avk));
            expirLP.setMargins(0, tipMargin, 0, 0);
            formLayout.addView(expireTip, expirLP);
        }
    }

    /**
     * Puts the first link at the left and the second at the right, with a weighted spacer between
     * them. Tapping either link opens a URL from a string resource and closes function window 106.
     */
    private void buildLinkRow() {
        int iconSize = ResourceHelper.getDimensionPixelSize(R.dimen.a6r);
        int betweenMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.acn);

        LinearLayout linksLayout = new LinearLayout(context4);
        linksLayout.setOrientation(LinearLayout.HORIZONTAL);

        String content = ResourceHelper.getStringById(R.string.a7q);

        ThemeTextView textView = new ThemeTextView(context4);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setTextSize(DIVIDER_HEIGHT);
        textView.setText(content);
        textView.setTextColorKeys("theme_link_blue", "theme_adrbar_btn_site_text_pressed");
        textView.setOnClickListener(this);
        itemParams.leftMargin = iconSize;
        textView.setId(idFirstLink);
        textView.setFocusable(true);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        linksLayout.addView(textView, itemParams);

        // The zero-width spacer with weight 1 takes all the space that is left, which pushes the
        // second link against the right edge.
        View space = new View(context4);
        itemParams = new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        itemParams.weight = 1;

        linksLayout.addView(space, itemParams);

        content = ResourceHelper.getStringById(R.string.a7r);

        textView = new ThemeTextView(context4);
        itemParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setTextSize(DIVIDER_HEIGHT);
        textView.setText(content);
        textView.setTextColorKeys("theme_link_blue", "theme_adrbar_btn_site_text_pressed");
        textView.setOnClickListener(this);
        itemParams.rightMargin = iconSize;
        textView.setId(idSecondLink);
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        textView.setFocusable(true);
        linksLayout.addView(textView, itemParams);
        // The row height is the text line plus betweenMargin above and below. For example, a
        // margin of 10 and a DIVIDER_HEIGHT of 14 give 34.
        android.view.ViewGroup.LayoutParams ftLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, betweenMargin * 2
                + DIVIDER_HEIGHT);
        formLayout.addView(linksLayout, ftLP);
    }

    /**
     * Records stat action 233, clears focus from all inputs and then moves focus to the form
     * before it reads the two fields.
     */
    private void doLogin() {
        StatCollector.getInstance().recordAction(233);
        clearFocusAndHideIme();
        formLayout.requestFocus();

        String account = accountInput.getInputText().toString();
        String password = passwordInput.getInputText().toString();

        // An empty field is reported straight to onLoginResult with a fixed local code and never
        // reaches the controller. onLoginResultReceived clears the password for that same code.
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
            Bundle info = new Bundle();
            info.putInt(ResourceHelper.getStringById(R.string.ao6), -7643129);

            info.putString(ResourceHelper.getStringById(R.string.ao4), "");

            info.putString(ResourceHelper.getStringById(R.string.ao3),
                    ResourceHelper.getStringById(R.string.a70));

            info.putString(ResourceHelper.getStringById(R.string.ao5), "");
            loginController.onLoginResult(account, -7643129, info);
            return;
        }

        // The prefix tells the controller whether the password was typed or is the fixed string
        // for a saved account. For example, a typed abc becomes #$#UserEnter#$#abc.
        password = (userTyped ? "#$#UserEnter#$#" : "#$#ignore#$#") + password;

        // 如果有加载验证码，则此次登录携带验证码回传
        if (captchaLayout.getVisibility() == View.VISIBLE) {
            // The captcha text is sent only when the account and the prefixed password match the
            // last submission exactly. For example, after submitting 12345 with
            // #$#UserEnter#$#abc, sending the same pair again calls startLoginWithCredentials with
            // the captcha input. If the password is changed, a normal login starts again.
            if (!StringUtils.isEmpty(lastAccount) && lastAccount.equals(account) && !StringUtils.isEmpty(lastLoginMarker)
                    && lastLoginMarker.equals(password)) {
                loginController.startLoginWithCredentials(account, tipView.getInputText().toString());
            } else {
                submitLogin(account, password);
            }
        } else {
            submitLogin(account, password);
        }

    }

    private void clearInputs() {
        accountInput.setInputText("");
        passwordInput.setInputText("");
    }

    /**
     * Reads the account straight from the edit text and returns "" when its Editable is null.
     */
    private String getAccountText() {
        Editable editable = accountInput.getEditText().getText();
        if (editable != null) {
            return editable.toString();
        }

        return "";
    }

    /**
     * Builds the numeric account input with a dropdown arrow beside it. The text listener handles
     * prefix autocomplete against savedAccounts and hides the captcha row whenever the account
     * changes.
     */
    private View buildAccountRow() {
        int inputHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.ac5);
        SkinLinearLayout containerView = new SkinLinearLayout(context4);
        containerView.setOrientation(LinearLayout.HORIZONTAL);
        containerView.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.transparent));

        accountRow = containerView;

        LinearLayout.LayoutParams linearLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, inputHeight, 1);
        linearLP.leftMargin = horizontalPadding;
        accountInput = new SearchInputView(context4);

        accountInput.setFocusable(true);
        // Set before updateDropdownWidth runs at the end of this method, which changes the width
        // to match whether the arrow is visible.
        accountInput.clearButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        accountInput.setId(idAccountInput);
        accountInput.setMultiLine(true);
        accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        accountInput.setImeOptions(imeOptions);
        accountInput.setHint((String)ResourceHelper.getText(R.string.a6q));
        accountInput.setHintColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_item_explain_text));
        accountInput.setTextSize((float) ResourceHelper.getDimensionPixelOffset(R.dimen.ae0));
        accountInput.getEditText().applyInputType(accountInput.getEditText().getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        accountInput.getEditText().setActionListener(this);

        accountInput.getEditText().setTextChangeListener(new MttEditTextViewNew.TextChangeListener() {
            @Override
            public void onTextChanged2(CharSequence text) {
                // Any edit to the account while the password holds the fixed string for a saved
                // account clears that password, so it can't be sent for a different account.
                if (!userTyped) {
                    passwordInput.setInputText("");
                }
                userTyped = true;
                // Autocomplete is tried only when the text grew by exactly one character.
                // Deletions and multi-character changes clear the password instead.
                if (previousInput.length() == (text.length()-1)) {
                    // For example, with previousInput 12, a typed 3 and a saved account 12345, the
                    // field becomes 12345 with 45 selected, so the next keystroke replaces the
                    // suggestion.
                    String account = findAccountByPrefix(text.toString());
                    if (!TextUtils.isEmpty(account)) {
                        if (!account.equalsIgnoreCase(text.toString())) {
                            accountInput.setInputText(account);

                            accountInput.getEditText().setSelectionRange(text.length(), account.length());
                        }
                        // The fixed string goes in even when the match equals the typed text, so
                        // that matching saved account can log in without a typed password.
                        passwordInput.setInputText("^#@%$*");
                        userTyped = false;
                    }
                } else {
                    passwordInput.setInputText("");
                }

                // Saved on every change and compared on the next one to detect a single-character
                // append.
                previousInput = text.toString();

                // A captcha belongs to the account it was fetched for, so editing the account
                // hides the row. That also turns off the captcha path in doLogin.
                if (captchaLayout.getVisibility() == View.VISIBLE) {
                    captchaLayout.setVisibility(View.GONE);
                    rootLayout.requestLayout();
                    captchaLayout.postInvalidate();
                }

                updateLoginButtonState();
            }
        });
        accountInput.setOnFocusChangeListener(this);

        accountInput.setCursorVisible(false);

        containerView.addView(accountInput, linearLP);
        dropdownArrow = new QBImageView2(context4);
        dropdownArrow.setFocusable(true);
        Drawable arrowDrawable = ResourceHelper.getDrawableByName(arrowThemeKey);
        // The arrow's slot is the drawable's own width plus half the horizontal padding plus
        // iconPadding. If the drawable is missing, only the padding remains.
        int arrowWidth = arrowDrawable != null ? arrowDrawable.getIntrinsicWidth() : 0;
        arrowWidth = arrowWidth + horizontalPadding/2 + iconPadding;
        linearLP = new LinearLayout.LayoutParams(arrowWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        dropdownArrow.setLayoutParams(linearLP);
        linearLP.leftMargin = horizontalPadding/2;
        dropdownArrow.setPadding(0, 0, iconPadding/2, 0);
        linearLP.gravity = (Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        dropdownArrow.setScaleType(ImageView.ScaleType.CENTER);
        dropdownArrow.setImageNormalIds(arrowThemeKey);
        dropdownArrow.setId(idDropdownButton);
        ViewAlphaHelper.applyAlpha(dropdownArrow, 90.0F);
        dropdownArrow.setOnClickListener(this);
        containerView.addView(dropdownArrow);

        accountInput.clearButton
                .setImageNormalPressIds(clearIconThemeKey, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                        "theme_common_color_b1");

        accountInput.clearButton.setUseMaskForNightMode(true);
        // The arrow is visible at this point, so the clear button keeps its wrap width until
        // reloadAccountList changes the arrow's visibility.
        updateDropdownWidth();

        return containerView;
    }

    /**
     * Builds the password row like the account row but without a dropdown. Any edit marks the
     * password as typed and updates the login button.
     */
    private View buildPasswordRow() {
        int inputHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.ac5);
        SkinLinearLayout containerView = new SkinLinearLayout(context4);
        containerView.setOrientation(LinearLayout.HORIZONTAL);
        containerView.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.transparent));

        LinearLayout.LayoutParams linearLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, inputHeight, 1);
        linearLP.leftMargin = horizontalPadding;
        passwordInput = new SearchInputView(context4);

        passwordInput.setFocusable(true);
        passwordInput.setId(idPasswordInput);
        passwordInput.setMultiLine(true);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passwordInput.setImeOptions(imeOptions);
        passwordInput.setHintRes(R.string.a6r);
        passwordInput.setHintColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_item_explain_text));
        passwordInput.setTextSize((float) ResourceHelper.getDimensionPixelOffset(R.dimen.ae0));
        passwordInput.getEditText().applyInputType(passwordInput.getEditText().getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        passwordInput.getEditText().setActionListener(this);

        passwordInput.getEditText().setTextChangeListener(new MttEditTextViewNew.TextChangeListener() {
            @Override
            public void onTextChanged2(CharSequence text) {
                // Typing into the password means the field no longer holds the fixed string, so
                // doLogin will send the #$#UserEnter#$# prefix.
                userTyped = true;
                updateLoginButtonState();
            }
        });
        passwordInput.setOnFocusChangeListener(this);

        passwordInput.setCursorVisible(false);

        containerView.addView(passwordInput, linearLP);

        passwordInput.clearButton.setImageNormalPressIds(clearIconThemeKey, ViewBackgroundHelper.NONE,
                ViewBackgroundHelper.NONE, "theme_common_color_b1");
        passwordInput.clearButton.setUseMaskForNightMode(true);

        return containerView;
    }

    /**
     * Only keyCode 2 acts: it calls loginWithName on the current account text, refreshes the
     * dropdown list and empties the password field.
     */
    @Override
    public void onResultDialogConfirmed(int keyCode) {
        if (keyCode == 2) {
            String account = getAccountText();
            loginController.loginWithName(account);
            reloadAccountList();
            passwordInput.setInputText("");
        }
    }

    @Override
    public void onTouchInside(int x, int y) {
        // Brings the account edit text back into use after a touch inside the popup's touch area,
        // and refreshes it after 200 ms.
        if (accountInput != null && inputLayout.getVisibility() == View.VISIBLE) {
            accountInput.getEditText().activate();
            accountInput.getEditText().refreshDelayed(200);
        }
    }

    /**
     * A null or recycled bitmap hides the captcha row and drops the image. Showing it makes
     * isCaptchaShown() true and sends the next doLogin through the captcha path.
     */
    @Override
    public void onQRCodeReady(Bitmap qrImage) {
        if (qrImage != null && !qrImage.isRecycled()) {
            thumbnailView.setImageBitmap(qrImage);
            captchaLayout.setVisibility(View.VISIBLE);
        } else {
            thumbnailView.setImageBitmap(null);
            captchaLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoginResultReceived(String action, int errCode, Bundle errInfo) {
        // Code 1 and the local empty-field code -7643129 empty the password field. Other codes
        // leave it as it is.
        if ((errCode == 1 || errCode == -7643129) && passwordInput != null) {
            passwordInput.setInputText("");
        }
    }

    /**
     * Does nothing when there are no saved accounts. Otherwise it refreshes the popup's list, then
     * shows it if it is hidden or dismisses it if it is showing.
     */
    public void showAccountPopup(boolean show) {
        if ((null == savedAccounts) || (savedAccounts.size() <= 0)) {
            return;
        }
        if (accountPopup == null) {
            accountPopup = new AccountListDialog(context4);
        }

        accountPopup.updateAccounts(savedAccounts);
        if (!accountPopup.isShowing()) {
            Activity act = FunctionWindowManager.getInstance().getCurrentActivity();
            Window window = act != null ? act.getWindow() : null;
            // When isWindowNotFullscreen returns false, the popup is anchored to the account row
            // with no offset. Otherwise it is shifted up by the status bar height.
            boolean immersive = BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen(window) == false;
            if (immersive) {
                accountPopup.showAt(accountRow, 0, 0);
            } else {
                int offsetY = BrowserEngine.getInstance().getStatusBarHeightInternal() * (-1);
                accountPopup.showAt(accountRow, 0, offsetY);
            }

            accountPopup.setItemClickListener(this);
            int[] pt = new int[2];
            accountInput.getLocationOnScreen(pt);
            int x = pt[0];
            // The touch area is the account input's on-screen rectangle. In the no-offset case its
            // top is moved up by the status bar height.
            int y = pt[1] - (immersive ? BrowserEngine.getInstance().getStatusBarHeightInternal() : 0);
            Rect rc = new Rect();
            rc.set(x, y, x + accountInput.getWidth(), y + accountInput.getHeight());
            accountPopup.setTouchArea(rc, this);
        } else {
            accountPopup.dismiss();
        }
    }

    @Override
    public boolean onEditorAction(EditTextViewBaseNew v, int actionId, KeyEvent event) {
        // Done, Go and Search all submit the form. The event is consumed only when the login
        // button is clickable, which means both fields are non-empty.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEARCH) {

            if (true == loginButton.isClickable()) {
                doLogin();
            }
            return loginButton.isClickable();
        }

        return false;
    }

    @Override
    public void onProgress(int stage) {
    }

    @Override
    public boolean isCaptchaShown() {
        return captchaLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onShown() {
        // Removing any pending task first means repeated onShown calls leave only one focus
        // request, which runs 100 ms later.
        uiHandler.removeCallbacks(focusAccountTask);
        uiHandler.postDelayed(focusAccountTask, 100);
    }

    @Override
    public void onInputMethodShown() {
        // Scrolls only when the header item exists, so the input rows stay visible above the input
        // method.
        scrollToHeader();
    }

    @Override
    public void onInputMethodHidden() {
        scrollToTop();
    }

    /**
     * Fills the account field from the controller's current account only when saved accounts exist
     * and autofill is on. Otherwise it empties the field. setAccountText then decides whether the
     * password gets the fixed string.
     */
    public void loadInitialAccount() {
        reloadAccountList();
        if ((savedAccounts != null && savedAccounts.size() > 0) && autoFillEnabled) {
            String firstUser = loginController.getCurrentAccount();
            setAccountText(firstUser);
        } else {
            setAccountText("");
        }

        requestLayout();
    }

    /**
     * Reloads the saved accounts, removes the entry equal to defaultText, and shows the dropdown
     * arrow only if entries remain. It also updates the clear button width and an open popup.
     */
    public void reloadAccountList() {

        if (useSavedAccounts) {
            savedAccounts = loginController.getSavedAccounts();
        } else {
            savedAccounts = null;
        }

        if (savedAccounts != null && savedAccounts.size() > 0) {
            if (!TextUtils.isEmpty(defaultText)) {
                int index = -1;
                for (int i = 0; i < savedAccounts.size(); i++) {
                    WloginLoginInfo_x info = savedAccounts.get(i);
                    if (defaultText.equals(info.mAccount)) {
                        index = i;
                        break;
                    }
                }

                // Only the first entry equal to defaultText is removed. Other entries with the
                // same name stay in the list.
                if (index >= 0) {
                    savedAccounts.remove(index);
                }
            }
        }

        // An empty list hides the arrow, and showAccountPopup then returns early.
        if (savedAccounts == null || 0 >= savedAccounts.size()) {
            dropdownArrow.setVisibility(View.GONE);
        } else {
            dropdownArrow.setVisibility(View.VISIBLE);
        }

        updateDropdownWidth();

        if (accountPopup != null) {
            accountPopup.updateAccounts(savedAccounts);
        }
    }

    @Override
    public void onSkinChanged() {
        // Focus is cleared before the superclass applies the new skin.
        clearFocusAndHideIme();
        super.onSkinChanged();
    }

    public void focusAccountInput() {
        if (accountInput != null && inputLayout.getVisibility() == View.VISIBLE) {
            accountInput.getEditText().activate();
        }
    }

    /**
     * Posted on uiHandler by onShown, which uses the main looper, so focusAccountInput runs on the
     * UI thread.
     */
    private Runnable focusAccountTask = new Runnable() {

        @Override
        public void run() {
            focusAccountInput();

        }
    };

    /**
     * Clears focus from whichever of the account or password edit text holds it. If neither does,
     * it clears focus on the captcha input.
     */
    public void clearFocusAndHideIme() {
        if (accountInput.getEditText().isFocused()) {
            accountInput.getEditText().clearFocus();

        } else if (passwordInput.getEditText().isFocused()) {
            passwordInput.getEditText().clearFocus();
        } else {
            tipView.getEditText().clearFocus();
        }

    }

    public void scrollToHeader() {
        if (!TextUtils.isEmpty(headerText) && headerAction != null) {
            scrollTo(0, ResourceHelper.getDimensionPixelOffset(R.dimen.al6) - AccountProfilePanel.margin);
        }
    }

    public void scrollToTop() {
        scrollTo(0, 0);
    }

    /**
     * The button is clickable and enabled only while both fields are non-empty. It is changed only
     * when its enabled state differs from the target.
     */
    public void updateLoginButtonState() {
        if (TextUtils.isEmpty(accountInput.getInputText()) || TextUtils.isEmpty(passwordInput.getInputText())) {
            if (loginButton.isEnabled()) {
                loginButton.setClickable(false);
                loginButton.setEnabled(false);
            }
        } else {
            if (!loginButton.isEnabled()) {
                loginButton.setClickable(true);
                loginButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == idLoginButton) {
            doLogin();
        } else if (v.getId() == idPasswordClearButton) {
            passwordInput.setInputText("");
        } else if (v.getId() == idAccountClearButton) {
            accountInput.setInputText("");
        } else if (v.getId() == idDropdownButton) {
            showAccountPopup(true);
        } else if (v.getId() == idRefreshButton) {
            loginController.removeAccount(accountInput.getInputText().toString());
        } else if (v.getId() == idSettingsButton) {
            loginController.startQuickLogin();
        } else if (v.getId() == idShowListButton) {
            inputLayout.setVisibility(View.VISIBLE);
            formLayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == 10011) {
            // The tag of a view with id 10011 is taken as a saved account to fill in, and the
            // popup is then toggled closed.
            WloginLoginInfo_x loginInfo = (WloginLoginInfo_x) v.getTag();
            setAccountText(loginInfo.mAccount);
            showAccountPopup(false);
        } else if (v.getId() == 10012) {
            // For id 10012, the account is read from the parent view's tag. loginWithName is
            // called with it, the form is emptied if it shows that same account (ignoring case),
            // and the list is reloaded.
            View parent = (View) v.getParent();
            Object tag = parent.getTag();
            if (tag instanceof WloginLoginInfo_x) {
                WloginLoginInfo_x loginInfo = (WloginLoginInfo_x) tag;
                String account = loginInfo.mAccount;
                loginController.loginWithName(account);
                String tempAccount = getAccountText();
                if (!StringUtils.isEmpty(tempAccount) && tempAccount.equalsIgnoreCase(account)) {
                    clearInputs();
                }
                reloadAccountList();

            }

        } else if (v.getId() == idFirstLink) {
            // Both links open their URL with type 33 and then close function window 106, which
            // takes the user away from the login form.
            String url = ResourceHelper.getStringById(R.string.a66);
            BrowserEngine.getInstance().openUrlTyped(url, (byte) 0, 33);
            FunctionWindowManager.getInstance().finishById(106);
        } else if (v.getId() == idSecondLink) {
            String url = ResourceHelper.getStringById(R.string.a67);
            BrowserEngine.getInstance().openUrlTyped(url, (byte) 0, 33);
            FunctionWindowManager.getInstance().finishById(106);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup's position and touch rectangle were computed from screen coordinates when it
        // was shown, so it is dismissed when the configuration changes.
        if (accountPopup != null) {
            if (accountPopup.isShowing()) {
                accountPopup.dismiss();
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Focus is cleared only when the account or password field loses focus and neither of the
        // other two inputs has taken it.
        if (v.getId() == idAccountInput && !hasFocus && !passwordInput.hasFocus() && !tipView.hasFocus()) {
            clearFocusAndHideIme();
        }

        if (v.getId() == idPasswordInput && !hasFocus && !accountInput.hasFocus() && !tipView.hasFocus()) {
            clearFocusAndHideIme();
        }

        if (v.getId() == idTipView && !accountInput.hasFocus() && !passwordInput.hasFocus()) {

            clearFocusAndHideIme();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
