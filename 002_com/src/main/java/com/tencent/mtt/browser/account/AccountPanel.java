/*
 * Builds a panel of login choices whose rows depend on a bit mask from the presenter: bit 1 adds
 * the row kept in qqItem, and bit 2 adds the row kept in wxItem, but only while presenter.enabled
 * is true. The constructor registers the panel as the presenter's UI callback and builds the
 * layout once, so the set of rows is fixed at construction. Clicks are routed by view id to
 * startQuickLogin or startCachedLogin. The other callback methods are empty, except
 * isCaptchaShown, which returns false.
 */
package com.tencent.mtt.browser.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.uifw2.base.res.DensityUtils;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class AccountPanel extends AccountLoginView3 implements WXLoginCallback {
    private AccountLoginController presenter;
    /**
     * Set by a click on id 1001 and cleared by onShown, so it links one click to the next onShown.
     */
    private boolean pendingLogin = false;
    /**
     * Each of these is assigned in buildLayout only when its row is added, and stays null
     * otherwise.
     */
    private AccountItemView wxItem;
    private AccountItemView qqItem;
    private Context context3;

    /**
     * presenter must be assigned before buildLayout, which reads presenter.getLoginState() and
     * presenter.enabled.
     */
    public AccountPanel(Context context, LoginController presenter) {
        super(context);
        this.context3 = context;
        this.presenter = presenter;
        this.presenter.setUiCallback(this);
        buildLayout();
    }


    /**
     * Only the third of the four background ids is set; the other three are NONE.
     */
    private void setItemBackground(AccountItemView view, String normalId) {
        String noSkin = ViewBackgroundHelper.NONE;
        view.setBackgroundNormalPressIds(noSkin, noSkin,normalId, noSkin);
    }

    private void buildLayout() {
        // A bit mask: bit 1 and bit 2 each add one row, and the values 1, 2 and 3 get explicit
        // styling below.
        int state = presenter.getLoginState();

        int itemHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.abv);
        ResourceHelper.getDimensionPixelOffset(R.dimen.ac0);
        int tipTopMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.acn);

        SkinLinearLayout container = new SkinLinearLayout(context3);
        container.setOrientation(LinearLayout.VERTICAL);

        SkinLinearLayout titleArea = new SkinLinearLayout(context3);
        titleArea.setOrientation(LinearLayout.HORIZONTAL);
        titleArea.setNormalImages(ViewBackgroundHelper.NONE, "setting_group_separator_line_color");
        container.addView(titleArea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ResourceHelper.getDimensionPixelOffset(R.dimen.a71)));

        ThemeTextView titleText = new ThemeTextView(context3);
        int titleTexSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hh);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER_VERTICAL;
        titleParams.leftMargin = DensityUtils.DimenConstants.Dp20;
        titleText.setTextSize(titleTexSize);
        titleText.setText(ResourceHelper.getStringById(R.string.a7l));
        titleArea.addView(titleText,titleParams);
        titleText.setTextColorNormalIds("theme_color_setting_item_text");

        SkinLinearLayout itemArea = new SkinLinearLayout(context3);
        itemArea.setOrientation(LinearLayout.VERTICAL);
        itemArea.setPadding(0,0,0,0);
        int itemCount = 0;

        // With bit 1 set, this row is added first, so it sits on top whenever both rows exist.
        if ((state & 1) > 0) {

            AccountItemView item = new AccountItemView(context3,
                    ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.account_icon_qq_logo),
                    ResourceHelper.getStringById(R.string.a7i), null);

            setItemBackground(item, "theme_setting_item_top_bkg_pressed");

            // The ids 1000, 1001 and 1002 are the ones matched in onClick.
            item.setId(1000);
            item.setOnClickListener(this);
            // This row starts with its line on, and the block below turns it off when the row ends
            // up alone.
            item.setShowLine(true);
            item.setFocusable(true);

            itemArea.addView(item);
            itemCount++;

            qqItem = item;
        }

        if (((state & 2) > 0) && presenter.enabled) {

            AccountItemView item = new AccountItemView(context3,
                    ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.account_icon_wx_logo),
                    ResourceHelper.getStringById(R.string.a7k), null);
            setItemBackground(item, "theme_setting_item_bottom_bkg_pressed");

            item.setOnClickListener(this);
            item.setId(1001);
            item.setFocusable(true);
            itemArea.addView(item);
            itemCount++;

            wxItem = item;
        }

        // Styling waits until the set of rows is known. With state 3 and enabled, both rows exist:
        // qqItem keeps its top background and line, and wxItem gets the bottom background with no
        // line. With state 3 and not enabled, only qqItem exists and gets the single-row
        // background without a line.
        if (state == 3) {
            if (!presenter.enabled) {
                setItemBackground(qqItem, "uifw_theme_styledbtn_bg_pressed");
                qqItem.setShowLine(false);
            } else {
                setItemBackground(qqItem, "theme_setting_item_top_bkg_pressed");
                setItemBackground(wxItem, "theme_setting_item_bottom_bkg_pressed");
                wxItem.setShowLine(false);
            }
        } else if (state == 1) {
            setItemBackground(qqItem, "uifw_theme_styledbtn_bg_pressed");
            qqItem.setShowLine(false);

        } else if ((state == 2) && presenter.enabled) {
            setItemBackground(wxItem, "uifw_theme_styledbtn_bg_pressed");
            wxItem.setShowLine(false);
        }

        // For example, two rows give 2 × abv, the same dimension each AccountItemView uses for its
        // own height; a state with neither bit set gives zero rows and zero height.
        int height = itemHeight * itemCount;
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

        itemArea.setLayoutParams(itemParams);
        container.addView(itemArea);

        String tipString = ResourceHelper.getStringById(R.string.a7j);
        ThemeTextView tip = new ThemeTextView(context3);

        int tipTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.aks);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        tip.setTextSize(tipTextSize);
        tip.setText(tipString);
        tip.setTextColorNormalPressIds("theme_link_blue",
                "theme_adrbar_btn_site_text_pressed");
        // The tip is clickable with id 1002, but onClick has no case for that id, so only
        // super.onClick(v) acts on it.
        tip.setOnClickListener(this);
        tip.setFocusable(true);
        tipParams.leftMargin = DensityUtils.DimenConstants.Dp20;
        tipParams.topMargin = tipTopMargin;
        tipParams.gravity = Gravity.LEFT;
        tip.setId(1002);

        container.addView(tip, tipParams);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Attaches the finished column at full width with its height wrapped to its content.
        contentRoot.addView(container, containerParams);
    }


    @Override
    public void onResultDialogConfirmed(int keyCode) {

    }

    @Override
    public void onQRCodeReady(Bitmap bitmap) {

    }

    @Override
    public void onLoginResultReceived(String login, int error, Bundle info) {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public boolean isCaptchaShown() {
        return false;
    }

    @Override
    public void onShown() {
        // a WeChat login was started from this panel; let the proxy time it out
        if (pendingLogin) {
            // The flag is cleared before scheduling, so one click leads to at most one timeout,
            // however many times onShown runs afterwards.
            pendingLogin = false;
            WXLoginProxy.getInstance().scheduleTimeout();
        }
    }

    @Override
    public void onInputMethodShown() {

    }

    @Override
    public void onInputMethodHidden() {

    }


    @Override
    public void onClick(View v) {
        // The superclass handler runs first for every click, then the id switch runs.
        super.onClick(v);
        switch (v.getId()) {
            case 1000: {
                // Both login rows record the same action code, 231.
                StatCollector.getInstance().recordAction(231);
                presenter.startQuickLogin();
                break;
            }
            case 1001: {
                StatCollector.getInstance().recordAction(231);
                presenter.startCachedLogin();
                // Set after starting the login so the next onShown schedules the WeChat timeout.
                pendingLogin = true;
                break;
            }
            // Id 1002 and any other id end here.
            default:
                break;
        }
    }
}
