/*
 * Builds a scrollable upgrade panel from a Bundle carrying an UpgradeRsp, then moves a
 * DownloadButton through download states. The constructor loads fields from the bundle, and
 * isVertical rebuilds a root RelativeLayout with three parts. The header card (onShelfRefreshed)
 * holds the icon, description, version and build labels and the button; the content section
 * (endTouch) sits below it, and the footer text (isHorizontal) sits at the bottom. The button's
 * starting state comes from download-manager queries keyed on getDownloadUrl. Clicks dispatch on
 * buttonState, and a download listener posts codes to UpdateHandler, which resets the button.
 */
package com.tencent.mtt.browser.setting;

import MTT.UpgradeRsp;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.BrowserDialog;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.update.dialog.IncrementalUpdateManager;
import com.tencent.mtt.browser.update.dialog.UpdateManager;
import com.tencent.mtt.browser.update.dialog.UpdateTextParser;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.io.File;
import java.util.regex.Pattern;

public class UpgradeDialogView extends OrientedScrollView implements View.OnClickListener {
    /**
     * When non-null, notifyDismiss closes this dialog after a download is started or resumed.
     */
    protected BrowserDialog dismissListener;
    /**
     * Filled from upgradeResponse.fullSize; shown after a label, or for types 3 and 5 formatted as
     * a size and struck through in createVersionRow.
     */
    protected String versionText;
    protected String contentText;
    protected String buildText;
    protected String description;
    protected String downloadUrl;
    /**
     * Filled from upgradeResponse.diffUrl; getDownloadUrl returns it instead of downloadUrl when
     * upgradeType is 3 or 5.
     */
    protected String x5DownloadUrl;
    /**
     * downloadDir and fileName are written as a side effect of isFileDownloaded; onClick's 1001
     * branch calls that method first so both hold the current task's location.
     */
    protected String downloadDir;
    protected String fileName;
    /**
     * Filled from upgradeResponse.patchSize and shown as the third, coloured size in
     * createVersionRow.
     */
    protected String fileSize;
    protected UpgradeRsp upgradeResponse;
    protected DownloadButton updateButton;
    /**
     * Created in the constructor before any layout, so the listener registered in startDownload
     * always has a handler to post to.
     */
    UpdateHandler messageHandler = null;

