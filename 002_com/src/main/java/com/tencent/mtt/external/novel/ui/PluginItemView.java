/*
 * Renders one selectable plugin row for the novel feature and drives that plugin's download. At
 * construction and in refreshState() the row reads its plugin's state and progress from the
 * NovelEngine singleton, registers itself as an engine listener, and maps the state to the widget
 * shown on the right: the package size, a clipped progress bar, or neither. A tap checks
 * availability, notifies the externally added click listeners, and in state 1 shows a toast, asks
 * for confirmation off Wi-Fi, or starts the download with this row as callback. Download callbacks
 * then move the row between states, and a type-3 engine event replaces the title text with a
 * tinted icon.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.plugin.IPluginDownInstallCallback;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.external.novel.engine.NovelEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.HashSet;

class PluginItemView extends QBRelativeLayout implements DialogInterface.OnCancelListener, View.OnClickListener, IPluginDownInstallCallback, NovelEngine.NovelEngineListener {
    
/**
 * Used as identities for CustomDialog tags; onClick compares them with ==, so a dialog must be
 * built with these exact objects to be recognized.
 */
static final Object STATE_CONFIRM = Integer.valueOf(1);
static final Object STATE_MISSING = Integer.valueOf(2);

public final QBPluginItemInfo itemInfo;
QBImageView2 progressView = null;
ClipDrawable progressDrawable = null;
ThemeTextView sizeView = null;
ThemeTextView titleView = null;
QBImageView2 iconView = null;
QBImageView2 selectedView = null;
/**
 * Static, so accepting the mobile-network confirmation once turns the warning off for every row.
 */
public static boolean wifiWarningEnabled = true;
/**
 * Filled by the overridden setOnClickListener; being a set, a listener added twice is called once,
 * and the call order is not fixed.
 */
HashSet<View.OnClickListener> clickListeners = new HashSet<View.OnClickListener>();

/**
 * Re-reads state and re-registers with the engine, undoing onDetachedFromWindow. In state 2 the
 * download is requested again with this row as callback, so progress callbacks reach it again. An
 * empty package name skips the state refresh but still registers the listener.
 */
public void refreshState() {
    if (TextUtils.isEmpty(itemInfo.mPackageName) == false) {
        int[] progress = new int[1];
        int state = NovelEngine.getInstance().getPluginState(itemInfo.mPackageName, progress);
        updateState(state, progress[0]);

        if (state == 2)
            NovelEngine.getInstance().downloadPlugin(itemInfo.mPackageName, this);
    }

    NovelEngine.getInstance().addListener(itemInfo.mPackageName, this);
}

public PluginItemView(Context cxt, QBPluginItemInfo item_info) {
    super(cxt);
    itemInfo = item_info;

    // Calls the super version because this class overrides setOnClickListener to collect listeners
    // instead; the row itself stays the view's single real click listener.
    super.setOnClickListener(this);

    titleView = new ThemeTextView(getContext());
    titleView.setText(itemInfo.mTitle);
    titleView.setTextColorNormalIds("theme_common_color_a1");
    titleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));

    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    lp.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.aim);
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    lp.addRule(RelativeLayout.CENTER_VERTICAL);
    addView(titleView, lp);

    // Stays hidden until onEngineEvent delivers a bitmap; it takes the same left-centered spot as
    // the title and replaces it there.
    iconView = new QBImageView2(getContext());
    iconView.setVisibility(View.GONE);
    lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            ResourceHelper.getDimensionPixelSize(R.dimen.hp));
    lp.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.aim);
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    lp.addRule(RelativeLayout.CENTER_VERTICAL);
    iconView.setLayoutParams(lp);
    addView(iconView);

    long size = 0;

    // An empty or non-numeric size leaves size at 0, so the label shows the size string for zero
    // instead of throwing.
    try {
        if (TextUtils.isEmpty(itemInfo.mPackageSize) == false)
            size = Long.parseLong(itemInfo.mPackageSize);
    } catch (NumberFormatException e) {
    }

    sizeView = new ThemeTextView(getContext());
    sizeView.setTextColorNormalIds("theme_common_color_a4");
    sizeView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hh));
    sizeView.setText(StringUtils.getSizeString(size));

    lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
    lp.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ain);
    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    lp.addRule(RelativeLayout.CENTER_VERTICAL);
    addView(sizeView, lp);

    Drawable drawable = ResourceHelper
            .getDrawable(com.tencent.mtt.R.drawable.novel_theme_progress_going_fg_normal);

    // Clips the foreground horizontally from the left edge; the level, 0..10000, sets the drawn
    // fraction, starting empty.
    progressDrawable = new ClipDrawable(drawable, Gravity.LEFT,
            ClipDrawable.HORIZONTAL);
    progressDrawable.setLevel(0);

    progressView = new QBImageView2(getContext());
    progressView.setBackgroundNormalIds(ViewBackgroundHelper.NONE, "novel_theme_common_color_a4");
    progressView.setImageDrawable(progressDrawable);
    progressView.setScaleType(ImageView.ScaleType.FIT_XY);
    progressView.setUseMaskForNightMode(true);
    progressView.setVisibility(View.GONE);

    lp = new RelativeLayout.LayoutParams(ResourceHelper
            .getDimensionPixelSize(R.dimen.aio), ResourceHelper
            .getDimensionPixelSize(R.dimen.aip));
    lp.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ain);
    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    lp.addRule(RelativeLayout.CENTER_VERTICAL);
    addView(progressView, lp);

    // Shares the right-side spot with the size and progress views but is toggled only by
    // setSelectedVisible, independently of the download state.
    selectedView = new QBImageView2(getContext());
    selectedView.setImageNormalIds("novel_item_selected_normal", ViewBackgroundHelper.NONE);
    selectedView.setUseMaskForNightMode(true);
    selectedView.setVisibility(View.GONE);

    lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
    lp.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ain);
    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    lp.addRule(RelativeLayout.CENTER_VERTICAL);
    addView(selectedView, lp);

    // Same state read as refreshState, but it never resumes a download.
    int[] progress = { 0 };
    int state = NovelEngine.getInstance().getPluginState(itemInfo.mPackageName, progress);
    updateState(state, progress[0]);
    NovelEngine.getInstance().addListener(itemInfo.mPackageName, this);

}

