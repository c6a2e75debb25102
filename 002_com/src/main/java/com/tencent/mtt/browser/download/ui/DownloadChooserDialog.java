/*
 * Builds and runs a download confirmation dialog. It has an input row with a security icon and an
 * editable file name, a row with the size and an optional network hint, and a column of buttons:
 * primary download, an optional alternate download, and cancel. The constructor builds the views,
 * sets a dismiss listener and registers a security observer; callers then set the task, file name,
 * size and callback before showing it. fetchSecurityInfo looks up security data for the task's
 * scheme and host, copies fields into the task, and posts icon and mode updates to the main
 * looper. Each button sets actionTaken under the dialog's lock, then calls startDownload,
 * downloadFile or onCancel, which report to the callback and unregister the observer.
 */
package com.tencent.mtt.browser.download.ui;

import MTT.SoftAnalyseInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.base.SearchInputView;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.ItemDialog;
import com.tencent.mtt.base.ui.dialog.ItemDialogBuilder;
import com.tencent.mtt.base.ui.notify.NotifyHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.download.BtDownloadTask;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.security.SecurityRecord;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.external.appdownload.AppTreasureDownloader;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;
import com.tencent.mtt.video.export.H5VideoInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements SecurityCallback because fetchSecurityInfo passes this object to
 * requestSecurityCheck, so a security result comes back through onSecurityChanged and re-runs the
 * lookup.
 */
public class DownloadChooserDialog implements SecurityRecord.SecurityCallback
{

    /**
     * Attached to the security icon. It opens a detail window for the outer securityInfo only when
     * the security manager reports that a detail view exists for its level.
     */
    private class ChooserClickListener implements View.OnClickListener
    {

        /**
         * Checks the level itself as well as onClick, so a direct call with unsupported data does
         * nothing. The Bundle always carries enterType, securityLevel and ViewID; the switch
         * decides which text fields are added.
         */
        public void showSecurityDetail(final SoftAnalyseInfo softanalyseinfo) {

            if( null == softanalyseinfo )
            {
                return;
            }

            int securityLvl = softanalyseinfo.safeLevel;
            if(BrowserEngine.getInstance().getSecurityManager().isDetailAvailable(securityLvl) == false)
            {
                return;
            }

            Bundle data = new Bundle();
            data.putInt("enterType", 42);
            data.putInt("securityLevel", securityLvl);

            // Level 0 adds advice and detailDesc; levels 2 and 3 also add detailTitle; any other
            // level, such as 1, sends no text fields.
            switch (securityLvl)
            {
                case 0:
                    data.putString("advice", softanalyseinfo.advice);
                    data.putString("detailDesc", softanalyseinfo.detailDesc);
                    break;
                case 2:
                case 3:
                    data.putString("advice", softanalyseinfo.advice);
                    data.putString("detailTitle", softanalyseinfo.detailTitle);
                    data.putString("detailDesc", softanalyseinfo.detailDesc);
                    break;
                default:
                    break;
            }

            data.putInt("ViewID", 31);
            FunctionWindowManager.getInstance().openFunctionWindow(104, data);
        }

        @Override
        public void onClick(View view) {
            // securityInfo stays null until fetchSecurityInfo finds analysis data, so taps on the
            // icon before that do nothing.
            if (securityInfo != null) {
                int securityLvl = securityInfo.safeLevel;
                if (BrowserEngine.getInstance().getSecurityManager().isDetailAvailable(securityLvl)) {
                    showSecurityDetail(securityInfo);
                }
            }
        }
    }


    /**
     * Each button sets this under the dialog's monitor before acting. The dismiss listener reads
     * it under the same monitor to tell a button-driven dismiss from a back-key or outside
     * dismiss.
     */
    public boolean actionTaken;
	private final String tag = "DownloadChooserDialog";
    private DownloadManager2.ResultCallback callback;
    private CommonDialog commonDialog;
	private Context context;
    private SearchInputView fileNameEdit;
    private ThemeTextView fileSizeText;
    private ThemeTextView networkHintText;
    private boolean showExtraButton;
    /**
     * When true, unregisterSecurityListener also runs cleanupTask. registerSecurityListener sets
     * it true; startDownload and a non-video downloadFile set it false so their own unregister
     * call keeps the task.
     */
    private boolean pendingCleanup;
    private boolean showNetworkHint;
    private int textColor;
    private int textSize;

    /**
     * Kept in step by showDialog and hideDialog. resolveDownloadMode only changes isDownloadMode
     * while this is false.
     */
    boolean dialogShowing;
    /**
     * Must be set through setTask before setFileName, startDownload, downloadFile,
     * fetchSecurityInfo or a dismiss, because those dereference it directly.
     */
    DownloadTask task;
    protected ChooserObserver observer;
    private SkinLinearLayout rootLayout;
    private SkinLinearLayout topLayout;
    private SkinLinearLayout buttonLayout;
	ItemDialog dialog;
    boolean isDownloadMode;
    private boolean isDirectDownload;
    private StyledButton primaryButton;
    private StyledButton otherButton;
    private StyledButton thirdButton;
    private QBImageView2 safeIcon;
    private int mState;
    /**
     * Height of the size and hint rows. createTitleLayout declares a local with the same name for
     * the input row, so the field is reached there as this.rowHeight.
     */
    private int rowHeight;
    private String fileName;
    /**
     * True when setFileName received an empty name. The edit box is then hidden, and
     * getFileNameInput returns null without showing a toast.
     */
    private boolean fileNameEmpty;
    /**
     * Derived from securityInfo.safeLevel in fetchSecurityInfo; level 0 and unlisted levels map to
     * 4. The dismiss listener appends it to a stat key, so level 3 reports "ALNS1_3".
     */
    private int securityLevel;
    /**
     * Makes the image-related dismiss stats fire at most once per dialog instance, even if it is
     * shown and dismissed again.
     */
    private boolean statReported;
    SoftAnalyseInfo securityInfo;
    /**
     * Ensures requestSecurityCheck is sent at most once per dialog, however often
     * fetchSecurityInfo runs.
     */
    private boolean securityRequested;

