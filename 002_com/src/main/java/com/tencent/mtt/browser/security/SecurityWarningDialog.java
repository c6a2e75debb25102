/*
 * Shows a modal dialog that warns about the page at url, with an icon, a title, an optional
 * checkbox row and a row of two buttons. The constructor reads the security state from
 * SecurityHelper to set warningType and installPrompt, and then buildLayout creates every view
 * once. setLandscape later re-reads that state and resizes, retexts and reskins those same views
 * in place, so it depends on buildLayout having run first. show registers the dialog for
 * orientation callbacks and dismiss unregisters it. The click handlers report statistics keyed by
 * warningType, may start a download, navigate, and then dismiss.
 */
package com.tencent.mtt.browser.security;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.browser.toolbar2.TabController;
import com.tencent.mtt.external.appdownload.AppTreasureDownloader;
import com.tencent.mtt.uifw2.base.res.DensityUtils.DimenConstants;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

/**
 * Dialog warning that the current page is dangerous; the user can leave, continue,
 * and optionally have a security app downloaded.
 */
public class SecurityWarningDialog extends BaseDialog implements View.OnClickListener, RotateScreenManager2.OrientationListener
{
    /**
     * View ids, also used as the case labels in onClick. Because they are final with constant
     * initializers they are constant expressions, which a switch accepts.
     */
    final int iconId = 0;
    final int continueId = 1;
    final int leaveId = 2;

    /**
     * Views created once by buildLayout and reused by setLandscape, which only changes their
     * sizes, texts, skins and visibility.
     */
    SkinLinearLayout rootLayout;
    QBImageView2 iconView;
    ThemeTextView titleText;
    SkinLinearLayout checkRow;
    QBCheckBox checkBox;
    ThemeTextView checkLabel;
    SkinnableView divider;
    SkinLinearLayout buttonRow;
    StyledButton continueButton;
    SkinnableView divider2;
    StyledButton leaveButton;

    /**
     * Derived from the security state: 3 for INSTALL_ON, 2 for INSTALL_OFF, and 1 or 0 for
     * UNINSTALL depending on the queried app status. It picks the checkbox label and is embedded
     * in the AWNA3, AWNA7, AWNA8 and AWNA9 statistics keys.
     */
    int warningType = 0;

    /**
     * The views are built with this context, but the screen size is read through the engine's
     * context.
     */
    Context dialogContext;
    /**
     * Tab that the leave branch uses to rerun url. When it is null, that branch skips the reload
     * and only records the host, optionally downloads and dismisses.
     */
    TabController webPage;
    String url;
    /**
     * Picks between the landscape and portrait top margins; setLandscape overwrites it.
     */
    boolean landscape;
    int iconSize;
    int textMargin;
    /**
     * Scales the dialog width: the screen width in portrait and the screen height in landscape are
     * multiplied by it.
     */
    float heightRatio;
    /**
     * True for both INSTALL states. The title then gets the extra string and the checkbox row is
     * hidden, so neither button can start the download.
     */
    boolean installPrompt;

    public SecurityWarningDialog(Context context, TabController webPage, String url)
    {
        super(context);

        dialogContext = context;
        this.webPage = webPage;
        this.url = url;

        // A state that none of the cases below handles leaves warningType at 0 and installPrompt
        // false.
        SecurityHelper.PimSecureState state = SecurityHelper.getPimSecureState();
        switch (state)
        {
            case INSTALL_ON:
            {
                warningType = 3;
                installPrompt = true;
                break;
            }
            case INSTALL_OFF:
            {
                warningType = 2;
                installPrompt = true;
                break;
            }
            case UNINSTALL:
            {
                // Only a status of exactly 2 selects type 1; any other value gives type 0.
                int appStatus = AppTreasureDownloader.getInstance().queryApkStatus(AppTreasureDownloader.TYPE_PHONE_MANAGER);
                if(appStatus == 2)
                {
                    warningType = 1;
                }else
                {
                    warningType = 0;
                }
                installPrompt = false;
                break;
            }
        }

        // Large screens use half of the scaled screen dimension, and other screens use 84 percent.
        boolean splitLayout = DeviceUtils2.isLargeScreen();

        landscape = BrowserEngine.getInstance().isLandscape();
        iconSize = ResourceHelper.getDimensionPixelSize(R.dimen.pg);
        textMargin = ResourceHelper.getDimensionPixelSize(R.dimen.po);
        heightRatio = splitLayout ? 0.5f : 0.84f;

        // The window has no title and a transparent background, so only rootLayout's themed
        // background shows. Neither outside taps nor cancel close the dialog; the back key still
        // reaches the overridden onBackPressed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        this.buildLayout();
    }