/**
 * State 0 hides both size and progress, 1 shows the size, and 2 shows the progress bar filled to
 * the given percent; any other value leaves visibility unchanged but still schedules a redraw.
 */
private void updateState(int state, int progress) {
    switch (state) {
    case 0: {
        progressView.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);
        break;
    }
    case 1:
        sizeView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        break;
    case 2:
        sizeView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // percent to drawable level (0..10000)
        progress *= 10000;
        // Example: progress 37 becomes 370000, and 370000 / 100 = 3700, so 37% of the bar width is
        // drawn.
        progressDrawable.setLevel(progress / 100);
        break;
    default:
    }

    postInvalidate();
}

@Override
public void onCancel(DialogInterface dialog) {

}

@Override
public void onClick(View v) {
    // A CustomDialog arrives as the clicked view from a dialog that has this row as
    // positiveListener; only the STATE_CONFIRM dialog triggers any action.
    if (v instanceof CustomDialog) {
        CustomDialog dialog = (CustomDialog) v;
        if (dialog.tag == STATE_CONFIRM) {
            // The warning is cleared before the download starts, so later taps on any row skip the
            // confirmation; the bar shows at 0 until the engine reports progress.
            wifiWarningEnabled = false;
            updateState(2, 0);
            NovelEngine.getInstance().downloadPlugin(itemInfo.mPackageName, this);
        }
    } else if (v == this) {        
        // An unavailable plugin only gets an informational dialog with no positive action, and the
        // external listeners are not notified.
        if (NovelEngine.getInstance().isPluginAvailable(itemInfo) == false) {
            CustomDialog dialog = new CustomDialog(getContext(), STATE_MISSING);
            dialog.title = ResourceHelper.getStringById(R.string.arh);
            dialog.enable();
            dialog.attachTo(findDialogHost(), true);
            return;
        }

        // Runs before the download logic, for every available plugin, whatever its state.
        for (View.OnClickListener listener : clickListeners)
            listener.onClick(v);

        // Only state 1 can start a download; in any other state the tap ends after the listeners.
        int state = NovelEngine.getInstance().getPluginState(itemInfo.mPackageName, null);
        if (state == 1) {
            // Checked in order: no network gives a toast, a non-Wi-Fi network with the warning
            // still enabled gives a confirmation dialog, and otherwise the download starts at
            // once.
            if (Apn.isNetworkAvailable() == false)
                ToastHelper.showBottomToast(R.string.apy, Toast.LENGTH_SHORT);
            else if (wifiWarningEnabled && Apn.isWifiMode() == false) {
                CustomDialog dialog = new CustomDialog(getContext(), STATE_CONFIRM);
                dialog.title = ResourceHelper.getStringById(R.string.arf);
                dialog.note = ResourceHelper.getStringById(R.string.arg);
                dialog.positiveText = ResourceHelper.getStringById(R.string.a7x);
                dialog.positiveListener = this;
                dialog.cancelListener = this;
                dialog.enable();
                dialog.attachTo(findDialogHost(), true);
            } else {
                updateState(2, 0);
                NovelEngine.getInstance().downloadPlugin(itemInfo.mPackageName, this);
            }
        }
    }
}

