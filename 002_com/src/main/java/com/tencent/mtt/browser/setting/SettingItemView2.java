/*
 * Draws one row of a plug-in list. In modes 1 and 2 the row has an icon, a title, a hidden update
 * badge, an action button and a hidden loading view; in any other mode it has only a centered
 * title. Callers bind a plug-in item to fill the title and icon, then drive the button through
 * setButtonStatus, setProgress, showLoading and onHide. The methods that change the icon, button
 * or loading view first check isCompactMode or a null field, so these calls do nothing on a
 * title-only row. Clicks on the badge or button are passed, with the clicked view, to one
 * ItemClickListener, and a one-pixel divider is drawn along the row's bottom after its children.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.iconlabel.WebImageView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class SettingItemView2 extends SkinLinearLayout implements View.OnClickListener {
    /**
     * Receives the badge or button that was clicked. A listener can tell them apart by comparing
     * the view with getUpdateBadge or getActionButton.
     */
    public static interface ItemClickListener {
        public void onItemClick(View nv);
    }

    QBPluginItemInfo itemInfo;
    ItemClickListener clickListener;

    Paint dividerPaint;
    /**
     * Starts true and nothing in this class changes it, so each row draws its divider.
     */
    boolean showDivider = true;

    Context context;
    int mode; // 1 and 2 show icon and action button; any other value shows only a centered title
    WebImageView iconView;
    ThemeTextView titleView;
    QBImageView2 updateBadge;
    StyledButton actionButton;
    LoadingView loadingView;
    boolean loading;

    int rowHeight = ResourceHelper.getDimensionPixelSize(R.dimen.nf);
    int iconWidth = ResourceHelper.getDimensionPixelSize(R.dimen.a4e);
    int iconHeight = ResourceHelper.getDimensionPixelSize(R.dimen.a4f);
    int iconLeftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a4h);
    int buttonWidth = ResourceHelper.getDimensionPixelSize(R.dimen.zn);
    int buttonHeight = ResourceHelper.getDimensionPixelSize(R.dimen.zp);
    int buttonRightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a4j);

    static final int buttonTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.adz);

    static final String installLabel = ResourceHelper.getStringById(R.string.a8);
    static final String downloadLabel = ResourceHelper.getStringById(R.string.a9);
    static final String waitingLabel = ResourceHelper.getStringById(R.string.a_u);
    static final String openLabel = ResourceHelper.getStringById(R.string.aa);
    static final String failedLabel = ResourceHelper.getStringById(R.string.ab);

    public SettingItemView2(Context context, int mode) {
        super(context);

        this.context = context;
        this.mode = mode;

        dividerPaint = new Paint();

        // Full width and a fixed rowHeight, with equal left and right margins.
        LayoutParams lp = new LayoutParams(-1, rowHeight);
        lp.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.mx);
        lp.rightMargin = lp.leftMargin;
        this.setLayoutParams(lp);

        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        // The row itself is not clickable; only the badge and the button take clicks.
        this.setClickable(false);

        buildViews();
    }

    void buildViews() {
        int title_ts = ResourceHelper
                .getDimensionPixelSize(R.dimen.ae0);

        if (mode == 1 || mode == 2) {
            // This icon subclass draws a half-transparent black layer over the image in night
            // mode, checked on each draw.
            iconView = new WebImageView(context){
                @Override
                protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas);
                    if (BrowserEngine.getInstance().getLoader().isNightMode() ) {
                        canvas.drawColor(0x80000000);
                    }
                }
            };
            LayoutParams lp = new LayoutParams(iconWidth,
                    iconHeight);
            lp.leftMargin = iconLeftMargin;
            iconView.setLayoutParams(lp);
            iconView.setDefaultResId(com.tencent.mtt.R.drawable.qqmarket_default_app_icon);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconView.setClickable(false);

            addView(iconView);

            titleView = new ThemeTextView(context);
            lp = new LayoutParams(-2, -1);
            lp.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a4i);
            // Weight 1 lets the title take the space left between the icon and the badge and
            // button.
            lp.weight=1;
            titleView.setLayoutParams(lp);
            titleView.setGravity(Gravity.LEFT
                    | Gravity.CENTER_VERTICAL);
            titleView.setTextSize(title_ts);
            titleView.setTextColorKey("theme_color_setting_item_text");
            titleView.setClickable(false);
            addView(titleView);

            updateBadge = new QBImageView2(context);
            int cw = ResourceHelper.getDimensionPixelSize(R.dimen.a4g);

            lp = new LayoutParams(cw, cw);
            updateBadge.setLayoutParams(lp);
            updateBadge.setImageNormalIds("update_new");
            updateBadge.setFocusable(true);
            updateBadge.setClickable(true);
            updateBadge.setOnClickListener(this);
            // The badge stays hidden here; callers reach it through getUpdateBadge.
            updateBadge.setVisibility(View.GONE);

            addView(updateBadge);

            // Mode 1 gets style 14 with the install label, and mode 2 keeps style 16 with the
            // download label. These are the same pairs setButtonStatus uses for statuses 1 and 0.
            int style = 16;
            if (mode == 1) {
                style = 14;
            } else if (mode == 2) {
                style = 16;
            }

            actionButton = new StyledButton(context, style);
            lp = new LayoutParams(buttonWidth, buttonHeight);
            lp.rightMargin = buttonRightMargin;
            actionButton.setLayoutParams(lp);
            actionButton.setTextSize(buttonTextSize);
            actionButton.setTextColorKey("qqmarket_btn_download_text");
            String s = installLabel;
            if (mode == 2) {
                s = downloadLabel;
            }
            actionButton.setText(s);

            actionButton.setFocusable(true);
            actionButton.setClickable(true);
            actionButton.setOnClickListener(this);
            addView(actionButton);

            loadingView = new LoadingView(context,
                    LoadingView.LoadingViewMode.ImageLeftTextRight, false);
            int w = ResourceHelper.getDimensionPixelSize(R.dimen.a3z);
            int h = ResourceHelper.getDimensionPixelSize(R.dimen.a40);

            lp = new LayoutParams(w, h);
            lp.rightMargin = buttonRightMargin + (actionButton.getWidth() >> 1);
            loadingView.setLayoutParams(lp);
            Bitmap progressFg = ResourceHelper
                    .getBitmapById(com.tencent.mtt.R.drawable.theme_loading_fg_normal);
            loadingView.setBitmap(progressFg);
            loadingView.setClickable(false);

            // Stays hidden until showLoading() swaps it in for the button.
            loadingView.setVisibility(View.GONE);
            addView(loadingView);
        } else {
            // Title-only rows have no icon, badge, button or loading view, so those fields stay
            // null.
            titleView = new ThemeTextView(context);
            LayoutParams lp = new LayoutParams(-1, -1);
            titleView.setLayoutParams(lp);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(title_ts);
            titleView.setTextColorKey("theme_color_setting_item_text");
            titleView.setClickable(false);
            addView(titleView);
        }
    }

    /**
     * Progress goes to the action button, not to the loading view.
     */
    public void setProgress(int percent) {
        if (isCompactMode()) {
            actionButton.setProgress(percent);
        }
    }

    /**
     * Ignored for title-only rows and for null items. The stored item backs getItemInfo and
     * isInstalled.
     */
    public void bindItem(QBPluginItemInfo item) {
        if (isCompactMode() && item != null) {
            this.itemInfo = item;
            setTitle(item.mTitle);

            if (iconView != null) {
                iconView.setImageUrl(itemInfo.mIconUrl);
            }
        }
    }

    public void setClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public void setTitle(String s) {
        if (titleView != null) {
            titleView.setText(s);
        }
    }

    /**
     * Status 0 is download (style 16), 1 is install (14), 2 is waiting (13), 3 is open (16) and 4
     * is failed (13). Any other value leaves the button unchanged, and each case also resets the
     * text size.
     */
    public void setButtonStatus(int status) {
        if (isCompactMode()) {
            switch (status) {
                case 0:
                    actionButton.setStyle(16);
                    actionButton.setTextSize(buttonTextSize);
                    actionButton.setText(downloadLabel);
                    break;
                case 1:
                    actionButton.setStyle(14);
                    actionButton.setTextSize(buttonTextSize);
                    actionButton.setText(installLabel);
                    break;
                case 2:
                    actionButton.setStyle(13);
                    actionButton.setTextSize(buttonTextSize);
                    actionButton.setText(waitingLabel);
                    break;
                case 3:
                    actionButton.setStyle(16);
                    actionButton.setTextSize(buttonTextSize);
                    actionButton.setText(openLabel);
                    break;
                case 4:
                    actionButton.setStyle(13);
                    actionButton.setTextSize(buttonTextSize);
                    actionButton.setText(failedLabel);
                    break;
            }
        }
    }

    /**
     * Does nothing on title-only rows, whose iconView is null.
     */
    public void setIconBackground(String id) {
        if (iconView != null) {
            iconView.setBackgroundNormalIds(id, ViewBackgroundHelper.NONE);
        }
    }


    /**
     * Reports the flag that showLoading() sets and onHide() clears.
     */
    public boolean isLoading() {
        return loading;
    }


    public void showLoading() {
        if (isCompactMode()) {
            // The button and the loading view swap places and the loading animation starts; onHide
            // reverses this.
            loading = true;
            actionButton.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnimation();
        }
    }

    public void onHide() {
        if (isCompactMode()) {
            loading = false;
            actionButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            // Progress is reset to 0 when the loading view is hidden.
            loadingView.setProgress(0f);
        }
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the divider lies on top of them.
        super.dispatchDraw(canvas);

        if (showDivider) {
            canvas.save();

            // The color is read on each draw, so a theme change shows on the next redraw.
            dividerPaint.setColor(ResourceHelper
                    .getColor(com.tencent.mtt.R.color.theme_color_setting_item_line));
            dividerPaint.setStrokeWidth(1);
            dividerPaint.setAntiAlias(true);

            // Drawn at height minus 1 so the line sits on the last pixel row inside the view. For
            // a 96-pixel row it lands on row 95.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1,
                    dividerPaint);

            canvas.restore();
        }
    }

    public QBPluginItemInfo getItemInfo() {
        return itemInfo;
    }

    /** The row's plug-in is installed (it has an install folder). */
    public boolean isInstalled() {
        return itemInfo != null && !android.text.TextUtils.isEmpty(itemInfo.mInstallDir);
    }

    public WebImageView getIconView() {
        return iconView;
    }

    public StyledButton getActionButton() {
        return actionButton;
    }

    public QBImageView2 getUpdateBadge() {
        return updateBadge;
    }

    /**
     * Modes 1 and 2 are the only ones whose icon, badge, button and loading view exist.
     */
    public boolean isCompactMode() {
        return mode == 1 || mode == 2;
    }


    @Override
    public void onClick(View v) {
        // Without a listener, clicks are dropped.
        if (clickListener != null) {
            clickListener.onItemClick(v);
        }
    }
}
