package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

/**
 * Full-screen dimmed overlay that acts as a dialog inside a ReaderPayView. A tap on the
 * dim area counts as a cancel.
 */
public class CustomDialog extends QBRelativeLayout
        implements DialogInterface, View.OnClickListener {
    public static final Integer BUTTON_POSITIVE = Integer.valueOf(1);
    public static final Integer BUTTON_NEGATIVE = Integer.valueOf(2);
    public static final Integer BUTTON_NEUTRAL = Integer.valueOf(3);
    public static final Integer BUTTON_EXTRA = Integer.valueOf(4);
    public static final Integer BUTTON_HELP = Integer.valueOf(5);
    public final Object tag;
    public String title = null;
    public String subtitle = null;
    public String caption = null;
    public String note = null;
    public String positiveText = null;
    public boolean textCentered = true;
    public View.OnClickListener positiveListener = null;
    StyledButton positiveButton;
    StyledButton negativeButton;
    public DialogInterface.OnCancelListener cancelListener = null;
    public boolean autoDismiss = true;
    View attachedView = null;

    /**
     * The overlay fills its parent and listens to its own clicks; onClick treats a click on this
     * view like the negative button.
     */
    public CustomDialog(Context paramContext, Object paramObject) {
        super(paramContext);
        this.tag = paramObject;
        setClickable(true);
        setBackgroundNormalIds(ViewBackgroundHelper.NONE, "novel_nav_loading_dim_bkg_normal");
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        setOnClickListener(this);
    }

    /**
     * Builds the content from the public fields, so set them before calling; changes made later
     * are not shown. Each call adds another card. An empty title, subtitle, caption or note is
     * skipped.
     */
    public void enable() {
        SkinLinearLayout localSkinLinearLayout = new SkinLinearLayout(getContext());
        // Clickable so taps on the card are consumed here and do not reach the overlay's cancel
        // path.
        localSkinLinearLayout.setClickable(true);
        localSkinLinearLayout.setOrientation(1);
        localSkinLinearLayout.setNormalImages("common_dialog_background", ViewBackgroundHelper.NONE);
        // The card is the screen width minus the margin on both sides; rule 13 centres it in the
        // overlay.
        ViewGroup.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(BrowserEngine.getInstance().getScreenWidth() - ResourceHelper.getDimensionPixelSize(R.dimen.akb) * 2, -2);
        ((RelativeLayout.LayoutParams) localLayoutParams1).addRule(13);
        addView(localSkinLinearLayout, localLayoutParams1);
        ThemeTextView localThemeTextView;
        if (!TextUtils.isEmpty(this.title)) {
            localThemeTextView = new ThemeTextView(getContext());
            localThemeTextView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hn));
            localThemeTextView.setTextColorNormalIds("theme_dialog_title_text");
            localThemeTextView.setText(this.title);
            localThemeTextView.setGravity(17);
            ViewGroup.LayoutParams localLayoutParams11 = new LinearLayout.LayoutParams(-1, -2);
            ((LinearLayout.LayoutParams) localLayoutParams11).topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ak4);
            localSkinLinearLayout.addView(localThemeTextView, localLayoutParams11);
        }
        if (!TextUtils.isEmpty(this.subtitle)) {
            localThemeTextView = new ThemeTextView(getContext());
            localThemeTextView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
            localThemeTextView.setTextColorNormalIds("theme_dialog_title_text");
            localThemeTextView.setText(this.subtitle);
            localThemeTextView.setGravity(17);
            ViewGroup.LayoutParams localLayoutParams10 = new LinearLayout.LayoutParams(-1, -2);
            // The subtitle's top margin depends on whether a title sits above it.
            if (TextUtils.isEmpty(this.title)) {
                ((LinearLayout.LayoutParams) localLayoutParams10).topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ak5);
            } else {
                ((LinearLayout.LayoutParams) localLayoutParams10).topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ak6);
            }
            localSkinLinearLayout.addView(localThemeTextView, localLayoutParams10);
        }
        if (!TextUtils.isEmpty(this.caption)) {
            localThemeTextView = new ThemeTextView(getContext());
            localThemeTextView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
            localThemeTextView.setTextColorNormalIds("theme_dialog_title_text");
            localThemeTextView.setText(this.caption);
            localThemeTextView.setGravity(17);
            ViewGroup.LayoutParams localLayoutParams9 = new LinearLayout.LayoutParams(-1, -2);
            ((LinearLayout.LayoutParams) localLayoutParams9).topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ak7);
            localSkinLinearLayout.addView(localThemeTextView, localLayoutParams9);
        }
        if (!TextUtils.isEmpty(this.note)) {
            localThemeTextView = new ThemeTextView(getContext());
            localThemeTextView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hj));
            localThemeTextView.setTextColorNormalIds("theme_common_color_a3");
            localThemeTextView.setText(this.note);
            localThemeTextView.setGravity(17);
            ViewGroup.LayoutParams localLayoutParams8 = new LinearLayout.LayoutParams(-1, -2);
            // The note takes a different top margin when neither a subtitle nor a caption is
            // shown.
            if ((TextUtils.isEmpty(this.subtitle)) && (TextUtils.isEmpty(this.caption)))
                ((LinearLayout.LayoutParams) localLayoutParams8).topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ak8);
            else
                ((LinearLayout.LayoutParams) localLayoutParams8).topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ak9);
            // Left-aligned notes get side margins instead of centring.
            if (!this.textCentered) {
                localThemeTextView.setGravity(3);
                ((LinearLayout.LayoutParams) localLayoutParams8).leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ak_);
                ((LinearLayout.LayoutParams) localLayoutParams8).rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ak_);
            }
            localSkinLinearLayout.addView(localThemeTextView, localLayoutParams8);
        }
        QBImageView2 localQBImageView2 = new QBImageView2(getContext());
        localQBImageView2.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_space_line));
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, 1);
        localLayoutParams.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.aka);
        localSkinLinearLayout.addView(localQBImageView2, localLayoutParams);
        SkinLinearLayout localSkinLinearLayout1 = new SkinLinearLayout(getContext());
        localSkinLinearLayout1.setOrientation(0);
        ViewGroup.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelOffset(R.dimen.ii));
        localSkinLinearLayout.addView(localSkinLinearLayout1, localLayoutParams2);
        this.positiveButton = new StyledButton(getContext());
        this.positiveButton.setStyle(CommonDialog.ButtonType.GREEN);
        this.positiveButton.setGravity(17);
        this.positiveButton.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
        this.positiveButton.setOnClickListener(this);
        this.positiveButton.setFocusable(true);
        LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(-1, -1, 1.0F);
        // Without positiveText there is a single button with the default label, and it takes
        // focus. Otherwise the row is the negative button, a 1px divider and the positive button,
        // with focus on the negative one. Equal weights give both buttons the same width.
        if (TextUtils.isEmpty(this.positiveText)) {
            this.positiveButton.setText(ResourceHelper.getStringById(R.string.bd));
            this.positiveButton.requestFocus();
        } else {
            this.negativeButton = new StyledButton(getContext());
            this.negativeButton.setText(ResourceHelper.getStringById(R.string.be));
            this.negativeButton.setTextColorName("theme_common_color_a1");
            this.negativeButton.setGravity(17);
            this.negativeButton.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
            this.negativeButton.setOnClickListener(this);
            this.negativeButton.setFocusable(true);
            this.negativeButton.requestFocus();
            LinearLayout.LayoutParams localLayoutParams7 = new LinearLayout.LayoutParams(-1, -1, 1.0F);
            localSkinLinearLayout1.addView(this.negativeButton, localLayoutParams7);
            QBImageView2 localQBImageView20 = new QBImageView2(getContext());
            localQBImageView20.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_space_line));
            LinearLayout.LayoutParams localLayoutParams6 = new LinearLayout.LayoutParams(1, -1, 0.0F);
            localSkinLinearLayout1.addView(localQBImageView20, localLayoutParams6);
            this.positiveButton.setText(this.positiveText);
        }
        localSkinLinearLayout1.addView(this.positiveButton, localLayoutParams3);
    }

    public void cancel() {
    }

    /**
     * Removal goes through the host's own method. Clearing attachedView makes a second call do
     * nothing, and hosts of other types only lose the reference.
     */
    public void dismiss() {
        if ((this.attachedView instanceof ReaderPayView))
            ((ReaderPayView) this.attachedView).detachView(this);
        this.attachedView = null;
    }

    /**
     * Only ReaderPayView hosts show the dialog; tail is passed to them unchanged.
     */
    public void attachTo(View paramView, boolean tail) {
        this.attachedView = paramView;
        if ((paramView instanceof ReaderPayView))
            ((ReaderPayView) paramView).attachView(this, tail);
    }

    public void onClick(View paramView) {
        if (paramView == this.positiveButton) {
            // Cleared first so the dismissal does not report a cancel through
            // onDetachedFromWindow. With autoDismiss off the dialog stays up, but a later cancel
            // is no longer reported.
            this.cancelListener = null;
            if (this.autoDismiss)
                dismiss();
            // The listener receives the dialog itself, not the button.
            if (this.positiveListener != null)
                this.positiveListener.onClick(this);
        }
        if ((paramView == this.negativeButton) || (paramView == this)) {
            if (this.autoDismiss)
                dismiss();
            // The listener is taken and cleared before it is called, so onCancel fires at most
            // once across this path and onDetachedFromWindow.
            DialogInterface.OnCancelListener localOnCancelListener = this.cancelListener;
            this.cancelListener = null;
            if (localOnCancelListener != null)
                localOnCancelListener.onCancel(this);
        }
    }

    /**
     * Any removal from the window that the positive button did not start is reported as a cancel.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DialogInterface.OnCancelListener localOnCancelListener = this.cancelListener;
        this.cancelListener = null;
        if (localOnCancelListener != null)
            localOnCancelListener.onCancel(this);
    }
}