    /**
     * Builds the tree from top to bottom: icon, title, checkbox row, a 1px divider, then a row
     * holding continueButton, a 1px vertical divider and leaveButton. For example, a 720px-wide
     * portrait screen with a ratio of 0.84 gives a width of 604 (604.8 truncated), and each button
     * gets 604 >> 1 = 302.
     */
    void buildLayout()
    {

        LinearLayout.LayoutParams linearParams;
        Context context = BrowserEngine.getInstance().getContext();
        int dialgWidth;
        // In landscape the screen height, not the width, is scaled.
        if (BrowserEngine.getInstance().isLandscape())
        {
            dialgWidth = (int) (GdiMeasureImpl.getScreenHeight(context) * heightRatio);
        } else
        {
            dialgWidth = (int) (GdiMeasureImpl.getScreenWidth(context) * heightRatio);
        }

        rootLayout = new SkinLinearLayout(dialogContext);
        linearParams = new LinearLayout.LayoutParams(dialgWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(linearParams);
        rootLayout.setNormalImages(ViewBackgroundHelper.NONE, "theme_dialog_bg_color");
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        iconView = new QBImageView2(dialogContext);

        linearParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        if (landscape)
            linearParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.pi);
        else
            linearParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ph);

        linearParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconView.setLayoutParams(linearParams);
        iconView.setImageNormalIds("safety_high_danger_dlg_icon");
        // A click on the icon goes to the iconId branch of onClick.
        iconView.setId(iconId);
        iconView.setOnClickListener(this);
        rootLayout.addView(iconView);

