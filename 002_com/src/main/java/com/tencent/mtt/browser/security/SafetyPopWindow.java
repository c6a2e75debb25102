/*
 * Builds and runs the security tip popup shown at an anchor view: an icon, a message, an action
 * button and a close button added to the superclass's rootLayout. The text and button label depend
 * on PopType and on SecurityHelper.getPimSecureState(). showAtView refreshes the content, reports
 * a statistic and registers the window with the address bar controller, the rotation manager, the
 * plugin factory holder and MultiWindowManager. While the popup is shown, menu, multi-window and
 * address-bar input events pause and resume the controller's security dialog, and address bar
 * statuses 2, 3 and 5 close it. An orientation change closes it and asks SafetySettingManager's
 * handler to reshow it 500 ms later.
 */
package com.tencent.mtt.browser.security;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.resource.Releasable;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.addressbar.input.AddressBarInputView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.menu.MenuListener;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.multiwindow.WindowStateListener;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.external.appdownload.AppTreasureDownloader;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

/**
 * Title: SafetyPopWindow.java<br>
 * Description: 安全提示气泡/泡泡<br>
 */
public class SafetyPopWindow extends SafetyPopWindow2 implements
        Releasable,
        AddressBarInputView.InputWindowListener,
        MenuListener,
        WindowStateListener,
        AddressBarController.StatusListener {

    /**
     * Chooses the message, the button label, the statistic codes and whether closing records the
     * host. The two DANGER types differ in texts, and in what the action button does when
     * PimSecureState is UNINSTALL.
     */
    public enum PopType {
        /** 安全网页 */
        SAFE_PAGE,

        /** 购物网页 */
        SHOP_PAGE,

        /** 危险网址 */
        DANGER_PAGE_DEFAULT,

        /** 危险网址（多次） */
        DANGER_PAGE_PERVASIVE
    }

    private PopType popType;
    private SafetySettingManager safetyManager;
    private String hostName;
    /**
     * True from the moment waitForInput finds an input window until that window's dismiss
     * callback. While it is true, onWindowHidden leaves the security dialog paused.
     */
    private boolean waitingForInput;
    /**
     * Remembered from the last successful showAtView, so reshow can show the popup again at the
     * same view.
     */
    private View anchorView;

    /**
     * Set by updateActionButton from PimSecureState: 0 for UNINSTALL when queryApkStatus is not 2,
     * 1 for UNINSTALL when it is 2, 2 for INSTALL_OFF and 3 for INSTALL_ON. It is appended to the
     * action and show statistics.
     */
    private int actionState = 0;
    /**
     * statPageType, actionStatCode and closeStatCode hold the per-PopType numbers that the show,
     * action and icon-click handlers place after "AWNA" in reported keys. Each keeps its last
     * value if popType matches no case.
     */
    private int statPageType = 1;
    private int actionStatCode = 5;
    private int closeStatCode = 201;

    private ThemeTextView actionButton;
    private QBImageView2 closeButton;

    public static final String TAG2 = SafetyPopWindow.class
            .getSimpleName();

    /**
     * The superclass takes context, level and url. popType, safetyManager and hostName are
     * assigned before initViews because the text, the button label and the click handlers read
     * them.
     */
    public SafetyPopWindow(Context context, PopType popType, int level, String hostName, String url) {
        super(context, level, url);
        this.popType = popType;
        safetyManager = SafetySettingManager.getInstance();
        this.hostName = hostName;
        initViews();
        BrowserEngine.getInstance().addToMenu(this);
    }

    /**
     * Adds the children in the order icon, text, action button, close button. Each init or create
     * call must run before its addView, because addView uses the field that call sets.
     */
    protected void initViews() {
        initIconView();
        rootLayout.addView(iconView);

        refreshText();

        rootLayout.addView(textView);

        createActionButton();
        rootLayout.addView(actionButton);

        createCloseButton();
        rootLayout.addView(closeButton);
    }

    @Override
    protected void initIconView() {
        super.initIconView();
        iconView.setFocusable(true);
        iconView.setClickable(true);
        // Reports "AWNA" plus 201 for SAFE_PAGE, 202 for either DANGER type or 204 for SHOP_PAGE,
        // for example "AWNA202" on a danger page. It then opens the security window for the
        // current level and url, and closes the popup.
        iconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (popType) {
                    case SAFE_PAGE:
                        closeStatCode = 201;
                        break;
                    case DANGER_PAGE_DEFAULT:
                    case DANGER_PAGE_PERVASIVE:
                        closeStatCode = 202;
                        break;
                    case SHOP_PAGE:
                        closeStatCode = 204;
                        break;
                    default:
                        break;
                }
                StatManager3.getInstance().reportBehaviorOnce("AWNA" + closeStatCode);

                SecurityHelper.showSecurityWindow(level, url);
                dismiss();
            }
        });
    }

    /**
     * Used only by initViews. Later content changes call updateText directly, since the text view
     * already exists by then.
     */
    private void refreshText() {
        initTextView();
        updateText(hostName);
    }

    /**
     * 更新文案
     *
     * @param host: 域名
     */
    private void updateText(String host) {

        // SAFE_PAGE and SHOP_PAGE ignore host. Each DANGER type picks one of four strings by
        // whether PimSecureState is UNINSTALL and whether host is empty, and puts host before the
        // string when host is present. For example, host "a.com" on DANGER_PAGE_DEFAULT with
        // UNINSTALL gives "a.com" followed by string a_b.
        switch (popType) {
            case SAFE_PAGE: {
                String text = null;
                switch (SecurityHelper.getPimSecureState()) {
                    case INSTALL_OFF:
                    case INSTALL_ON:
                        text = ResourceHelper.getStringById(R.string.a_d);
                        break;
                    case UNINSTALL:
                        text = ResourceHelper.getStringById(R.string.a_c);
                        break;
                    default:
                        break;
                }
                // For a state outside the three listed cases, text stays null and is passed on as
                // null.
                textView.setText(text);
                break;
            }
            case SHOP_PAGE: {
                textView.setText(ResourceHelper.getStringById(R.string.a_k));
                break;
            }
            case DANGER_PAGE_DEFAULT: {
                if (SecurityHelper.getPimSecureState() ==
                        SecurityHelper.PimSecureState.UNINSTALL) {

                    if (!TextUtils.isEmpty(host)) {
                        textView.setText(host + ResourceHelper.getStringById(R.string.a_b));
                    } else {
                        textView.setText(ResourceHelper.getStringById(R.string.a_a));
                    }
                } else {
                    if (!TextUtils.isEmpty(host)) {
                        textView.setText(host + ResourceHelper.getStringById(R.string.a_h));
                    } else {
                        textView.setText(ResourceHelper.getStringById(R.string.a_g));
                    }
                }
                break;
            }
            case DANGER_PAGE_PERVASIVE: {
                if (SecurityHelper.getPimSecureState() ==
                        SecurityHelper.PimSecureState.UNINSTALL) {

                    if (!TextUtils.isEmpty(host)) {
                        textView.setText(host + ResourceHelper.getStringById(R.string.a_f));
                    } else {
                        textView.setText(ResourceHelper.getStringById(R.string.a_e));
                    }
                } else {
                    if (!TextUtils.isEmpty(host)) {
                        textView.setText(host + ResourceHelper.getStringById(R.string.a_j));
                    } else {
                        textView.setText(ResourceHelper.getStringById(R.string.a_i));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void createActionButton() {
        actionButton = new ThemeTextView(context);
        // Width, height, left margin and text size come from dimension resources. The label is set
        // last by updateActionButton, which also sets actionState before any statistic reads it.
        int width = ResourceHelper.getDimensionPixelOffset(R.dimen.p8);
        int height = ResourceHelper.getDimensionPixelOffset(R.dimen.p9);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                width, height);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.p_);
        actionButton.setLayoutParams(lp);
        actionButton.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.pa));
        actionButton.setTextColorName("theme_color_safety_pop_window_btn_text");
        actionButton.setBackgroundNormalPressIds("theme_common_h1_button_normal", ViewBackgroundHelper.NONE,
                "theme_common_h1_button_pressed", ViewBackgroundHelper.NONE);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setFocusable(true);
        actionButton.setClickable(true);
        actionButton.setOnClickListener(new ActionClickListener());

        updateActionButton();
    }

    /**
     * The two branches differ only for UNINSTALL. SAFE_PAGE, SHOP_PAGE and DANGER_PAGE_PERVASIVE
     * show a9n when the TYPE_PHONE_MANAGER apk status is 2 and a9m otherwise. DANGER_PAGE_DEFAULT
     * always shows a9l. Both installed states show a9o in every type.
     */
    private void updateActionButton() {

        SecurityHelper.PimSecureState pimState = SecurityHelper.getPimSecureState();

        switch (popType) {
            case SAFE_PAGE:
            case SHOP_PAGE:
            case DANGER_PAGE_PERVASIVE: {
                switch (pimState) {
                    case UNINSTALL: {
                        boolean isDownloading =
                                (AppTreasureDownloader.getInstance().queryApkStatus(
                                        AppTreasureDownloader.TYPE_PHONE_MANAGER) == 2);
                        if (isDownloading) {
                            actionState = 1;
                            actionButton.setText(ResourceHelper.getStringById(R.string.a9n));
                        } else {
                            actionState = 0;
                            actionButton.setText(ResourceHelper.getStringById(R.string.a9m));
                        }
                        break;
                    }
                    case INSTALL_OFF: {
                        actionState = 2;
                        actionButton.setText(ResourceHelper.getStringById(R.string.a9o));
                        break;
                    }
                    case INSTALL_ON: {
                        actionState = 3;
                        actionButton.setText(ResourceHelper.getStringById(R.string.a9o));
                        break;
                    }
                    default:
                        break;
                }

                break;
            }
            case DANGER_PAGE_DEFAULT: {

                switch (pimState) {
                    case UNINSTALL: {
                        boolean isDownloading =
                                (AppTreasureDownloader.getInstance().queryApkStatus(
                                        AppTreasureDownloader.TYPE_PHONE_MANAGER) == 2);
                        if (isDownloading) {
                            actionState = 1;
                        } else {
                            actionState = 0;
                        }
                        actionButton.setText(ResourceHelper.getStringById(R.string.a9l));
                        break;
                    }
                    case INSTALL_OFF: {
                        actionState = 2;
                        actionButton.setText(ResourceHelper.getStringById(R.string.a9o));
                        break;
                    }
                    case INSTALL_ON: {
                        actionState = 3;
                        actionButton.setText(ResourceHelper.getStringById(R.string.a9o));
                        break;
                    }
                    default:
                        break;
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Reports "AWNA" + code + "_" + actionState + "-" + wifi mode + "-" + tip mode. For example, a
     * danger page with actionState 0 and both settings at their defaults gives "AWNA6_0-4-3". It
     * then acts on a freshly read PimSecureState, which may differ from the state behind
     * actionState, and always dismisses.
     */
    class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (popType) {
                case SAFE_PAGE:
                    actionStatCode = 5;
                    break;
                case DANGER_PAGE_DEFAULT:
                case DANGER_PAGE_PERVASIVE:
                    actionStatCode = 6;
                    break;
                case SHOP_PAGE:
                    actionStatCode = 10;
                    break;
                default:
                    break;
            }
            StatManager3.getInstance().reportBehaviorOnce("AWNA" + actionStatCode
                    + "_" + actionState + "-" + SafetyConfig.getWifiDlMode() + "-" + SafetyConfig.getTipShowMode());

            SecurityHelper.PimSecureState pimState = SecurityHelper.getPimSecureState();
            switch (pimState) {
                case UNINSTALL:
                    // With UNINSTALL, DANGER_PAGE_DEFAULT opens the security window, while the
                    // other types start the TYPE_PHONE_MANAGER download. This matches the
                    // different labels that updateActionButton sets.
                    if (popType == PopType.DANGER_PAGE_DEFAULT) {
                        SecurityHelper.showSecurityWindow(level, url);
                    } else {
                        AppTreasureDownloader.getInstance().startDownload(
                                AppTreasureDownloader.TYPE_PHONE_MANAGER);
                    }
                    break;
                case INSTALL_OFF:
                    SecurityHelper.startPimSecureService(BrowserEngine.getInstance().getContext());
                    break;
                case INSTALL_ON:
                    SecurityHelper.launchPimSecure(BrowserEngine.getInstance().getContext(),
                            8716289);
                    break;
                default:
                    break;
            }

            dismiss();
        }

    }

    /**
     * The square touch area is size plus four times pad (pad << 2): size 20 and pad 3 give 32 by
     * 32, with the image centered. Tablets use the pe left margin, and the right margin is always
     * pd.
     */
    private void createCloseButton() {
        closeButton = new QBImageView2(context);
        int size = ResourceHelper.getDimensionPixelSize(R.dimen.pb);
        int pad = ResourceHelper.getDimensionPixelSize(R.dimen.pc);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                size + (pad << 2), size + (pad << 2));
        int margin = ResourceHelper.getDimensionPixelSize(R.dimen.pd);
        if (DeviceUtils2.isTablet()) {
            lp.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.pe);
        } else {
            lp.leftMargin = margin;
        }
        lp.rightMargin = margin;
        lp.gravity = Gravity.CENTER_VERTICAL;
        closeButton.setLayoutParams(lp);
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        closeButton.setImageNormalPressIds(
                "theme_pushtips_btn_close",
                ViewBackgroundHelper.NONE,
                "theme_pushtips_btn_close_press",
                ViewBackgroundHelper.NONE);
        closeButton.setUseMaskForNightMode(true);

        closeButton.setFocusable(true);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the popup and releases flag 2048. On either DANGER type with a non-empty
                // url, it adds the url's host to safetyManager's set, so isHostIgnored returns
                // true for that host afterwards.
                dismiss();
                AddressBarController.getInstance().releaseFlags(2048);

                if (!TextUtils.isEmpty(url)
                        && (popType == PopType.DANGER_PAGE_DEFAULT
                        || popType == PopType.DANGER_PAGE_PERVASIVE)) {
                    safetyManager.addTrustedHost(UrlUtils.getHost(url));
                }
            }
        });
    }

    /**
     * Re-reads PimSecureState through both updates, so the text, the label and actionState match
     * the current install state.
     */
    public void refreshContent() {
        updateText(hostName);
        updateActionButton();
    }

    @Override
    public void onMenuShown() {
        AddressBarController.getInstance().pauseSecurityDialog();
    }

    @Override
    public void onMenuHidden() {
        AddressBarController.getInstance().resumeSecurityDialog();
    }

    @Override
    public void onWindowShown() {
        AddressBarController.getInstance().pauseSecurityDialog();
    }

    /**
     * Does not resume while an input window is pending. onInputWindowDismiss does the resume
     * instead.
     */
    @Override
    public void onWindowHidden() {
        if (!waitingForInput) {
            AddressBarController.getInstance().resumeSecurityDialog();
        }
    }

    @Override
    public void onStatus(int status) {
        // Status 1 defers the popup until the input window closes. Statuses 2, 3 and 5 first
        // remove any queued SHOW_POPUP message, so a delayed show cannot bring the popup back,
        // then dismiss it and release flag 2048. Other values are ignored.
        switch (status) {
            case 1:
                waitForInput();
                break;
            case 2:
            case 3:
            case 5:
                safetyManager.getHandler().removeMessages(SafetySettingManager.SHOW_POPUP);
                dismiss();
                AddressBarController.getInstance().releaseFlags(2048);
                break;
            default:
                break;
        }
    }

    @Override
    public void onOrientationChanged(Activity activity, int id) {
        // Acts only on a showing popup. It dismisses it now and sends RESHOW_POPUP with this
        // window as obj after 500 ms. The handler then calls reshow, which shows the popup again
        // at anchorView.
        if (isShowing()) {
            dismiss();
            Message msg = Message.obtain();
            msg.what = SafetySettingManager.RESHOW_POPUP;
            msg.obj = this;
            safetyManager.getHandler().sendMessageDelayed(msg, 500);
        }
    }

    /**
     * 重置气泡的显示内容
     */
    public void update(PopType popType, int level, String host, String url) {
        // Also calls setIconImage, which refreshContent does not. It changes only content and
        // never shows the window.
        this.popType = popType;
        this.level = level;
        hostName = host;
        this.url = url;
        setIconImage();
        updateText(hostName);
        updateActionButton();
    }

    /**
     * @return 返回成功与否
     */
    @Override
    public boolean showAtView(View anchorView) {

        // Returns false without showing when the controller reports the popup as belonging to
        // another page, or when the superclass show fails. Only on success is the statistic sent
        // and are the listeners registered; for example, a shop page with actionState 0 and
        // default settings reports "AWNA4_0-4-3".
        if (!AddressBarController.getInstance().isPopupForOtherPage(this)) {
            refreshContent();
            if (super.showAtView(anchorView)) {

                switch (popType) {
                    case SAFE_PAGE:
                        statPageType = 1;
                        break;
                    case DANGER_PAGE_DEFAULT:
                    case DANGER_PAGE_PERVASIVE:
                        statPageType = 2;
                        break;
                    case SHOP_PAGE:
                        statPageType = 4;
                        break;
                    default:
                        break;
                }

                StatManager3.getInstance().reportBehaviorOnce("AWNA" + statPageType
                        + "_" + actionState + "-" + SafetyConfig.getWifiDlMode() + "-" + SafetyConfig.getTipShowMode());

                this.anchorView = anchorView;
                AddressBarController.getInstance().setStatusListener(this);
                RotateScreenManager2.getInstance().addListener(this);
                BrowserEngine.getInstance().getPluginFactoryHolder().addListener(this);
                MultiWindowManager.getInstance().addListener(this);
                return true;
            }
        }
        return false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        AddressBarController.getInstance().removeStatusListener(this);
        RotateScreenManager2.getInstance().removeListener(this);
        BrowserEngine.getInstance().getPluginFactoryHolder().removeListener(this);
    }

    /**
     * 重新显示气泡
     */
    public void reshow() {
        // Dismisses first so the full showAtView path runs again: content refresh, statistic and
        // listener registration at the anchor saved by the last successful show.
        dismiss();
        showAtView(anchorView);
    }

    public PopType getPopType() {
        return popType;
    }

    /**
     * 暂停气泡，等地址栏输入窗口消失后再恢复
     */
    public void waitForInput() {
        // Pauses the security dialog in every case. Only when an input window exists is
        // waitingForInput set and this window registered with it. Without an input window, the
        // dialog stays paused until another resume call.
        AddressBarController.getInstance().pauseSecurityDialog();
        AddressBarInputView inputWindow = AddressBarController.getInstance().getInputWindow();
        if (inputWindow != null) {
            waitingForInput = true;
            inputWindow.addInputWindowListener(this);
        }
    }

    @Override
    public void onInputWindowDismiss(AddressBarInputView v) {
        // Clears the flag before resuming, so later onWindowHidden calls resume again.
        waitingForInput = false;
        AddressBarController.getInstance().resumeSecurityDialog();
    }

    @Override
    public void onInputWindowStop(AddressBarInputView v) {
    }

    @Override
    public void release() {
        // Only refreshes the skin. The popup is not dismissed here.
        refreshSkin();
    }
}