    /**
     * Stays -1 when the bundle has no response; -1 matches none of the type checks, so it gets
     * downloadUrl, the setting icon and the plain version label.
     */
    protected int upgradeType = -1;
    /**
     * A pixel offset that is later handed to setTextSize for the labels, content text and button.
     */
    protected int textSize = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hl);
    QBRelativeLayout rootLayout;

    /**
     * Fixed height of the header card built in onShelfRefreshed.
     */
    protected int itemHeight = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a3_);
    protected final int topMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a3b);
    protected final int bottomMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a3c);
    protected final int bottomPadding = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.a3u);
    protected final int leftPadding = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.a3s);
    protected final int topPadding = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.a3t);
    protected final int sidePadding = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.a3r);
    protected Drawable dividerDrawable = ResourceHelper.getDrawable(R.drawable.setting_update_version_comment_line);

    /**
     * View id given to the header card so endTouch can place its section BELOW it.
     */
    int firstId = 1;
    int secondId = 2;
    int thirdId = 3;
    /**
     * Read from the bundle key "loadLoaclX5" only when an UpgradeRsp is present; otherwise stays
     * false.
     */
    boolean loadLocalX5 = false;

    /**
     * Uses the browser engine's context rather than a caller-supplied one. The order matters: the
     * handler comes first, then the bundle fields, then isVertical, which reads those fields to
     * build the views. A null bundle still builds the panel, with null texts.
     */
    public UpgradeDialogView(Bundle data) {
        super(BrowserEngine.getInstance()
                .getContext());

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        messageHandler = new UpdateHandler();
        loadFromBundle(data);
        isVertical();
    }

    /**
     * The switchSkin override re-applies colorId after the base skin switch, so the text colour
     * follows theme changes. The returned label carries LinearLayout params, which endTouch relies
     * on when it casts getLayoutParams.
     */
    protected ThemeTextView createLabel(String text, final int colorId, int size) {
        ThemeTextView label = new ThemeTextView(getContext()) {
            @Override
            public void switchSkin() {
                super.switchSkin();

                setTextColor(ResourceHelper.getColor(colorId));
            }
        };

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        label.setText(text);
        label.setTextSize(size);
        label.setTextColor(ResourceHelper.getColor(colorId));
        label.setGravity(Gravity.LEFT);
        label.setLayoutParams(params);

        return label;
    }

    protected void onShelfRefreshed() {
        // Re-applies the background on skin switch; the same drawable is also set directly below
        // so it shows before any switch.
        SkinLinearLayout titlelayout = new SkinLinearLayout(getContext()) {
            @Override
            public void switchSkin() {
                setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.theme_item_bg_normal));
            }
        };
        titlelayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams titlelp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        titlelp.setMargins(sidePadding, topMargin, sidePadding, bottomMargin);
        titlelayout.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.theme_item_bg_normal));
        // -1 is RelativeLayout.TRUE, so the card is pinned to the parent's top.
        titlelp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        titlelayout.setId(firstId);
        rootLayout.addView(titlelayout, titlelp);
        SkinLinearLayout innerlayout = new SkinLinearLayout(getContext());
        LinearLayout.LayoutParams innerlp = new LinearLayout.LayoutParams(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a3g), ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a3f));
        innerlp.topMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a3e);
        innerlp.gravity = Gravity.CENTER_HORIZONTAL;
        innerlayout.setGravity(Gravity.CENTER_HORIZONTAL);
        innerlayout.setOrientation(LinearLayout.HORIZONTAL);
        titlelayout.addView(innerlayout, innerlp);
        //iconview
        QBImageView2 iconview = new QBImageView2(getContext()) {
            @Override
            public void switchSkin() {
                setImageBitmap(UpgradeDialogView.this.onRefreshStopped());
                setScaleType(ImageView.ScaleType.CENTER);
                setAlpha(ResourceHelper.getAlpha(R.color.theme_common_128_alpha));
                super.switchSkin();
            }
        };
        iconview.setUseMaskForNightMode(true);
        LinearLayout.LayoutParams iconlp = new LinearLayout.LayoutParams(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a3m), ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a3l));
        iconview.setImageBitmap(onRefreshStopped());
        iconview.setScaleType(ImageView.ScaleType.CENTER);
        innerlayout.addView(iconview, iconlp);
        //Descview
        SkinLinearLayout textlayout = new SkinLinearLayout(getContext());
        textlayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textlp.leftMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a3o);
        // The description is passed through getWrapString with textSize and a width dimension
        // before it becomes a label.
        textlayout.addView(createLabel(StringUtils.getWrapString(this.description, textSize, ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a3n)), R.color.setting_browser_update_dialog_about_label_text, textSize));
        innerlayout.addView(textlayout, textlp);

        // Types 3 and 5 get the three-part size row from createVersionRow; every other type gets a
        // single label built from a prefix string and versionText.
        if (upgradeType == 3 || upgradeType == 5) {
            textlayout.addView(createVersionRow());
        } else {
            textlayout.addView(createLabel(ResourceHelper.getStringById(com.android.browserirob.R.string.a81) + this.versionText, R.color.setting_browser_update_dialog_about_label_text, ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hh)));
        }

        textlayout.addView(createLabel(ResourceHelper.getStringById(com.android.browserirob.R.string.a80) + this.buildText, R.color.setting_browser_update_dialog_about_label_text, ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hh)));
        // The button must exist before the state checks below, because isDownloading writes
        // progress and a task name into updateButton.
        updateButton = new DownloadButton();
        updateButton.setStateProvider(this);
        updateButton.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.a7t));
        updateButton.setTaskType(upgradeType);

        // Checks run in order: a finished file wins, then an unfinished task with progress, then
        // getTaskStatus. Each branch pairs a buttonState, which onClick reads, with a setState
        // display value. Example: a task with status 6 gives setState(104) and buttonState 1005,
        // so the next click calls startDownload and resumes it.
        if (isFileDownloaded()) {
            updateButton.buttonState = 1001;
            updateButton.setState(102);
        } else if (isDownloading()) {
            updateButton.buttonState = 1003;
            updateButton.setState(101);
            // The observer is registered here only for a running task; startDownload registers it
            // in the other cases.
            BrowserEngine.getInstance().getPluginManager().addTaskObserver(updateButton);
        } else {
            int status = this.getTaskStatus();
            if (status == 5) {
                updateButton.setState(103);
                updateButton.buttonState = 1004;
            } else if (status == 6 || status == 7) {
                updateButton.setState(104);
                updateButton.buttonState = 1005;
            } else if (status == 1006) {
                updateButton.setState(100);
                updateButton.buttonState = 1000;
            } else {
                updateButton.setState(100);
                updateButton.buttonState = 1000;
            }
        }

        updateButton.setOnClickListener(this);
        // Runs after the state checks, so this URL replaces any task URL that isDownloading
        // assigned.
        updateButton.setTaskName(getDownloadUrl());
        updateButton.setTextSize(textSize);
        LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a3i), ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a3h));
        buttonLayoutParam.topMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a3j);
        buttonLayoutParam.bottomMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a3k);
        buttonLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;

        titlelayout.addView(updateButton, buttonLayoutParam);
    }


    /**
     * A null bundle or a missing "upgradeRsp" leaves every field at its default. The field mapping
     * is not name for name: versionText comes from fullSize, fileSize from patchSize, and
     * x5DownloadUrl from diffUrl.
     */
    protected void loadFromBundle(Bundle dataBundle) {
        if (dataBundle != null) {
            upgradeResponse = (UpgradeRsp) dataBundle.getSerializable("upgradeRsp");

            if (upgradeResponse != null) {
                loadLocalX5 = dataBundle.getBoolean("loadLoaclX5");
                this.upgradeType = upgradeResponse.upgradeType;
                this.versionText = upgradeResponse.fullSize;
                this.contentText = upgradeResponse.updateText;
                this.buildText = upgradeResponse.g;
                this.description = upgradeResponse.title;
                this.downloadUrl = upgradeResponse.downloadUrl;
                this.fileSize = upgradeResponse.patchSize;
                this.x5DownloadUrl = upgradeResponse.diffUrl;
                // contentText keeps the raw updateText unless the parser returns a result, in
                // which case its plainText replaces it.
                UpdateTextParser.ParsedText parsedText = UpdateTextParser
                        .parseUpdateText(this.contentText, upgradeResponse.upgradeType,
                                upgradeResponse.patchSize, upgradeResponse.fullSize, false);
                if (parsedText != null) {
                    this.contentText = parsedText.plainText;
                }
            }
        }
    }

    /**
     * An empty url returns with no change to the button. An existing task is looked up by
     * getDownloadUrl(), not by the url argument, and is resumed instead of creating a new one. In
     * that case the button shows 101 and the dialog is dismissed.
     */
    protected void startDownload(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        DownloadManager2 downloadManager = BrowserEngine.getInstance().getPluginManager();
        DownloadTask2 task = downloadManager.findTaskByUrl(getDownloadUrl());

        if (task != null) {
            downloadManager.resumeTask(task);
            updateButton.setState(101);
            notifyDismiss();
            updateButton.setTaskName(task.getTaskUrl());
        } else {
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.url = url;
            downloadTask.canSplit = false;
            downloadTask.scene = 3;

            // Types 2, 4 and 5 set contentType to the core directory path. Type 3 overrides it
            // with the download directory, ORs 0x800 into status and adds the UpdateManager
            // redirect URL.
            if (upgradeType == 2 || upgradeType == 4 || upgradeType == 5) {
                downloadTask.contentType = BrowserFileHelper.getCoreDir().toString();
            }

            if (upgradeType == 3) {
                downloadTask.status |= 0x800;
                downloadTask.contentType = BrowserFileHelper.getDownloadDir().toString();
                downloadTask.redirectUrl = com.tencent.mtt.browser.update.dialog.UpdateManager.getInstance().getRedirectUrl();
            }

            task = downloadManager.createDownloadTask(downloadTask);

            // If no task is created, the method returns before any listener or observer is added.
            if (task == null) {
                return;
            }

            // The security check receives the new task's file name along with the url.
            BrowserEngine.getInstance().getSecurityManager()
                    .checkDownload(url, task.getFileName(), 1, null, false);
            // The task is hidden from notifications and marked internal.
            task.setShowNotification(false);
            task.setInternalTask(true);

            if (upgradeType == 2 || upgradeType == 4) {
                task.setIcon(ResourceHelper.getBitmapById(R.drawable.application_icon));
            }

            if (upgradeType == 3) {
                task.setTaskFlags(1L);
                task.setIcon(ResourceHelper.getBitmapById(R.drawable.application_icon));

                // Extra info joins diffMd5, diffUrl, qarMd5 and downloadUrl with commas in that
                // order. A null field becomes the text "null" through string concatenation, for
                // example "m1,u1,null,u2".
                if (upgradeResponse != null) {
                    task.setExtraInfo(upgradeResponse.diffMd5
                            + "," + upgradeResponse.diffUrl
                            + "," + upgradeResponse.qarMd5
                            + "," + upgradeResponse.downloadUrl);
                }
            }

            // Reacts only to task info whose url equals the url argument. The handled flag lets
            // this listener post at most one message. Type 4 posts 103; type 3 posts 102 and marks
            // the UpdateManager update as cancelled; all other types post 102. Posting through
            // messageHandler moves the button update onto the handler's thread.
            downloadManager.addTaskInfoListener(new DownloadManager2.TaskInfoListener() {
                boolean handled = false;

                @Override
                public void onTaskInfoChanged(DownloadTask task) {
                    if (task != null && !TextUtils.isEmpty(task.url) && task.url.equals(url)) {

                        if (!handled) {
                            handled = true;
                            if (upgradeType == 4) {
                                messageHandler.sendEmptyMessage(103);
                            } else if (upgradeType == 3) {
                                messageHandler.sendEmptyMessage(102);
                                UpdateManager.getInstance().setCancelled(true);
                            } else {
                                messageHandler.sendEmptyMessage(102);
                            }
                        }
                    }
                }
            });
            updateButton.setTaskName(task.getTaskUrl());
        }

        // Reached after a resume or a successful creation, so the button observes the task in both
        // cases.
        BrowserEngine.getInstance().getPluginManager().addTaskObserver(updateButton);
    }

    /**
     * Types 2, 4 and 5 get the core-update bitmap; every other type, including -1, gets the
     * settings update icon.
     */
    protected Bitmap onRefreshStopped() {
        return (upgradeType == 2
                || upgradeType == 4
                || upgradeType == 5)
                ? ResourceHelper.getBitmapById(R.drawable.core_update_x5_unavailable)
                : ResourceHelper.getBitmapById(R.drawable.setting_update_dialog_icon);
    }

    /**
     * Builds the section anchored BELOW the header card: a heading label, a divider line, then the
     * release notes in contentText.
     */
    protected void endTouch() {
        SkinLinearLayout layout = new SkinLinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, firstId);
        rootLayout.addView(layout, params);

        ThemeTextView label = createLabel(ResourceHelper.getStringById(
                com.android.browserirob.R.string.a82),
                R.color.setting_browser_update_dialog_about_label_text, textSize);
        // The cast holds because createLabel always assigns LinearLayout params; the margins are
        // changed in place.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) label.getLayoutParams();
        lp.setMargins(leftPadding, 0, 0, bottomPadding);
        layout.addView(label, lp);

        SkinnableView separator = new SkinnableView(getContext()) {
            @Override
            public void switchSkin() {
                dividerDrawable.setAlpha(ResourceHelper.getAlpha(
                        R.color.setting_browser_update_dialog_line_alpha));
                setBackgroundDrawable(dividerDrawable);

                super.switchSkin();
            }
        };
        // The divider is as tall as the drawable's intrinsic height. Alpha is set on the shared
        // dividerDrawable both here and in switchSkin.
        LinearLayout.LayoutParams params2 = new LinearLayout.
                LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dividerDrawable.getIntrinsicHeight());
        dividerDrawable.setAlpha(ResourceHelper.getAlpha(
                R.color.setting_browser_update_dialog_line_alpha));
        params2.leftMargin = ResourceHelper.getDimensionPixelSize(
                com.android.browserirob.R.dimen.a3p);
        params2.rightMargin = ResourceHelper.getDimensionPixelSize(
                com.android.browserirob.R.dimen.a3q);
        separator.setBackgroundDrawable(dividerDrawable);
        layout.addView(separator, params2);

        ThemeTextView contentTextView = new ThemeTextView(getContext()) {
            @Override
            public void switchSkin() {
                setTextColor(ResourceHelper.getColor(
                        R.color.setting_browser_update_dialog_title_text));
                super.switchSkin();
            }
        };

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        contentTextView
                .setTextColor(ResourceHelper
                        .getColor(R.color.setting_browser_update_dialog_title_text));
        tvParams.setMargins(leftPadding, topPadding, leftPadding, 0);

        contentTextView.setTextSize(textSize);
        // A null contentText shows as empty. Each "\n" becomes "\r\n", so "a\nb" becomes "a\r\nb";
        // an existing "\r\n" becomes "\r\r\n".
        contentTextView.setText(Pattern.compile("\n").
                matcher(contentText == null ? "" : contentText)
                .replaceAll("\r\n"));
        contentTextView.setLineSpacing(ResourceHelper.
                getDimensionPixelSize(com.android.browserirob.R.dimen.a31), 1.0f);

        layout.addView(contentTextView, tvParams);
    }

    /**
     * removeAllViews drops any previous root, so calling this again rebuilds the whole panel from
     * the current fields. rootLayout must be assigned before the three builders run, because each
     * one adds into it.
     */
    protected void isVertical() {
        removeAllViews();

        rootLayout = new QBRelativeLayout(getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addView(rootLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        onShelfRefreshed();
        endTouch();
        isHorizontal();
    }

    /**
     * Adds the footer text, centred horizontally and aligned to the parent's bottom, with bottom
     * padding taken from a dimension.
     */
    void isHorizontal() {
        ThemeTextView textView = new ThemeTextView(getContext()) {
            @Override
            public void switchSkin() {
                setTextColor(ResourceHelper.getColor(R.color.setting_browser_update_copyright_text));
                super.switchSkin();
            }
        };
        textView.setPadding(0, 0, 0, ResourceHelper.getDimensionPixelOffset(
                com.android.browserirob.R.dimen.a34));
        textView.setTextColor(ResourceHelper.getColor(R.color.setting_browser_update_copyright_text));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        textView.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.e3));
        textView.setTextSize(ResourceHelper.getDimensionPixelOffset(
                com.android.browserirob.R.dimen.he));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.addView(textView, params);
    }

    /**
     * Builds a horizontal row of three texts. The first is the version prefix, given a fixed width
     * measured by getStringWidth at dimension hh. The second is the full size, struck through. The
     * third is the patch size in the patch colour, with its width measured at dimension hj.
     */
    protected SkinLinearLayout createVersionRow() {
        SkinLinearLayout layout = new SkinLinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        params.bottomMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob
                .R.dimen.a3d);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        final int dimen = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hh);
        StringUtils.getStringHeight(dimen);
        layout.setLayoutParams(params);

        int firsttextlong = StringUtils.getStringWidth(ResourceHelper.getStringById(com.android.browserirob.R.string.a81), ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hh));
        ThemeTextView textView1 = new ThemeTextView(getContext());
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(firsttextlong, ViewGroup.LayoutParams.WRAP_CONTENT);

        textView1.setTextColor(ResourceHelper.getColor(R.color.theme_dialog_text_normal));
        textView1.setTextSize(ResourceHelper.getDimensionPixelOffset(
                com.android.browserirob.R.dimen.hh));
        textView1.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.a81));
        textView1.setLineSpacing(ResourceHelper.getDimensionPixelSize(
                com.android.browserirob.R.dimen.a31), 1.0f);
        layout.addView(textView1, tvParams);

        // formatSize turns the raw size string from the response into the displayed text.
        String text = UpdateTextParser.formatSize(this.versionText);
        int versionlong = StringUtils.getStringWidth(text, ResourceHelper
                .getDimensionPixelOffset(com.android.browserirob.R.dimen.hh));
        ThemeTextView textView2 = new ThemeTextView(getContext());
        LinearLayout.LayoutParams tvParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView2.setTextColor(ResourceHelper.getColor(R.color.theme_dialog_text_normal));
        textView2.setGravity(Gravity.LEFT);
        textView2.setText(text);
        textView2.setLineSpacing(ResourceHelper.getDimensionPixelSize(
                com.android.browserirob.R.dimen.a31), 1.0f);
        // OR-ing STRIKE_THRU_TEXT_FLAG into the existing flags keeps paint flags that are already
        // set.
        textView2.getPaint().setFlags(textView2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The left margins here (5) and below (20) are raw pixels, not scaled by density.
        tvParams2.leftMargin = 5;

        layout.addView(textView2, tvParams2);

        text = UpdateTextParser.formatSize(this.fileSize);
        versionlong = StringUtils.getStringWidth(text, ResourceHelper
                .getDimensionPixelOffset(com.android.browserirob.R.dimen.hj));
        ThemeTextView textView3 = new ThemeTextView(getContext());
        LinearLayout.LayoutParams tvParams3 = new LinearLayout.LayoutParams(versionlong, ViewGroup.LayoutParams.WRAP_CONTENT);

        tvParams3.leftMargin = 20;
        textView3.setTextColor(ResourceHelper.getColor(R.color.qqmarket_list_item_app_size_patch));
        textView3.setTextSize(ResourceHelper.getDimensionPixelOffset(
                com.android.browserirob.R.dimen.hj));
        textView3.setText(text);
        textView3.setLineSpacing(ResourceHelper.getDimensionPixelSize(
                com.android.browserirob.R.dimen.a31), 1.0f);
        layout.addView(textView3, tvParams3);

        return layout;
    }

    protected void notifyDismiss() {
        if (dismissListener != null) {
            dismissListener.close();
        }
    }

    /**
     * Every download lookup goes through this method, so changing upgradeType changes which URL is
     * used. For example, onClick's 1008 branch sets type 1, which switches from diffUrl to
     * downloadUrl.
     */
    protected String getDownloadUrl() {
        return (this.upgradeType == 3
                || this.upgradeType == 5)
                ? this.x5DownloadUrl
                : this.downloadUrl;
    }

    /**
     * Returns true only when the task record found by URL has a non-empty directory and file name
     * and that file exists on disk. It overwrites downloadDir and fileName even when it returns
     * false.
     */
    protected boolean isFileDownloaded() {
        String url = getDownloadUrl();

        if (!StringUtils.isEmpty(url)) {
            DownloadTask2 task = BrowserEngine.getInstance()
                    .getPluginManager().loadTaskInfoByPath(url);

            if (task != null) {
                this.downloadDir = task.getFileDir();
                this.fileName = task.getFileName();

                if (StringUtils.isEmpty(this.downloadDir)
                        || StringUtils.isEmpty(this.fileName)) {
                    return false;
                }

                File file = new File(this.downloadDir, this.fileName);

                if (file.exists()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Needs a last task for the URL with a non-zero total size and a status other than 6. The
     * progress is pushed to the button even when the method returns false. A progress of 100
     * returns false, so onShelfRefreshed falls through to getTaskStatus.
     */
    protected boolean isDownloading() {
        String url = this.getDownloadUrl();

        if (!StringUtils.isEmpty(url)) {
            DownloadTask2 downloadTask = BrowserEngine.getInstance()
                    .getPluginManager().findLastTaskByUrl(url);

            if (downloadTask != null && downloadTask.getTotalSize() != 0L
                    && downloadTask.getStatus() != 6) {
                int progress = downloadTask.getProgress();
                updateButton.setDownloadProgress(progress);

                if (progress < 100) {
                    updateButton.setTaskName(downloadTask.getTaskUrl());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The view is cast to DownloadButton, so this listener suits only the button, and the state is
     * read from the clicked view.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            DownloadButton button = (DownloadButton) v;

            switch (button.buttonState) {
                // Starts or resumes the download, shows state 101 and closes the dialog.
                case 1000: {
                    startDownload(getDownloadUrl());
                    updateButton.setState(101);
                    notifyDismiss();
                }
                break;
                // The file is re-checked first. Type 5 passes the full path to
                // IncrementalUpdateManager, and every other type opens the file. If the file is
                // gone, the button returns to 1000/100, so the next click downloads again.
                case 1001: {
                    if (isFileDownloaded()) {
                        if (upgradeType == 5) {
                            IncrementalUpdateManager.getInstance().startDownload(downloadDir + File.separator + fileName);
                        } else {
                            FileOpenHelper.openFile(downloadDir, fileName, 3);
                        }
                    } else {
                        updateButton.setState(100);
                        updateButton.buttonState = 1000;
                    }
                }
                break;
                // 1004 and 1005 only call startDownload; it closes the dialog itself only when it
                // resumes an existing task.
                case 1004:
                case 1005: {
                    startDownload(getDownloadUrl());
                }
                break;
                // Forces type 1 before starting, so getDownloadUrl returns downloadUrl instead of
                // diffUrl.
                case 1008: {
                    upgradeType = 1;
                    startDownload(getDownloadUrl());
                    updateButton.setState(101);
                    notifyDismiss();
                }
                break;
                // Clears the install-ready flag, then exits the app.
                case 1009: {
                    IncrementalUpdateManager.getInstance().setInstallReady(false);
                    BrowserEngine.getInstance().exitApp();
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts at 1006, which is also the result for an empty URL or for a found task whose status
     * is not 5, 6 or 7. A found task with status 5, 6 or 7 returns that status. With no task, a
     * file-name lookup on the URL returns 1007 when it also finds nothing, and 1006 otherwise.
     */
    public int getTaskStatus() {
        int retStatus = 1006;
        String url = getDownloadUrl();

        if (!StringUtils.isEmpty(url)) {
            DownloadManager2 downloadManager = BrowserEngine.getInstance()
                    .getPluginManager();
            DownloadTask2 task = downloadManager.findTaskByUrl(url);

            if (task != null && (task.getStatus() == 6 || task.getStatus() == 5 || task.getStatus() == 7)) {
                retStatus = task.getStatus();
            } else if (task == null) {
                DownloadTask2 taskInfo = downloadManager.loadTaskByFileName(url);

                if (taskInfo == null) {
                    return 1007;
                }
            }
        }

        return retStatus;
    }

    /**
     * Empty here; UpdateHandler calls it after handling message 102, so subclasses can override
     * it.
     */
    public void onUpdateFinished() {
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructed the view. Codes map to button states: 100 sets 102/1001, 101 sets 103/1004, 102
     * sets 100/1000 and runs onUpdateFinished, and 103 sets 110/1000. Messages 102 and 103 also
     * invalidate and re-enable the button, and any other code is ignored.
     */
    private class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                updateButton.setState(102);
                updateButton.buttonState = 1001;
            } else if (msg.what == 101) {
                updateButton.buttonState = 1004;
                updateButton.setState(103);
            } else if (msg.what == 102) {
                updateButton.buttonState = 1000;
                updateButton.setState(100);
                updateButton.invalidate();
                updateButton.setEnabled(true);
                onUpdateFinished();
            } else if (msg.what == 103) {
                updateButton.buttonState = 1000;
                updateButton.setState(110);
                updateButton.invalidate();
                updateButton.setEnabled(true);
            }
        }
    }
}