        titleText = new ThemeTextView(dialogContext);
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        linearParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.pj);
        linearParams.leftMargin = textMargin;
        linearParams.rightMargin = textMargin;

        titleText.setLayoutParams(linearParams);
        titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleText.setTextColorNormalIds("theme_color_safety_pop_window_text");
        titleText.setTextSize(DimenConstants.Dp16);
        // With installPrompt the title is string a_l directly followed by a_m; no separator is
        // inserted here.
        if (installPrompt)
            titleText.setText(ResourceHelper.getStringById(R.string.a_l) + ResourceHelper.getStringById(R.string.a_m));
        else
            titleText.setText(ResourceHelper.getStringById(R.string.a_l));
        rootLayout.addView(titleText);

        checkRow = new SkinLinearLayout(dialogContext);

        // The row spans the full dialog width, and its children supply the side margins.
        linearParams = new LinearLayout.LayoutParams(dialgWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (landscape)
            linearParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.pl);
        else
            linearParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.pk);

        checkRow.setLayoutParams(linearParams);
        checkRow.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(checkRow);

        checkBox = new QBCheckBox(dialogContext);
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = textMargin;
        linearParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.pm);
        linearParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        checkBox.setLayoutParams(linearParams);
        // The box starts checked, so while the row is visible either button starts the download
        // unless the user unticks it.
        checkBox.setChecked(true);
        checkBox.setFocusable(true);
        checkRow.addView(checkBox);

        checkLabel = new ThemeTextView(dialogContext);
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.rightMargin = textMargin;
        linearParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        checkLabel.setLayoutParams(linearParams);
        checkLabel.setTextSize(DimenConstants.Dp16);
        checkLabel.setTextColorNormalIds("theme_color_safety_pop_window_text");
        checkRow.addView(checkLabel);

        // The row and both of its children are hidden together. onClick also tests checkBox's
        // visibility, so a hidden row means no download.
        if (installPrompt)
        {
            checkRow.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            checkLabel.setVisibility(View.GONE);
        } else
        {
            if (warningType == 0)
                checkLabel.setText(ResourceHelper.getStringById(R.string.a_n));
            else
                checkLabel.setText(ResourceHelper.getStringById(R.string.a_o));
        }

        divider = new SkinnableView(dialogContext);
        // A 1px horizontal line separating the content from the button row.
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        linearParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.pn);
        divider.setLayoutParams(linearParams);
        divider.setResourceKeys(ViewBackgroundHelper.NONE, "theme_dialog_space_line");

        rootLayout.addView(divider);

        buttonRow = new SkinLinearLayout(dialogContext);
        int buttonRowHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ii);
        linearParams = new LinearLayout.LayoutParams(dialgWidth, buttonRowHeight);
        buttonRow.setLayoutParams(linearParams);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(buttonRow);

        continueButton = new StyledButton(dialogContext, 6);
        // Each button gets half the dialog width through a right shift; an odd width such as 605
        // gives 302 each.
        linearParams = new LinearLayout.LayoutParams(dialgWidth >> 1, ViewGroup.LayoutParams.MATCH_PARENT);
        continueButton.setLayoutParams(linearParams);
        continueButton.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae1));
        continueButton.setText(ResourceHelper.getStringById(R.string.a_p));
        continueButton.setFocusable(true);
        continueButton.setId(continueId);
        continueButton.setOnClickListener(this);
        buttonRow.addView(continueButton);

        divider2 = new SkinnableView(dialogContext);
        linearParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        divider2.setLayoutParams(linearParams);
        divider2.setResourceKeys(ViewBackgroundHelper.NONE, "theme_dialog_space_line");
        buttonRow.addView(divider2);

        leaveButton = new StyledButton(dialogContext, 5);
        linearParams = new LinearLayout.LayoutParams(dialgWidth >> 1, ViewGroup.LayoutParams.MATCH_PARENT);
        leaveButton.setLayoutParams(linearParams);
        leaveButton.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae1));
        leaveButton.setText(ResourceHelper.getStringById(R.string.a_q));
        leaveButton.setFocusable(true);
        leaveButton.setId(leaveId);
        leaveButton.setOnClickListener(this);
        buttonRow.addView(leaveButton);

        setContentView(rootLayout);
    }

    @Override
    public void onOrientationChanged(Activity activity, int orientation)
    {
        // Each notification re-reads the engine's orientation. The orientation argument is not read.
        setLandscape(BrowserEngine.getInstance().isLandscape());
    }

    /**
     * Re-derives warningType and installPrompt exactly as the constructor does, then updates the
     * views built by buildLayout: widths of the root, the button row and the buttons, skins, title
     * text, and the checkbox row's margin, label and visibility. It dereferences every view field,
     * so it needs buildLayout to have run. The argument chooses the margins, while the width still
     * follows the engine's current orientation.
     */
    public void setLandscape(boolean landscape)
    {
        SecurityHelper.PimSecureState state = SecurityHelper.getPimSecureState();
        switch (state)
        {
            case INSTALL_ON:
            {
                warningType = 3;
                installPrompt = true;
                break;
            }
            case INSTALL_OFF:
            {
                warningType = 2;
                installPrompt = true;
                break;
            }
            case UNINSTALL:
            {
                int appStatus = AppTreasureDownloader.getInstance().queryApkStatus(AppTreasureDownloader.TYPE_PHONE_MANAGER);
                if(appStatus == 2)
                {
                    warningType = 1;
                }else
                {
                    warningType = 0;
                }
                installPrompt = false;
                break;
            }
        }

        // From here on, an unqualified landscape refers to the parameter, which now holds the same
        // value as the field.
        this.landscape = landscape;

        LinearLayout.LayoutParams linearParams;
        Context context = BrowserEngine.getInstance().getContext();
        int dialgWidth;
        if (BrowserEngine.getInstance().isLandscape())
        {
            dialgWidth = (int) (GdiMeasureImpl.getScreenHeight(context) * heightRatio);
        } else
        {
            dialgWidth = (int) (GdiMeasureImpl.getScreenWidth(context) * heightRatio);
        }

        // The width is changed in place on the existing layout params object.
        rootLayout.getLayoutParams().width = dialgWidth;
        rootLayout.setNormalImages(ViewBackgroundHelper.NONE, "theme_dialog_bg_color");

        iconView.setImageNormalIds("safety_high_danger_dlg_icon");

        titleText.setTextColorNormalIds("theme_color_safety_pop_window_text");

        if (installPrompt)
            titleText.setText(ResourceHelper.getStringById(R.string.a_l) + ResourceHelper.getStringById(R.string.a_m));
        else
            titleText.setText(ResourceHelper.getStringById(R.string.a_l));

        // Unlike buildLayout, this sets visibility in both directions, so a row hidden earlier
        // reappears once the state no longer calls for the install prompt.
        if (!installPrompt)
        {
            // New params replace the row's params so that its top margin follows the new
            // orientation.
            linearParams = new LinearLayout.LayoutParams(dialgWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (landscape)
                linearParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.pl);
            else
                linearParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.pk);

            checkRow.setLayoutParams(linearParams);

            checkBox.switchSkin();

            checkLabel.setTextColorNormalIds("theme_color_safety_pop_window_text");
            if (warningType == 0)
                checkLabel.setText(ResourceHelper.getStringById(R.string.a_n));
            else
                checkLabel.setText(ResourceHelper.getStringById(R.string.a_o));

            checkRow.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            checkLabel.setVisibility(View.VISIBLE);
        } else
        {
            checkRow.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            checkLabel.setVisibility(View.GONE);
        }

        divider.switchSkin();

        buttonRow.getLayoutParams().width = dialgWidth;
        continueButton.getLayoutParams().width = dialgWidth >> 1;
        continueButton.applyStyle();
        divider2.switchSkin();

        leaveButton.getLayoutParams().width = dialgWidth >> 1;
        leaveButton.applyStyle();
    }

    /**
     * The page address this dialog warns about, as passed to the constructor.
     */
    public String getUrl()
    {
        return url;
    }

    @Override
    public void dismiss()
    {
        // Removes the listener added in show before closing, so later rotations no longer reach
        // setLandscape.
        RotateScreenManager2.getInstance().removeListener(this);
        super.dismiss();
    }

    @Override
    public void onBackPressed()
    {
        // Back acts exactly like a click on continueButton: the statistic, the optional download,
        // goBack and dismiss.
        onClick(continueButton);
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches on the ids set in buildLayout; any other id does nothing and leaves the
        // dialog open.
        switch (view.getId())
        {
            // Always reports AWNA8. AWNA7 and the download follow only when the checkbox row is
            // shown and ticked. For example, warningType 0 gives a key beginning AWNA8_0-.
            case continueId:
            {
                StatManager3 smMgr = StatManager3.getInstance();
                smMgr.reportBehaviorOnce("AWNA8_" + warningType + "-" + SafetyConfig.getWifiDlMode() + "-"
                        + SafetyConfig.getTipShowMode());

                if (!installPrompt && checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked())
                {
                    smMgr.reportBehaviorOnce("AWNA7_" + warningType + "-" + SafetyConfig.getWifiDlMode() + "-"
                            + SafetyConfig.getTipShowMode());

                    AppTreasureDownloader.getInstance().startDownload(
                            AppTreasureDownloader.TYPE_PHONE_MANAGER);
                }

                // The browser goes back before the dialog closes.
                BrowserEngine.getInstance().goBack();

                dismiss();
                break;
            }
            case leaveId:
            {
                // Only the host of url is stored, and this happens before any other step of this
                // branch.
                SafetySettingManager.getInstance().setCurrentUrl(UrlUtils.getHost(url));

                // The same optional download as the continue branch, with the same AWNA7 key.
                if (!installPrompt && checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked())
                {
                    StatManager3.getInstance().reportBehaviorOnce(
                            "AWNA7_" + warningType + "-" + SafetyConfig.getWifiDlMode() + "-"
                                    + SafetyConfig.getTipShowMode());

                    AppTreasureDownloader.getInstance().startDownload(
                            AppTreasureDownloader.TYPE_PHONE_MANAGER);
                }

                if (webPage != null)
                {
                    // A null result skips both the script and the reload, but the dialog is still
                    // dismissed.
                    SecurityInfo info = BrowserEngine.getInstance().getSecurityManager().checkHostResult(url);

                    if (info != null)
                    {
                        StatManager3.getInstance().reportBehaviorOnce(
                                "AWNA9_" + warningType + "-" + SafetyConfig.getWifiDlMode()
                                        + "-" + SafetyConfig.getTipShowMode());

                        // go back in history, then load the url again shortly after
                        webPage.onMenuAction("javascript:window.history.back();",
                                (byte) 0);

                        // The no-argument Handler binds to the current thread's Looper, which is
                        // the UI thread because this runs from a click. Loading url 100 ms after
                        // the history.back script is sent issues the back navigation first.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The Runnable reads the dialog's webPage and url fields, so the
                                // load still runs after the dismiss below.
                                webPage.onMenuAction(url, (byte) 0);
                            }
                        }, 100);
                    }
                }
                // The dialog closes at once, and the delayed load fires after it.
                dismiss();
                break;
            }
            // Opens the security window at the level found for url, if there is one, and always
            // closes the dialog.
            case iconId:
            {
                SecurityInfo info = BrowserEngine.getInstance().getSecurityManager().checkHostResult(url);

                if (info != null)
                {
                    StatManager3.getInstance().reportBehaviorOnce("AWNA203");

                    SecurityHelper.showSecurityWindow(info.level, url);
                }

                dismiss();
                break;
            }
        }
    }

    @Override
    public void show()
    {
        super.show();

        // Registered only once the dialog is shown and removed again in dismiss, so setLandscape
        // runs only while the dialog is up.
        RotateScreenManager2.getInstance().addListener(this);

        // Records the display along with the current warningType and the two SafetyConfig modes.
        StatManager3.getInstance().reportBehaviorOnce(
                "AWNA3_" + warningType + "-" + SafetyConfig.getWifiDlMode() + "-"
                        + SafetyConfig.getTipShowMode());
    }
}