    public DownloadChooserDialog(Context context, boolean needVideoExtraList, boolean extraFlag, boolean showNetworkHint, boolean isDownloadMode, boolean isDirectDownload)
    {
        // Every field gets a default first, and the constructor arguments then overwrite the
        // flags. showExtraButton and showNetworkHint must hold their final values before
        // initViews, because the layout builders read them.
        commonDialog = null;
        rowHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.download_chooser_info_row_height);
        actionTaken = false;
        textColor = ResourceHelper.getColor(com.tencent.mtt.R.color.download_chooser_editbox_file_name_normal);
        fileName = "";
        fileNameEmpty = false;
        securityInfo = null;
        securityRequested = false;
        showExtraButton = false;
        pendingCleanup = true;
        this.showNetworkHint = false;
        dialogShowing = false;
        this.isDownloadMode = false;
        this.isDirectDownload = false;
        statReported = false;
        securityLevel = 4;
        mState = 0;
        observer = null;
        this.isDirectDownload = isDirectDownload;
        this.showNetworkHint = showNetworkHint;
        this.isDownloadMode = isDownloadMode;
        // Created before registerSecurityListener runs at the end of the constructor. The same
        // instance is later passed to removeObserver.
        securityListener = new SecurityRecord.SecurityObserver() {};
        showExtraButton = needVideoExtraList;
		rootLayout = new SkinLinearLayout(context);
		rootLayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		//setting background.
        rootLayout.setNormalImages(ViewBackgroundHelper.NONE, "theme_download_chooser_content_bkg");
		
		ItemDialogBuilder builder = new ItemDialogBuilder();
		builder.setCustomView(rootLayout);
		
		dialog = builder.build();
        dialog.setCancelable(true);
        dialog.getDialog().setDismissOnBack(true);
        
        // Runs on every dismiss, whether it comes from a button's hideDialog or from the back key.
        // Only when no button acted does it report abandonment and unregister, which deletes an
        // unstarted temporary task because pendingCleanup is still true.
        class DismissListener implements DialogInterface.OnDismissListener
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                boolean isNeedCleanupTask;
                // The button handlers write actionTaken under this same monitor, so the listener
                // sees a consistent value.
                synchronized (DownloadChooserDialog.this)
                {
                    isNeedCleanupTask = true;
                    if (actionTaken)
                    {
                    	isNeedCleanupTask = false;
                    }
                }

                if( isNeedCleanupTask )
                {
                    // getFileNameInput shows a toast for an empty or invalid name, so this check
                    // can show one during a dismiss.
                    if( true == BrowserFileHelper.isImageFile(getFileNameInput()) )
                    {
                        StatManager3.getInstance().reportBehaviorOnce("ATNX4");
                    }

                    unregisterSecurityListener();
                }