@Override
protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Both registrations are dropped so the engine stops calling a detached row. refreshState()
    // registers them again.
    NovelEngine.getInstance().removeDownloadCallback(itemInfo.mPackageName, this);
    NovelEngine.getInstance().removeListener(this);
}

@Override
public void onEngineEvent(int type, QBPluginItemInfo info, Object data) {
    switch (type) {
    // icon bitmap for a plugin item
    case 3: {
        // Events for other packages, missing data or a recycled bitmap are ignored, since every
        // row receives them.
        if (data == null)
            break;

        if (!StringUtils.isStringEqual(info.mPackageName,
                itemInfo.mPackageName))
            break;

        Bitmap bmp = (Bitmap) data;

        if (bmp.isRecycled())
            break;

        this.titleView.setVisibility(View.GONE);

        this.iconView.setVisibility(View.VISIBLE);

        int color = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1);
        BitmapDrawable bmpdrawable = new BitmapDrawable(ResourceHelper
                .getResources2(), bmp);

        // SRC_IN keeps the bitmap's alpha shape and fills it with the theme color, so the icon
        // takes the color of the title text it replaces.
        bmpdrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        this.iconView.setBackgroundDrawable(bmpdrawable);
        ViewGroup.LayoutParams lp = this.iconView.getLayoutParams();
        // Keeps the fixed height set in the constructor and scales the width to the bitmap's
        // aspect ratio; for example, a 48x32 bitmap at a height of 60 px gives a width of 48 * 60
        // / 32 = 90 px. The height check avoids a division by zero.
        if (lp != null && bmp.getHeight() > 0) {
            lp.width = bmp.getWidth() * lp.height / bmp.getHeight();
            this.iconView.setLayoutParams(lp);
        }
        this.iconView.requestLayout();
        break;
    }
    default:
        break;
    }
}

public void setSelectedVisible(boolean selected) {
    this.selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
}

/**
 * Walks up the parents and returns the first PageContainer itself or, for a PageView, its
 * listener; it returns null if neither is found.
 */
View findDialogHost() {
    for (ViewParent parent = getParent(); parent != null
            && parent instanceof View; parent = parent.getParent()) {
        if (parent instanceof PageContainer)
            return ((PageContainer)parent);
        if (parent instanceof PageView)
            return ((PageView)parent).getListener();
    }

    return null;
}

@Override
public void setOnClickListener(OnClickListener listener) {
    // Adds rather than replaces, so several callers can listen to the same row.
    clickListeners.add(listener);
}

@Override
public void onGetPluginListFailed() {

}

@Override
public void onGetPluginListSucc() {

}

@Override
public void onPackageAdd(String pkgName, int id) {

}

@Override
public void onPackageRemove(String pkgName, int id) {

}

@Override
public void onPluginDownloadCreated(String strPlugInID, String url, int nTaskId) {

}

@Override
public void onPluginDownloadFailed(String strPlugInID, String url, int errno, int nTaskId) {
    // Returns the row to state 1 so the size shows again and a further tap can retry.
    updateState(1, 0);
    ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.arc), Toast.LENGTH_SHORT);
}

@Override
public void onPluginDownloadProgress(String strPlugInID, String url, int downloadlen, int progress, int nTaskId) {
    // Filters by package id, then uses the same percent-to-level scaling as updateState without
    // changing which views are visible.
    if (strPlugInID.equals(this.itemInfo.mPackageName)) {
        this.progressDrawable.setLevel(progress*10000/100);
        this.progressDrawable.invalidateSelf();
        this.progressView.postInvalidate();
    }
}

@Override
public void onPluginDownloadStarted(String strPlugInID, String url, int downloadlen, int downloadtotal, int nTaskId) {

}

@Override
public void onPluginDownloadSuccessed(String strPlugInID, String packagePath, String strTitle, String strVersion, int size, int typeId, int nTaskId) {
    // State 0 hides both the size and the progress bar.
    updateState(0, 0);
}

@Override
public void onPluginInstallFailed(String strPlugInID, int errno) {

}

@Override
public void onPluginInstallSuccessed(String strPlugInID, int nTaskId) {

}

}
