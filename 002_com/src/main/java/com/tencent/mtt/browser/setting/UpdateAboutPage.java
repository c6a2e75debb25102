/*
 * Builds the about/update page for the browser's settings screen. onShelfRefreshed lays out the
 * top card: an icon, a pre-wrapped description, optional version rows, a DownloadButton and a link
 * label. endTouch then adds a second block anchored below that card; it holds an online-reading
 * label with a divider (left out when loadLocalX5 is set) and the full content text. While laying
 * out the card, the button's integer buttonState is chosen from loadLocalX5, the X5 core switch,
 * and the download and task status; onClick switches on that value to start or restart a download,
 * open the downloaded file, or show one of two exit dialogs. The handler field posts the banner
 * dialog to the thread that created the page.
 */
package com.tencent.mtt.browser.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.update.dialog.UpdateAnimationView;
import com.tencent.mtt.browser.update.dialog.UpdateDialogs;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateAboutPage extends UpgradeDialogView {
    public UpdateAboutPage(Bundle arguments) {
        super(arguments);
    }

    /**
     * Constructed without a Looper argument, so it binds to the Looper of the thread that creates
     * the page, and posted Runnables run there.
     */
    Handler handler = new Handler();

    /**
     * Disables update checks and marks the update dialog as shown before the dialog is posted. It
     * then shows a banner dialog that back cannot dismiss and whose only action, the left button,
     * stays disabled until the banner animation ends.
     */
    private void showUpdateDialog() {
        BrowserEngine.getInstance().getSettings().setUpdateCheckEnabled(false);
        BrowserEngine.getInstance().getSettings().setUpdateDialogShown(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                String title = ResourceHelper.getStringById(R.string.a8l);
                String content = ResourceHelper.getStringById(R.string.a91);
                String cancelText = ResourceHelper.getStringById(R.string.acr);

                // The animation listener is the only place the left button gets enabled: on
                // onAnimationEnd it relabels the button, restyles it GREEN and enables it.
                dialog = updateDialogs.buildBannerDialog(title, content,
                        cancelText, null, false,
                        new UpdateAnimationView.AnimationListener() {
                            @Override
                            public void onAnimationEnd() {
                                StyledButton button = dialog.getLeftButton();
                                if (button != null) {
                                    button.setText(ResourceHelper.getStringById(R.string.acq));
                                    dialog.styleButton(CommonDialog.ButtonType.GREEN, button);
                                    button.setEnabled(true);
                                }
                            }
                        });

                // With back disabled and the button initially disabled, the user cannot leave the
                // dialog until the animation has finished.
                dialog.setBackKeyEnabled(false);

                // Starts the button in DEFAULT style and disabled; the animation listener above
                // reverses both later.
                StyledButton button = dialog.getLeftButton();
                if (button != null) {
                    dialog.styleButton(CommonDialog.ButtonType.DEFAULT, button);
                    button.setEnabled(false);
                }

                dialog.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only id 100 does anything: it exits the app and then dismisses the
                        // dialog; every other id is ignored.
                        switch (view.getId()) {
                            case 100:
                                BrowserEngine.getInstance().exitApp();
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.show();

                // Called after show(), once the dialog built from the banner is on screen.
                updateDialogs.hideBanner();

            }


            // These are fields of the anonymous Runnable so that the nested listeners can reach
            // the dialog; each post creates a new UpdateDialogs.
            CommonDialog dialog = null;
            UpdateDialogs updateDialogs = new UpdateDialogs();
        });
    }

    /**
     * Builds the top card and tags it with firstId, the id that endTouch anchors its block below.
     * The button's buttonState and visual state are fixed here, and onClick later depends on them.
     */
    @Override
    protected void onShelfRefreshed() {
        SkinLinearLayout rl = new SkinLinearLayout(getContext()) {
            @Override
            public void switchSkin() {
                setBackgroundDrawable(ResourceHelper
                        .getDrawable(com.tencent.mtt.R.drawable.theme_item_bg_normal));
            }
        };
        rl.setOrientation(SkinLinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rllp.setMargins(sidePadding, topMargin, sidePadding, bottomMargin);
        rl.setBackgroundDrawable(ResourceHelper
                .getDrawable(com.tencent.mtt.R.drawable.theme_item_bg_normal));

        rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // endTouch uses this id in a RelativeLayout.BELOW rule, so the card must carry it when the
        // second block is added.
        rl.setId(firstId);
        rootLayout.addView(rl, rllp);

        // 中间部分，包括图片和文字显示
        SkinLinearLayout centerLine = new SkinLinearLayout(getContext());
        LinearLayout.LayoutParams centerlp = new LinearLayout.LayoutParams(
                ResourceHelper.getDimensionPixelOffset(R.dimen.a3g),
                ResourceHelper.getDimensionPixelOffset(R.dimen.a3f));
        centerlp.topMargin = ResourceHelper
                .getDimensionPixelOffset(R.dimen.a3e);
        centerlp.gravity = Gravity.CENTER_HORIZONTAL;
        centerLine.setGravity(Gravity.CENTER_HORIZONTAL);
        centerLine.setOrientation(LinearLayout.HORIZONTAL);
        rl.addView(centerLine, centerlp);

        // 中间部分底图
        QBImageView2 image = new QBImageView2(getContext()) {
            @Override
            public void switchSkin() {
                // Picks the bitmap again through onRefreshStopped on every skin switch, so the
                // icon keeps following loadLocalX5 and upgradeType.
                setImageBitmap(UpdateAboutPage.this.onRefreshStopped());
                setScaleType(ImageView.ScaleType.FIT_XY);
                setAlpha(ResourceHelper.getAlpha(com.tencent.mtt.R.color.theme_common_128_alpha));
                super.switchSkin();
            }
        };
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
                ResourceHelper.getDimensionPixelOffset(R.dimen.a3m),
                ResourceHelper.getDimensionPixelOffset(R.dimen.a3l));

        image.setUseMaskForNightMode(true);
        image.setImageBitmap(onRefreshStopped());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        centerLine.addView(image, imageLp);

        // 中间文字部分
        ResourceHelper.getDimensionPixelOffset(R.dimen.a3d);
        SkinLinearLayout textLinearLayout = new SkinLinearLayout(getContext());
        textLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        textLp.gravity = Gravity.CENTER;
        textLp.leftMargin = ResourceHelper
                .getDimensionPixelOffset(R.dimen.a3o);
        centerLine.addView(textLinearLayout, textLp);
        // 详细说明文字
        String labelText = StringUtils.getWrapString(description, textSize,
                ResourceHelper.getDimensionPixelOffset(R.dimen.a3n));
        // The text was wrapped in advance by StringUtils.getWrapString for textSize and the width
        // in a3n, so the label shows those line breaks as given.
        ThemeTextView label = createLabel(labelText,
                com.tencent.mtt.R.color.setting_browser_update_dialog_about_label_text,
                textSize);
        LinearLayout.LayoutParams labellp = (LinearLayout.LayoutParams) label
                .getLayoutParams();
        if (loadLocalX5) {
            labellp.topMargin = ResourceHelper
                    .getDimensionPixelOffset(R.dimen.a3p);
        }
        textLinearLayout.addView(label, labellp);

        // Only upgradeType 3 adds the row of version entries under the description.
        if (upgradeType == 3) {
            // 版本号文字
            SkinLinearLayout versionListLayout = createVersionRow();
            textLinearLayout.addView(versionListLayout);
        }
        // Outside local X5 mode, adds a smaller second label built from the a80 string followed by
        // buildText.
        if (!loadLocalX5) {
            String versionStringText = ResourceHelper
                    .getStringById(R.string.a80)
                    + buildText;
            labelText = versionStringText;
            ((LinearLayout.LayoutParams) label.getLayoutParams()).topMargin = ResourceHelper
                    .getDimensionPixelOffset(R.dimen.a67);
            ThemeTextView subLabel = createLabel(
                    labelText,
                    com.tencent.mtt.R.color.setting_browser_update_dialog_about_label_text,
                    ResourceHelper.getDimensionPixelOffset(R.dimen.hh));
            textLinearLayout.addView(subLabel);
        }
        // 更新按钮
        updateButton = new DownloadButton();
        updateButton.setStateProvider(this);
        updateButton
                .setText(ResourceHelper.getStringById(R.string.a7t));
        updateButton.setTaskType(upgradeType);
        updateButton.setSizeText(versionText);
        // Local X5 mode ignores download status entirely; the choice depends only on the X5 core
        // switch: off gives state 108/1009, on gives 109/1010.
        if (loadLocalX5) {
            // 1009 makes a click open showUpdateDialog. 1010 makes it open the showExitConfirmDialog
            // confirmation.
            if (!EngineConfig.getInstance().isX5Core()) {//X5开关was off,shut down app
                updateButton.buttonState = 1009;
                updateButton.setState(108);
            } else {
                updateButton.buttonState = 1010;
                updateButton.setState(109);
            }
        } else {
            // Checked in priority order: a downloaded file wins over a download in progress, which
            // wins over the stored task status. Only the in-progress branch registers the button
            // with the plugin manager.
            if (isFileDownloaded()) {
                updateButton.buttonState = 1001;
                updateButton.setState(102);
            }  else if (isDownloading() ) {
                updateButton.buttonState = 1003;
                updateButton.setState(101);
                BrowserEngine.getInstance().getPluginManager()
                        .register(updateButton);

            } else {
                // Maps the task status to a buttonState. 5 gives 1004, 6 and 7 give 1005, and 1006
                // or any other value gives the fresh-download state 110/1000. For example, status
                // 7 shows state 104 with buttonState 1005, and a click then calls startDownload
                // again.
                int status = getTaskStatus();
                // 1006 ends up in the same state 110/1000 as the switch's default case.
                if (status != 1006) {
                    switch (status) {
                        case 5:
                            if (loadLocalX5) {
                                updateButton.setVersionText(fileSize);
                                updateButton.setState(106);
                            } else {
                                updateButton.setState(103);
                            }
                            updateButton.buttonState = 1004;
                            break;
                        case 6:
                        case 7:
                            updateButton.setState(104);
                            updateButton.buttonState = 1005;
                            break;
                        default:
                            updateButton.setState(110);
                            updateButton.buttonState = 1000;
                            break;
                    }
                } else {
                    updateButton.setState(110);
                    updateButton.buttonState = 1000;
                }
            }
        }

        updateButton.setOnClickListener(this);
        // The download URL doubles as the button's task name.
        updateButton.setTaskName(getDownloadUrl());
        updateButton.setTextSize(textSize);
        LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(
                ResourceHelper.getDimensionPixelOffset(R.dimen.a3i),
                ResourceHelper.getDimensionPixelOffset(R.dimen.a3h));
        btnlp.topMargin = ResourceHelper
                .getDimensionPixelOffset(R.dimen.a3j);
        btnlp.bottomMargin = ResourceHelper
                .getDimensionPixelOffset(R.dimen.a3k);
        btnlp.gravity = Gravity.CENTER_HORIZONTAL;
        rl.addView(updateButton, btnlp);
        // Link label under the button. Its bottom margin is half of a3k, e.g. an a3k of 20px gives
        // 10px by integer division.
        ThemeTextView linkLabel = createLabel(
                ResourceHelper.getStringById(R.string.a8r),
                com.tencent.mtt.R.color.setting_browser_update_dialog_about_label_text,
                ResourceHelper.getDimensionPixelOffset(R.dimen.hj));
        linkLabel
                .setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.share_ctrl_link_text));
        LinearLayout.LayoutParams labellinkLp = (LinearLayout.LayoutParams) linkLabel
                .getLayoutParams();
        labellinkLp.gravity = Gravity.CENTER_HORIZONTAL;
        labellinkLp.bottomMargin = ResourceHelper
                .getDimensionPixelOffset(R.dimen.a3k) / 2;
        rl.addView(linkLabel);
    }

    /**
     * Returns the X5-available icon when loadLocalX5 is set or upgradeType is 4, otherwise the
     * generic update icon; the card's image and its skin switch both call this.
     */
    @Override
    protected Bitmap onRefreshStopped() {
        if (loadLocalX5) {
            return ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.core_update_x5_available);
        } else if (upgradeType == 4) {
            return ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.core_update_x5_available);
        }
        return ResourceHelper
                .getBitmapById(com.tencent.mtt.R.drawable.setting_update_dialog_icon);
    }

    /**
     * Shown for buttonState 1010. Button id 100 turns update checks back on and exits the app; id
     * 101 only dismisses. This is the opposite of showUpdateDialog, which turns checks off.
     */
    protected void showExitConfirmDialog() {
        final DialogBuilder builder = new DialogBuilder();
        builder.setButton1(ResourceHelper.getStringById(R.string.a90));
        builder.setButton2(ResourceHelper.getStringById(R.string.be));
        final CommonDialog dialog = builder.build();
        String text = ResourceHelper.getStringById(R.string.a8n);
        dialog.addDefaultText(text);
        dialog.setButtonTypes(CommonDialog.ButtonType.RED, 0);
        final View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case 100:
                        // Re-enables update checks before exitApp so the setting is written before
                        // the app closes.
                        BrowserEngine.getInstance().getSettings()
                                .setUpdateCheckEnabled(true);
                        BrowserEngine.getInstance().exitApp();
                        dialog.dismiss();
                        break;
                    case 101:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }

        };
        dialog.setClickListener(clickListener);
        dialog.show();
    }

    /**
     * Adds the second block as a RelativeLayout child placed below the view with firstId, so the
     * card from onShelfRefreshed sits above it.
     */
    @Override
    protected void endTouch() {
        // 省略的在线阅读全文
        SkinLinearLayout rl = new SkinLinearLayout(getContext());
        rl.setOrientation(SkinLinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.BELOW, firstId);
        rootLayout.addView(rl, rllp);

        // Adds the label and divider unless in local X5 mode; the content text follows either way.
        loadOnLine(rl);

        ThemeTextView tv = new ThemeTextView(getContext()) {
            @Override
            public void switchSkin() {
                setTextColor(ResourceHelper
                        .getColor(com.tencent.mtt.R.color.setting_browser_update_dialog_title_text));
                super.switchSkin();
            }
        };
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setTextColor(ResourceHelper
                .getColor(com.tencent.mtt.R.color.setting_browser_update_dialog_title_text));
        mParams.setMargins(leftPadding, topPadding, leftPadding, 0);
        tv.setTextSize(textSize);
        // Replaces every "\n" in contentText with "\r\n", e.g. "a\nb" becomes "a\r\nb"; a "\r\n"
        // already present becomes "\r\r\n".
        Matcher matcher = Pattern.compile("\n").matcher(contentText);
        tv.setText(matcher.replaceAll("\r\n"));

        // Adds a31 pixels of extra spacing between lines and keeps the spacing multiplier at 1.0.
        tv.setLineSpacing(
                ResourceHelper.getDimensionPixelSize(R.dimen.a31), 1.0f);
        rl.addView(tv, mParams);
    }

    /**
     * Adds an online-reading label followed by a thin divider to the given block; in local X5 mode
     * it returns before adding anything.
     */
    private void loadOnLine(SkinLinearLayout rl) {
        if (loadLocalX5) {
            return;
        }
        ThemeTextView tv = createLabel(
                ResourceHelper.getStringById(R.string.a82),
                com.tencent.mtt.R.color.setting_browser_update_dialog_about_label_text,
                textSize);
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
        mParams.setMargins(leftPadding, 0, 0, bottomPadding);
        rl.addView(tv, mParams);

        // dividerDrawable's alpha is changed in place and the drawable itself is the background,
        // so the skin switch resets the alpha before applying it again.
        SkinnableView v = new SkinnableView(getContext()) {
            @Override
            public void switchSkin() {
                dividerDrawable
                        .setAlpha(ResourceHelper
                                .getAlpha(com.tencent.mtt.R.color.setting_browser_update_dialog_line_alpha));
                setBackgroundDrawable(dividerDrawable);
                super.switchSkin();
            }
        };
        // The divider is as tall as the drawable's intrinsic height and fills the width, inset by
        // a3p on the left and a3q on the right.
        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dividerDrawable.getIntrinsicHeight());
        dividerDrawable
                .setAlpha(ResourceHelper
                        .getAlpha(com.tencent.mtt.R.color.setting_browser_update_dialog_line_alpha));
        vParams.leftMargin = ResourceHelper
                .getDimensionPixelSize(R.dimen.a3p);
        vParams.rightMargin = ResourceHelper
                .getDimensionPixelSize(R.dimen.a3q);
        v.setBackgroundDrawable(dividerDrawable);
        rl.addView(v, vParams);
    }

    /**
     * Dispatches on the buttonState set in onShelfRefreshed or updated here. A null view is
     * ignored, and any non-null view is cast to DownloadButton.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int mode = ((DownloadButton) v).buttonState;
            switch (mode) {
                case 1000:
                    // Starts the download, shows state 101 (the same state a running download gets
                    // in layout) and calls notifyDismiss.
                    startDownload(getDownloadUrl());
                    updateButton.setState(101);
                    notifyDismiss();
                    break;
                // Opens the file with FileOpenHelper if it still exists. If the file is gone, the
                // button falls back to state 100 with buttonState 1000, so the next click
                // downloads again.
                case 1001:
                    if (isFileDownloaded()) {
                        FileOpenHelper.openFile(downloadDir, fileName, 3);
                        break;
                    }
                    updateButton.setState(100);
                    updateButton.buttonState = 1000;
                    break;
                // Both paused/failed-style states restart the same URL without changing the
                // button's visual state here.
                case 1004:
                case 1005:
                    startDownload(getDownloadUrl());
                    break;
                case 1009:
                    showUpdateDialog();
                    break;
                case 1010:
                    showExitConfirmDialog();
                    break;
                default:
                    break;
            }
        }
    }
}