                // Reported on every dismiss, with the level that the last icon update stored.
                StatManager3.getInstance().reportBehaviorOnce((new StringBuilder()).append("ALNS1_").append(securityLevel).toString());
                if (!statReported)
                {
                    // For a non-BT URL, startDownload stores the chosen file name in redirectUrl,
                    // so this test is on that name once it has run.
                    if (BrowserFileHelper.isImageFile(task.redirectUrl))
                    {
                        if (isDownloadMode)
                        {
                            // A task state of 1 takes precedence over direct download. Only
                            // download mode picks one of the three keys; "N366" is reported for
                            // any image name.
                            if (task.getState() == 1)
                            {
                                StatManager3.getInstance().reportBehaviorOnce(DownloadManager2.buildYybStatKey("ATNX13"));
                            } else
                            if (isDirectDownload)
                            {
                                StatManager3.getInstance().reportBehaviorOnce(DownloadManager2.buildYybStatKey("ATNX9"));
                            } else
                            {
                                StatManager3.getInstance().reportBehaviorOnce(DownloadManager2.buildYybStatKey("ATNX5"));// default case
                            }
                        }

                        StatManager3.getInstance().reportBehaviorOnce("N366");
                        statReported = true;
                    }
                }
            }
        }
		
		// this.context is assigned after this line but before initViews, which reads the field
		// rather than the constructor parameter.
		dialog.getDialog().setOnDismissListener(new DismissListener());
		this.context = context;
		initViews();
        registerSecurityListener();
	}

    /**
     * Returns true only for a non-empty name when the task URL is non-empty and not unsupported.
     * An empty or null name returns false without a toast, since getFileNameInput has already
     * shown one. Example: name "a.bin" with an empty task URL shows the url-empty toast and
     * returns false.
     */
    private boolean validateFileName(String fileName)
    {
        if (!TextUtils.isEmpty(fileName))
        {
            if (TextUtils.isEmpty(task.url))
            {
                ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.download_url_empty), Toast.LENGTH_SHORT);
            } else
            if (UrlUtils2.isUnsupportedUrl(task.url))
            {
                ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.download_url_unsupported), Toast.LENGTH_SHORT);
            } else
            {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Adds the title block before the buttons, so the buttons stack below the name and size rows
	 * in the vertical root.
	 */
	private void initViews()
	{
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		createTitleLayout();
        rootLayout.addView(topLayout);
        createButtonLayout();
        rootLayout.addView(buttonLayout);
	}

    /**
     * Reads button labels from a string array: index 0 is the primary button, 3 the extra button
     * and 4 the cancel button, so the array needs at least five entries.
     */
    private SkinLinearLayout createButtonLayout()
    {
        buttonLayout = new SkinLinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        ArrayList arraylist = new ArrayList();
        arraylist.addAll(Arrays.asList(ResourceHelper.getStringArray(R.array.download_chooser_buttons)));
        String strings[] = (String[])arraylist.toArray(new String[arraylist.size()]);
        int buttonHeight = ResourceHelper.getDimensionPixelSize(R.dimen.download_chooser_button_height);
        int marginSpacing = ResourceHelper.getDimensionPixelSize(R.dimen.download_chooser_button_margin_vertical);
        int marginV = ResourceHelper.getDimensionPixelOffset(R.dimen.download_chooser_button_margin_left);
        int MarginEnd = ResourceHelper.getDimensionPixelOffset(R.dimen.download_chooser_button_margin_right);
        int MarginBottom = ResourceHelper.getDimensionPixelSize(R.dimen.download_chooser_content_margin);
        ResourceHelper.getStringById(R.string.download_chooser_save_path);
        primaryButton = new StyledButton(context, 12);
        String s1 = strings[0];
        // When this runs from the constructor the task is still null, so the direct-download label
        // is applied later by updatePrimaryButtonText through setTask.
        if (task != null && isDownloadMode && isDirectDownload)
        {
            s1 = ResourceHelper.getStringById(R.string.download_chooser_direct_download);
            if (task.getState() == 0 && !TextUtils.isEmpty(task.getTarget()))
            {
                // Example: a label L and target "2.0" with task state 0 give "L(2.0)".
                s1 = (new StringBuilder()).append(s1).append("(").append(task.getTarget()).append(")").toString();
            }
        }
        primaryButton.setText(s1);
        primaryButton.setFocusable(true);
        android.widget.LinearLayout.LayoutParams linearlayoutparams = new android.widget.LinearLayout.LayoutParams(-1, buttonHeight);
        linearlayoutparams.setMargins(marginV, marginSpacing, MarginEnd, marginSpacing);
        primaryButton.setLayoutParams(linearlayoutparams);
        primaryButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.download_chooser_button_text_size));
        // The primary button starts a normal download and passes false, so the URL and title of
        // the task stay as they are.
        primaryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                
                    synchronized (DownloadChooserDialog.this)
                    {
                        actionTaken = true;
                    }
                    
                    if (isDirectDownload)
                    {
                        StatManager3.getInstance().reportBehaviorOnce("N439");
                    } else
                    if (!TextUtils.isEmpty(task.title))
                    {
                        StatManager3.getInstance().reportBehaviorOnce("N369");
                    }

                // startDownload runs before hideDialog, so the dismiss listener already sees
                // actionTaken as true and skips its own unregister and cleanup.
                startDownload(false);

                hideDialog();
            }}
        );
        buttonLayout.addView(primaryButton);
        int addViewIndex;
        // When enabled, the extra button sits between the primary and cancel buttons and runs
        // downloadFile instead of startDownload.
        if (showExtraButton)
        {
            thirdButton = new StyledButton(context, 6);
            thirdButton.setText(strings[3]);
            linearlayoutparams = new android.widget.LinearLayout.LayoutParams(-1, buttonHeight);
            linearlayoutparams.setMargins(marginV, marginSpacing, MarginEnd, marginSpacing);
            thirdButton.setLayoutParams(linearlayoutparams);
            thirdButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.download_chooser_button_text_size));
            thirdButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View arg0)
                {
                    synchronized (DownloadChooserDialog.this)
                    {
                        actionTaken = true;
                    }
                    downloadFile();
                    hideDialog();
                }
            }
            );
            
            addViewIndex = 2;
            buttonLayout.addView(thirdButton);
            thirdButton.setFocusable(true);
        } else
        {
            addViewIndex = 1;
        }
        // The cancel button is added last and takes the content margin as its bottom margin, so it
        // leaves space at the dialog's lower edge.
        otherButton = new StyledButton(context, 6);
        otherButton.setText(strings[4]);
        linearlayoutparams = new android.widget.LinearLayout.LayoutParams(-1, buttonHeight);
        linearlayoutparams.setMargins(marginV, marginSpacing, MarginEnd, MarginBottom);
        otherButton.setLayoutParams(linearlayoutparams);
        otherButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.download_chooser_button_text_size));
        otherButton.setFocusable(true);
        otherButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {

                synchronized (DownloadChooserDialog.this)
                {
                    actionTaken = true;
                }
                // Sets actionTaken even for cancel, so the dismiss listener does not repeat the
                // unregister and cleanup that onCancel does itself.
                onCancel();

                hideDialog();
            }
        });
        buttonLayout.addView(otherButton);
        int addViewIndexer = addViewIndex + 1;
        linearlayoutparams = new android.widget.LinearLayout.LayoutParams(-1, -2);
        buttonLayout.setLayoutParams(linearlayoutparams);
        return buttonLayout;
    }

    /**
     * Builds two horizontal rows. The first holds the security icon and the file-name box, which
     * takes the remaining width through its 1.0 weight; the second holds the size text and an
     * optional network hint.
     */
    private SkinLinearLayout createTitleLayout()
    {
        textSize = ResourceHelper.getDimensionPixelSize(R.dimen.download_chooser_text_size);
        topLayout = new SkinLinearLayout(context);
        topLayout.setOrientation(LinearLayout.VERTICAL);

        int topMarginSpacing = ResourceHelper.getDimensionPixelSize(R.dimen.download_chooser_content_margin);
        int marginV = ResourceHelper.getDimensionPixelOffset(R.dimen.download_chooser_row_margin_horizontal);
        
        String strButton1 = ResourceHelper.getStringById(R.string.download_chooser_mobile_network_hint);
        if(DeviceUtils2.getScreenWidth() > 720)
        {
        }
        // This local shadows the rowHeight field: the input row uses the input height, while the
        // rows below use the field value.
        int rowHeight = ResourceHelper.getDimensionPixelSize(R.dimen.download_chooser_input_height);
        SkinLinearLayout topLineLayout = new SkinLinearLayout(context);
        topLineLayout.setOrientation(LinearLayout.HORIZONTAL);
        android.widget.LinearLayout.LayoutParams linearlayoutparams = new android.widget.LinearLayout.LayoutParams(-1, rowHeight);
        linearlayoutparams.setMargins(marginV, topMarginSpacing, marginV, 0);
        topLineLayout.setLayoutParams(linearlayoutparams);
        
        topLineLayout.setNormalImages("download_inputbox_bkg_normal", ViewBackgroundHelper.NONE);
        fileNameEdit = new SearchInputView(context);
        linearlayoutparams = new android.widget.LinearLayout.LayoutParams(-1, rowHeight, 1.0f);
        linearlayoutparams.setMargins(0, 0, 0, 0);
        fileNameEdit.setLayoutParams(linearlayoutparams);
        fileNameEdit.setTextSize((float)textSize);
        fileNameEdit.setTextColor(textColor);
        fileNameEdit.setMultiLine(true);
        fileNameEdit.setFocusable(true);
        int iconMarginRight = ResourceHelper.getDimensionPixelSize(R.dimen.download_chooser_icon_margin_left);
        int iconMarginLeft = ResourceHelper.getDimensionPixelSize(R.dimen.download_chooser_icon_margin_right);
        // Leaving the box hides the soft keyboard. Example of the selection: "photo.tar.gz" has
        // its last dot at index 9, so "photo.tar" is selected; a name without a dot is fully
        // selected; ".cfg" gives an empty range.
        fileNameEdit.setFocusListener(new SearchInputView.InputFocusListener() {

            @Override
            public void onFocusChanged(SearchInputView inputview, boolean focus) {

                if(focus != true)
                {
                    fileNameEdit.getEditText().hideInputMethod();
                }

                // Select the name without its extension when the field gains focus
                if (focus && inputview != null)
                {
                    String s = inputview.getInputText();
                    if(TextUtils.isEmpty(s) != true)
                    {
                        int i = s.lastIndexOf('.');
                        if(i > -1)
                        {
                            inputview.selectRange(0, i);
                        }
                        else
                        {
                            inputview.selectAllText();
                        }
                    }
                }
            }
        });
        safeIcon = new QBImageView2(context);
        safeIcon.setUseMaskForNightMode(true);
        // Starts with the unknown-safety icon until fetchSecurityInfo posts the real one. If the
        // drawable is null, the icon keeps its default layout params.
        Drawable imageDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.adrbar_btn_unknown);
        if (imageDrawable != null)
        {
            int drawableW = imageDrawable.getIntrinsicWidth();
            int drawableH = imageDrawable.getIntrinsicHeight();
            linearlayoutparams = new android.widget.LinearLayout.LayoutParams(drawableW, drawableH);
            linearlayoutparams.setMargins(iconMarginRight, 0, iconMarginLeft, 0);
            // 16 is Gravity.CENTER_VERTICAL, which centres the icon in the input row.
            linearlayoutparams.gravity = 16;
            safeIcon.setLayoutParams(linearlayoutparams);
        }
        safeIcon.setImageDrawable(imageDrawable);
        safeIcon.setUseMaskForNightMode(true);
        ChooserClickListener clickListent = new ChooserClickListener();
		safeIcon.setOnClickListener(clickListent);
        ResourceHelper.getDimensionPixelOffset(R.dimen.download_chooser_icon_margin_top_small);
        ResourceHelper.getDimensionPixelOffset(R.dimen.download_chooser_icon_margin_right_small);
        topLineLayout.addView(safeIcon);
        topLineLayout.addView(fileNameEdit);
        topLayout.addView(topLineLayout);
        SkinLinearLayout bottomLineLayout = new SkinLinearLayout(context);
        bottomLineLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearlayoutparams = new android.widget.LinearLayout.LayoutParams(-1, this.rowHeight);
        linearlayoutparams.setMargins(marginV, 0, marginV, 0);
        bottomLineLayout.setLayoutParams(linearlayoutparams);
        fileSizeText = new ThemeTextView(context);
        linearlayoutparams = new android.widget.LinearLayout.LayoutParams(-2, this.rowHeight);
        linearlayoutparams.setMargins(0, 0, iconMarginRight, 0);
        fileSizeText.setLayoutParams(linearlayoutparams);
        
        fileSizeText.setTextColorName("download_chooser_file_size_text_normal");
        fileSizeText.setTextSize(textSize);
        fileSizeText.setSingleLine(true);
        
        bottomLineLayout.addView(fileSizeText);
        // The network state is read once when the dialog is built. Text choice: a mobile network
        // with the flag shows the traffic hint; a mobile network alone shows the mobile-network
        // hint; the flag alone shows the traffic hint.
        if (Apn.is3GOr2GMode() || showNetworkHint)
        {
            networkHintText = new ThemeTextView(context);
            networkHintText.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_c1));
            networkHintText.setTextSize(textSize);
            networkHintText.setSingleLine(true);
            linearlayoutparams = new android.widget.LinearLayout.LayoutParams(-1, this.rowHeight);
            linearlayoutparams.setMargins(0, 0, iconMarginRight, 0);
            networkHintText.setLayoutParams(linearlayoutparams);
            if (showNetworkHint && Apn.is3GOr2GMode())
            {
                networkHintText.setText(ResourceHelper.getStringById(R.string.download_chooser_traffic_hint));
            } else
            if (Apn.is3GOr2GMode())
            {
                networkHintText.setText(strButton1);
            } else
            if (showNetworkHint)
            {
                networkHintText.setText(ResourceHelper.getStringById(R.string.download_chooser_traffic_hint));
            }
            bottomLineLayout.addView(networkHintText);
        }
        topLayout.addView(bottomLineLayout);
        linearlayoutparams = new android.widget.LinearLayout.LayoutParams(-1, -2);
        topLayout.setLayoutParams(linearlayoutparams);
        return topLayout;
    }

    /**
     * Same label as createButtonLayout, but the target is appended only when the save path is
     * empty or differs from it. Example: target "2.0" and save path "1.0" give "label(2.0)"; equal
     * values give the plain label.
     */
    private void updatePrimaryButtonText()
    {
        if(task != null && task != null && isDownloadMode && isDirectDownload && primaryButton != null)
        {
        	String s1 = ResourceHelper.getStringById(R.string.download_chooser_direct_download);
        	String str3 = s1;
        	if(task.getState() == 0 && !TextUtils.isEmpty(task.getTarget()))
        	{
	        	if(!TextUtils.isEmpty(task.getSavePath()))
	        	{
	        		if(!TextUtils.equals(task.getTarget(), task.getSavePath()))
	        		{
	        			str3 = (new StringBuilder()).append(str3).append("(").append(task.getTarget()).append(")").toString();
	        		}
	        	}
	        	else
	        	{
	        		str3 = (new StringBuilder()).append(str3).append("(").append(task.getTarget()).append(")").toString();
	        	}
        	}
        	primaryButton.setText(str3);
        }
    }

    /**
     * True only when filePath is non-empty and downloadedBytes is positive; fetchSecurityInfo
     * fills both from the security record.
     */
    private boolean hasVideoInfo()
    {
        return task.filePath != null && task.filePath.length() > 0 && !TextUtils.isEmpty(task.filePath) && task.downloadedBytes > 0L;
    }

    /**
     * Colours the item at index 0 of the item dialog with the danger colour and refreshes it. It
     * is posted to the main looper when the safe level is 3.
     */
    void tintDangerButton()
    {
        if (dialog != null)
        {
            dialog.setItemTextColor(0, ResourceHelper.getColor(com.tencent.mtt.R.color.download_chooser_btn_danger_download_normal));
            dialog.refresh();
        }
    }

    /**
     * Must be called before the other setters and before showing. It refreshes the primary label,
     * which could not use the task during construction.
     */
    public void setTask(DownloadTask downloadtask)
    {
        task = downloadtask;
        updatePrimaryButtonText();
    }

    public void setCallback(DownloadManager2.ResultCallback resultCallback)
    {
        callback = resultCallback;
    }

    /**
     * Re-runs the lookup. Once securityInfo is set it is not replaced, but the icon update is
     * posted again on each call.
     */
    @Override
    public void onSecurityChanged(com.tencent.mtt.browser.security.SecurityInfo securityInfo, boolean flag) {
        fetchSecurityInfo();
    }

    /**
     * An empty name is replaced by a name guessed from task.url and placed in the edit box, but
     * the box is hidden and fileNameEmpty is set. This needs task set first.
     */
    public void setFileName(String name)
    {
        fileName = name;
        if (TextUtils.isEmpty(name))
        {
            fileName = UrlUtils.guessFileName(task.url, null, null);
        }
        fileNameEdit.setInputText(fileName);

        if( TextUtils.isEmpty(name) )
        {
            fileNameEdit.setVisibility(View.GONE);
            fileNameEmpty = true;
        }
        else
        {
            fileNameEdit.setVisibility(View.VISIBLE);
            fileNameEmpty = false;
        }
    }

    /**
     * Clears pendingCleanup first, so the unregister calls below keep the task unless cleanupTask
     * is called explicitly. When the argument is true, the original URL moves to extraInfo, title
     * becomes the URL, and bit 0x8000000 joins the status.
     */
    void startDownload(boolean isNeedToastSuccessHint)
    {
        pendingCleanup = false;
        if (isNeedToastSuccessHint)
        {
            task.extraInfo = task.url;
            task.url = task.title;
            task.status = task.status | 0x8000000;
        }


        // Only image file names report here. State 1 outranks direct download, which outranks
        // download mode.
        if( true == BrowserFileHelper.isImageFile(getFileNameInput()) )
        {
            if( true == isNeedToastSuccessHint )
            {
                if( task.getState() == 1 )
                {
                    StatManager3.getInstance().reportBehaviorOnce(DownloadManager2.buildYybStatKey("ATNX14"));
                }
                else if( true == isDirectDownload )
                {
                    StatManager3.getInstance().reportBehaviorOnce("N438");
                }
                else
                {
                    StatManager3.getInstance().reportBehaviorOnce("N368");
                }

            }
            else
            {
                if( task.getState() == 1 )
                {
                    if( false == TextUtils.isEmpty(task.title) )
                    {
                        StatManager3.getInstance().reportBehaviorOnce(DownloadManager2.buildYybStatKey("ATNX15"));
                    }
                }
                else if( true == isDirectDownload )
                {
                    StatManager3.getInstance().reportBehaviorOnce(DownloadManager2.buildYybStatKey("ATNX12"));
                }
                else
                {
                    if( isDownloadMode )
                    {
                        StatManager3.getInstance().reportBehaviorOnce(DownloadManager2.buildYybStatKey("ATNX8"));
                    }
                    else
                    {
                        StatManager3.getInstance().reportBehaviorOnce("ATNX1");
                    }
                }
            }
        }

        DownloadManager2 downloadManager = BrowserEngine.getInstance().getPluginManager();

        String fileName;
        // A non-BT URL needs a valid edited name: it is stored in redirectUrl, and an existing
        // task is renamed when the name differs from the one given to setFileName. A BT URL skips
        // the name, and fileName stays null.
        if (!UrlUtils2.isBtUrl(task.url))
        {
            fileName = getFileNameInput();
            if (!validateFileName(fileName))
            {
                // A rejected name deletes an unstarted temporary task and unregisters. The primary
                // button still hides the dialog afterwards.
                cleanupTask();
                unregisterSecurityListener();
                return;
            }
            if (!UrlUtils2.isBtUrl(task.url))
            {
                task.redirectUrl = fileName;
                if (task.existed && !fileName.equals(this.fileName))
                {
                    downloadManager.renameTask(task.url, fileName);
                }
            }
        } else
        {
            task.silent = true;
            if (task.silent)
            {
                task.status = task.status | 0x1000000;
            }
            // If the task cache is not ready, the BT task is queued as pending and the manager is
            // notified, and no download starts here.
            if (!downloadManager.getTaskCache().isReady())
            {
                downloadManager.getTaskCache().addPendingTask(task);
                downloadManager.getNotifier().notifyPendingTask(task.url);
                unregisterSecurityListener();
                return;
            }
            StatManager3.getInstance().reportBehaviorOnce("H65");
            fileName = null;
        }

        // pendingCleanup is false at this point, so unregistering leaves the task in place.
        unregisterSecurityListener();
        // Storage checks apply only to non-video files with a mounted SD card. Too little space
        // deletes the temporary task and shows a storage dialog. On SDK 19 or later with the
        // prompt enabled and SD mode 1 or 2, the prompt is shown once and then disabled.
        if (!FileOpenHelper.isVideoFile(task.redirectUrl, task.originalUrl) && FileUtils2.isSdcardMounted() && FileUtils2.getSdcardDir() != null)
        {
            AppSettings appsettings = BrowserEngine.getInstance().getPreferences();
            if (!downloadManager.hasEnoughSpace(task.fileSize))
            {
                cleanupTask();
                BrowserEngine.getInstance().getPluginManager().getNotifier().showStorageDialog(task, false);
                return;
            }
            if (DeviceUtils2.getSdkVersion() >= 19 && appsettings.isSdcardPromptEnabled() && (appsettings.getSdcardMode() == 1 || appsettings.getSdcardMode() == 2))
            {
                cleanupTask();
                BrowserEngine.getInstance().getPluginManager().getNotifier().showStorageDialog(task, true);
                appsettings.setSdcardPromptEnabled(false);
                return;
            }
        }
        // Any source other than 99 hands the task straight to the executor. Both branches report
        // result 2 to the callback.
        if (task.fromSource != 99)
        {
            task.contentType = BrowserFileHelper.getCategoryDirThreePath();
            downloadManager.getTaskExecutor().execute(task, task.stateInfo, true);
            if (callback != null)
            {
                callback.onResult(2);
            }
        } else
        {
            // A new task is inserted; an existing one is inserted again only when silent, after
            // its temporary copy is cleaned up. Silent tasks become BtDownloadTask, the rest
            // DownloadTask2.
            if (!task.existed || task.silent)
            {
                if (task.existed)
                {
                    cleanupTask();
                }
                DownloadTask2 downloadTask2;
                if (task.silent)
                {
                    task.status = task.status | 0x1000000;
                    downloadTask2 = new BtDownloadTask(task.url, null, fileName, null, task.fileSize, task.ticket, -1);
                } else
                {
                    downloadTask2 = new DownloadTask2(task.url, fileName, task.contentType, task.fileSize, task.ticket);
                }
                if (!TextUtils.isEmpty(task.displayName))
                {
                    downloadTask2.setDisplayName(task.displayName);
                }
                downloadTask2.setExtraInfo(task.extraInfo);
                // ORing in task.status carries over bits set earlier, such as 0x1000000 for silent
                // tasks.
                downloadTask2.setFlags(downloadTask2.getFlags() | task.status);
                if ((task.status & 0x20000) > 0)
                {
                    downloadTask2.setHasReferer(true);
                    downloadTask2.setReferer(task.referer);
                }
                downloadManager.insertTask(downloadTask2);
            }
            if (callback != null)
            {
                callback.onResult(2);
            }
            StatManager3.getInstance().reportDownloadFile(fileName, false);
            // The rename is skipped when bit 0x20000 is set, the same bit that adds the referer
            // above.
            if (!TextUtils.isEmpty(task.redirectUrl) && (task.status & 0x20000) == 0)
            {
                downloadManager.renameTask(task.url, fileName);
            }
            downloadManager.removePendingUrl(task.url);
            // This reduces to task.existed or the manager having no task for the URL, which
            // controls the delayed 3000 ms start message.
            if (task.existed || !task.existed && !downloadManager.hasTask(task.url))
            {
                NotifyHelper.showMessageDelayed(ResourceHelper.getStringById(R.string.download_started_title), ResourceHelper.getStringById(R.string.download_started_message), 3000);
            }
            // The tip uses the filePath, size and description that fetchSecurityInfo copied from
            // the security record.
            if (isNeedToastSuccessHint && hasVideoInfo())
            {
                BrowserEngine.getInstance().getTabManager().showVideoTip(3000, task.filePath, task.downloadedBytes, task.description);
            }
        }
    }

    /**
     * Hides the soft keyboard before showing, so the keyboard does not open with the dialog.
     */
    public void showDialog()
    {
        if (fileNameEdit != null)
        {
            fileNameEdit.getEditText().hideInputMethod();
        }
        dialog.show();

        dialogShowing = true;
    }

    public void setFileSize(String size)
    {
        fileSizeText.setText(size);
        fileSizeText.invalidate();
    }

    /**
     * Dismissing fires DismissListener, so callers set actionTaken first when they have already
     * handled cleanup.
     */
    public void hideDialog()
    {
        dialog.dismiss();
        dialogShowing = false;
    }

    public void onUrlChanged(String s)
    {
    }

    /**
     * Acts only before the dialog is showing, while task.title is non-empty and download mode is
     * still off. Task state 1 forces download mode; otherwise the chooser-type setting decides.
     * Any other combination refreshes the dialog.
     */
    void resolveDownloadMode()
    {
        if (!dialogShowing && dialog != null && !TextUtils.isEmpty(task.title))
        {
			if (!isDownloadMode)
			{
				StatManager3.getInstance().reportBehaviorOnce("ATNX23");
				
				if (task.getState() == 1)
				{
					isDownloadMode = true;
				} else
				{
					PublicSettings publicsettings = BrowserEngine.getInstance().getSettings();
					PackageInfo packageinfo = PackageUtils.getPackageInfoOrNull("com.tencent.android.qqdownloader", BrowserEngine.getInstance().getApplicationContext());
					// Types 0 and 3 turn it on and 1 turns it off. Type 2 with a source turns it
					// on when a fixed package is installed or queryApkStatus returns 2, and off
					// otherwise. Type 4 needs a source and the package. Type 2 or 4 without a
					// source leaves it unchanged.
					switch (publicsettings.getDownloadChooserType())
					{
					case 0:
						isDownloadMode = true;
						break;
					case 1:
						isDownloadMode = false;
						break;
					case 2:
						if (!TextUtils.isEmpty(task.getSource()))
						{
							if (packageinfo != null)
							{
								isDownloadMode = true;
								break;
							}
							if (AppTreasureDownloader.getInstance()
									.queryApkStatus(AppTreasureDownloader.TYPE_APK) == 2)
							{
								isDownloadMode = true;
								break;
							}
							isDownloadMode = false;
						}
						break;
					case 3:
						isDownloadMode = true;
						break;
					case 4:
						if (!TextUtils.isEmpty(task.getSource()) && packageinfo != null)
							isDownloadMode = true;
						break;
					default:
						break;
					}
					
				}
			}
		} else
        {
            if( dialog != null )
            {
                dialog.refresh();
            }
        }
    }

    public void fetchSecurityInfo()
    {
        // The lookup and request run only for a non-empty URL, and only while securityInfo is
        // null. The icon update further down runs on every call once securityInfo exists.
        String url = task.url;
        if(TextUtils.isEmpty(url) == false)
        {
            if(securityInfo == null)
            {
                SecurityRecord secMgr = BrowserEngine.getInstance().getSecurityManager();
                String urlForSearch = url;
                try
                {
                    // Keeps only the protocol and host, which drops the path, query and port. A
                    // URL that java.net.URL cannot parse is looked up as given.
                    URL urltemp = new URL(url);
                    StringBuilder urlBuilder = new StringBuilder();
                    urlBuilder.append(urltemp.getProtocol()).append("://").append(urltemp.getHost());
                    urlForSearch = urlBuilder.toString();
                }
                catch(Exception exception)
                {
                    urlForSearch = url;
                }
                com.tencent.mtt.browser.security.SecurityInfo tmpSecInfo = secMgr.getSecurityInfo(urlForSearch);
                if( tmpSecInfo != null )
                {
                    SoftAnalyseInfo analyseInfo = secMgr.getSoftAnalyseInfo(tmpSecInfo.analyseData);
                    if( analyseInfo != null )
                    {
                        securityInfo = analyseInfo;
                    }

                    // A non-empty alternate URL copies the record into the task. Title, filePath,
                    // size and description are overwritten when present; source, target and
                    // savePath are filled only when empty; state is always overwritten.
                    if (!TextUtils.isEmpty(tmpSecInfo.sfaeDownloadUrl))
                    {
                        task.title = tmpSecInfo.sfaeDownloadUrl;

                        if (!TextUtils.isEmpty(tmpSecInfo.downloadYybUrl))
                        {
                            task.filePath = tmpSecInfo.downloadYybUrl;
                        }
                        if (tmpSecInfo.downloadYybSize > 0L)
                        {
                            task.downloadedBytes = tmpSecInfo.downloadYybSize;
                        }
                        if (!TextUtils.isEmpty(tmpSecInfo.downloadYybName))
                        {
                            task.description = tmpSecInfo.downloadYybName;
                        }
                        if (TextUtils.isEmpty(task.getSource()) && !TextUtils.isEmpty(tmpSecInfo.downloadPkgName))
                        {
                            task.setSource(tmpSecInfo.downloadPkgName);
                        }
                        if (TextUtils.isEmpty(task.getTarget()) && !TextUtils.isEmpty(tmpSecInfo.downloadNewVersion))
                        {
                            task.setTarget(tmpSecInfo.downloadNewVersion);
                        }
                        if (TextUtils.isEmpty(task.getSavePath()) && !TextUtils.isEmpty(tmpSecInfo.downloadOrgVersion))
                        {
                            task.setSavePath(tmpSecInfo.downloadOrgVersion);
                        }

                        task.setState(tmpSecInfo.updateDownloadAppcode);

                        // Outside download mode, apkType 1 switches to direct download, which
                        // changes the primary button's label and stats.
                        if (!isDownloadMode)
                        {
                            if (tmpSecInfo.apkType == 1)
                            {
                                isDirectDownload = true;
                                StatManager3.getInstance().reportBehaviorOnce("N437");
                            } else
                            {
                                StatManager3.getInstance().reportBehaviorOnce("N367");
                            }
                        }
                    }
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {

                        @Override
                        public void run()
                        {
                            resolveDownloadMode();
                        }
                    }
                    );
                }
                // Image names pass check type 2 and all others type 1, with this object as the
                // callback for the result.
                if( securityRequested != true )
                {
                    if( !BrowserFileHelper.isImageFile(task.redirectUrl) )
                    {
                        securityRequested = true;
                        BrowserEngine.getInstance().getSecurityManager().requestSecurityCheck(url, fileName, 1, this, securityRequested);
                    }
                    else
                    {
                        securityRequested = true;
                        BrowserEngine.getInstance().getSecurityManager().requestSecurityCheck(url, fileName, 2, this, securityRequested);
                    }
                }
            }
            if( securityInfo != null )
            {
                if( securityInfo.safeLevel >= 0 )
                {
                    Handler mainHander = new Handler(Looper.getMainLooper());
                    mainHander.post(new Runnable() {

                        @Override
                        public void run()
                        {
                            // Maps safeLevel to securityLevel and an icon: 1, 2 and 3 keep their
                            // value, while 0 and other non-negative levels become 4. Level 3 also
                            // posts the danger tint. Negative levels skip the update.
                            switch( securityInfo.safeLevel )
                            {
                            case 0:
                                securityLevel = 4;
                                safeIcon.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.adrbar_btn_unknown));
                                break;
                            case 1:
                                securityLevel = 1;
                                safeIcon.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.adrbar_btn_safe));
                                break;
                            case 2:
                                securityLevel = 2;
                                safeIcon.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.adrbar_btn_pay));
                                break;
                            case 3:
                                securityLevel = 3;
                                safeIcon.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.adrbar_btn_danger));
                                Handler dangerHander = new Handler(Looper.getMainLooper());
                                dangerHander.post(new Runnable() {

                                    @Override
                                    public void run()
                                    {
                                        tintDangerButton();
                                    }
                                });
                                break;
                            default:
                                securityLevel = 4;
                                safeIcon.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.safe_file_icon_unknown));
                                break;
                            }
                        }
                    });
                }

                if( TextUtils.isEmpty(securityInfo.advice) != true )
                {
                }
                if( TextUtils.isEmpty(securityInfo.detailDesc) != true )
                {
                }
            }
        }
    }

    /**
     * Re-arms pendingCleanup, so the next unregister deletes an unstarted temporary task unless a
     * download clears the flag first.
     */
    public void registerSecurityListener()
    {
        pendingCleanup = true;
        BrowserEngine.getInstance().getSecurityManager().addObserver(securityListener);
    }

    /**
     * The observer is removed on every call. Cleanup depends on pendingCleanup, so the order of
     * flag changes before this call decides whether the task survives.
     */
    public void unregisterSecurityListener()
    {
        BrowserEngine.getInstance().getSecurityManager().removeObserver(securityListener);
        if( pendingCleanup )
        {
            cleanupTask();
        }
    }

    /**
     * Runs on a new thread and reads task.url when that thread runs. It deletes the manager's task
     * only when that task is temporary and not yet started.
     */
    public void cleanupTask()
    {
        if( task != null )
        {
            Thread threads = new Thread() {
                @Override
                public void run()
                {
                    DownloadManager2 manager = BrowserEngine.getInstance().getPluginManager();
                    DownloadTask2 task2 = manager.getTaskByUrl(task.url);
                    if( task2 != null && task2.isTemporary() )
                    {
                        if( task2.isStarted() != true )
                        {
                            manager.deleteTask(task2.getTaskId(), true);
                        }
                    }
                }
            };
            threads.start();
        }
    }

    /**
     * Trims the text and returns null after a toast for an empty name, a leading dot or a name
     * FileUtils.checkFileName rejects. Example: " .cfg " becomes ".cfg", shows the dot toast and
     * yields null. When the box is hidden it returns null without a toast.
     */
    String getFileNameInput()
    {
        String fileName = null;
        String inputText = fileNameEdit.getInputText().toString().trim();
        if (fileNameEmpty == false)
        {
            if (inputText.length() == 0)
            {
                ToastHelper.showBottomToast(R.string.download_file_name_empty, Toast.LENGTH_SHORT);
            } else
            if (inputText.length() > 0 && inputText.startsWith("."))
            {
                ToastHelper.showBottomToast(R.string.download_file_name_starts_with_dot, Toast.LENGTH_SHORT);
            } else
            if (!FileUtils.checkFileName(inputText))
            {
                ToastHelper.showBottomToast(R.string.download_file_name_invalid, Toast.LENGTH_SHORT);
            } else
            {
                fileName = inputText;
            }
        }

        return fileName;
    }

    /**
     * The video test uses the name passed to setFileName, not the edited text, so video files skip
     * name validation. The final unregister deletes the temporary task after the video path or a
     * rejected name, because pendingCleanup is cleared only on the non-video success path.
     */
    void downloadFile()
    {
        String fileName = null;
        if (!FileOpenHelper.isVideoFile(this.fileName, null))
        {
            fileName = getFileNameInput();
            if (!validateFileName(fileName))
            {
                unregisterSecurityListener();
                return;
            }
        }

        StatManager3.getInstance().reportBehaviorOnce("N106");
        if (FileOpenHelper.isVideoFile(this.fileName, null))
        {
            // The page title falls back from taskHash to redirectUrl, and the page URL falls back
            // from md5 to ticket.
            H5VideoInfo h5videoinfo = new H5VideoInfo();
            h5videoinfo.mVideoUrl = task.url;
            h5videoinfo.mWebTitle = task.taskHash;
            h5videoinfo.mWebUrl = task.md5;
            if (TextUtils.isEmpty(h5videoinfo.mWebTitle))
            {
                h5videoinfo.mWebTitle = task.redirectUrl;
            }
            if (TextUtils.isEmpty(h5videoinfo.mWebUrl))
            {
                h5videoinfo.mWebUrl = task.ticket;
            }
            BrowserEngine.getInstance().handleVideoInfo(h5videoinfo);
        } else
        {
            if (FileUtils2.isSdcardMounted() && FileUtils2.getSdcardDir() != null)
            {
                DownloadManager2 pluginmanager = BrowserEngine.getInstance().getPluginManager();
                com.tencent.mtt.browser.setting.AppSettings appsettings = BrowserEngine.getInstance().getPreferences();
                if (!pluginmanager.hasEnoughSpace(task.fileSize))
                {
                    cleanupTask();
                    BrowserEngine.getInstance().getPluginManager().getNotifier().showStorageDialog(task, false);
                    unregisterSecurityListener();
                    return;
                }
                if (DeviceUtils2.getSdkVersion() >= 19 && appsettings.isSdcardPromptEnabled() && (appsettings.getSdcardMode() == 1 || appsettings.getSdcardMode() == 2))
                {
                    cleanupTask();
                    BrowserEngine.getInstance().getPluginManager().getNotifier().showStorageDialog(task, true);
                    appsettings.setSdcardPromptEnabled(false);
                    unregisterSecurityListener();
                    return;
                }
            }
            DownloadManager2 pluginmanagertemp = BrowserEngine.getInstance().getPluginManager();
            // An existing task is renamed with a dot added in front of the name. A new task gets
            // status bit 0x20 and is added through addTask rather than insertTask.
            if (task.existed)
            {
                if (!TextUtils.isEmpty(fileName))
                {
                    fileName = (new StringBuilder()).append(".").append(fileName).toString();
                    pluginmanagertemp.renameTask(task.url, fileName);
                }
            } else
            {
                task.status = task.status | 0x20;
                Object downloadTask2t = null;
                if (task.silent)
                {
                    downloadTask2t = new BtDownloadTask(task.url, null, fileName, null, task.fileSize, task.ticket, -1);
                } else
                {
                    downloadTask2t = new DownloadTask2(task.url, fileName, null, task.fileSize, task.ticket);
                }

                if (!TextUtils.isEmpty(task.displayName))
                {
                    ((DownloadTask2) (downloadTask2t)).setDisplayName(task.displayName);
                }

                ((DownloadTask2) (downloadTask2t)).setExtraInfo(task.extraInfo);
                ((DownloadTask2) (downloadTask2t)).setFlags(((DownloadTask2) (downloadTask2t)).getFlags() | task.status);
                if ((task.status & 0x20000) > 0)
                {
                    ((DownloadTask2) (downloadTask2t)).setHasReferer(true);
                    ((DownloadTask2) (downloadTask2t)).setReferer(task.referer);
                }
                // Bit 0x20 was set on task.status just above, so every task built here gets the
                // extra flag.
                if ((task.status & 0x20) > 0)
                {
                    ((DownloadTask2) (downloadTask2t)).setExtraFlag(true);
                }
                pluginmanagertemp.addTask((DownloadTask2) (downloadTask2t), true);
            }
            pluginmanagertemp.recordDownload(fileName, task.url);
            pluginmanagertemp.markVideoUrl(task.url);
            pluginmanagertemp.removePendingUrl(task.url);
            if (callback != null)
            {
                callback.onResult(3);
            }
            // Cleared last, so the unregister below keeps the task added here.
            pendingCleanup = false;
        }
        unregisterSecurityListener();
    }

    /**
     * Unregisters first, which deletes the temporary task while pendingCleanup is still true. It
     * then reports the image stat and starts cleanupTask again.
     */
    void onCancel()
    {
        unregisterSecurityListener();
        if( true == BrowserFileHelper.isImageFile(getFileNameInput()) )
        {
            StatManager3.getInstance().reportBehaviorOnce("ATNX3");
        }
        cleanupTask();
    }

    public void onClosed()
    {
    }

    /**
     * A single instance is kept so that removeObserver in unregisterSecurityListener receives the
     * same object that addObserver registered.
     */
    private SecurityRecord.SecurityObserver securityListener;
}
