/*
 * Builds a centred card of optional text lines and one or two buttons over a dim full-screen
 * layer, and shows it by attaching itself to a ReaderPayView host. Callers fill the public text
 * and listener fields, call enable() to build the views from them, then call attachTo(); later
 * field changes do not rebuild the card. Taps on the positive button, the negative button and the
 * dim layer all arrive at onClick, which may dismiss and then calls the positive listener or the
 * cancel listener. onClick and onDetachedFromWindow both read and clear cancelListener before
 * calling it, so the cancel callback runs at most once.
 */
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
    /**
     * Read only by enable(); a null or empty value leaves that text line out of the card.
     */
    public String title = null;
    public String subtitle = null;
    public String caption = null;
    public String note = null;
    /**
     * When empty, enable() builds a single button with a default label; when set, it becomes the
     * label of the right-hand button and a left-hand negative button is added.
     */
    public String positiveText = null;
    /**
     * Affects only the note line: false left-aligns it and gives it side margins.
     */
    public boolean textCentered = true;
    /**
     * Called after a positive tap, with this dialog as the View argument.
     */
    public View.OnClickListener positiveListener = null;
    StyledButton positiveButton;
    StyledButton negativeButton;
    /**
     * Fired on a negative tap, a tap on the dim layer, or detachment from the window, but not
     * after a positive tap, which clears it first.
     */
    public DialogInterface.OnCancelListener cancelListener = null;
    /**
     * When false, button and dim-layer taps still call the listeners but leave the dialog
     * attached.
     */
    public boolean autoDismiss = true;
    /**
     * Host recorded by attachTo; dismiss() clears it.
     */
    View attachedView = null;

    public CustomDialog(Context context, Object tag) {
        super(context);
        this.tag = tag;
        // Clickable so taps on the dim area reach onClick with view == this, which is handled as a
        // cancel.
        setClickable(true);
        setBackgroundNormalIds(ViewBackgroundHelper.NONE, "novel_nav_loading_dim_bkg_normal");
        // -1 is MATCH_PARENT in both directions, so the overlay covers its host.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        setOnClickListener(this);
    }

    /**
     * Each call adds another card child and replaces the button references, so call it once, after
     * the text fields are set.
     */
    public void enable() {
        SkinLinearLayout card = new SkinLinearLayout(getContext());
        // A clickable card consumes its own taps, so a tap inside the card is not taken as a tap
        // on the dim layer behind it.
        card.setClickable(true);
        card.setOrientation(1);
        card.setNormalImages("common_dialog_background", ViewBackgroundHelper.NONE);
        // Width is the screen width less the side margin twice, e.g. 1080 - 2 * 60 = 960 px;
        // height wraps the content, and rule 13 (CENTER_IN_PARENT) centres the card.
        ViewGroup.LayoutParams cardParams = new RelativeLayout.LayoutParams(BrowserEngine.getInstance().getScreenWidth() - ResourceHelper.getDimensionPixelSize(R.dimen.akb) * 2, -2);
        ((RelativeLayout.LayoutParams) cardParams).addRule(13);
        addView(card, cardParams);
        ThemeTextView textView;
        // Text lines are added in fixed order title, subtitle, caption, note, each only when
        // non-empty, centred by gravity 17.
        if (!TextUtils.isEmpty(this.title)) {
            textView = new ThemeTextView(getContext());
            textView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hn));
            textView.setTextColorNormalIds("theme_dialog_title_text");
            textView.setText(this.title);
            textView.setGravity(17);
            ViewGroup.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
            ((LinearLayout.LayoutParams) titleParams).topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ak4);
            card.addView(textView, titleParams);
        }
        if (!TextUtils.isEmpty(this.subtitle)) {
            textView = new ThemeTextView(getContext());
            textView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
            textView.setTextColorNormalIds("theme_dialog_title_text");
            textView.setText(this.subtitle);
            textView.setGravity(17);
            ViewGroup.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-1, -2);
            // The subtitle's top margin depends on whether a title sits above it.
            if (TextUtils.isEmpty(this.title)) {
                ((LinearLayout.LayoutParams) subtitleParams).topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ak5);
            } else {
                ((LinearLayout.LayoutParams) subtitleParams).topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ak6);
            }
            card.addView(textView, subtitleParams);
        }
        if (!TextUtils.isEmpty(this.caption)) {
            textView = new ThemeTextView(getContext());
            textView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
            textView.setTextColorNormalIds("theme_dialog_title_text");
            textView.setText(this.caption);
            textView.setGravity(17);
            ViewGroup.LayoutParams captionParams = new LinearLayout.LayoutParams(-1, -2);
            ((LinearLayout.LayoutParams) captionParams).topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ak7);
            card.addView(textView, captionParams);
        }
        if (!TextUtils.isEmpty(this.note)) {
            textView = new ThemeTextView(getContext());
            textView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hj));
            textView.setTextColorNormalIds("theme_common_color_a3");
            textView.setText(this.note);
            textView.setGravity(17);
            ViewGroup.LayoutParams noteParams = new LinearLayout.LayoutParams(-1, -2);
            // The note takes one top margin when only a title (or nothing) precedes it and another
            // when a subtitle or caption does.
            if ((TextUtils.isEmpty(this.subtitle)) && (TextUtils.isEmpty(this.caption)))
                ((LinearLayout.LayoutParams) noteParams).topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ak8);
            else
                ((LinearLayout.LayoutParams) noteParams).topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ak9);
            // Gravity 3 is LEFT.
            if (!this.textCentered) {
                textView.setGravity(3);
                ((LinearLayout.LayoutParams) noteParams).leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ak_);
                ((LinearLayout.LayoutParams) noteParams).rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ak_);
            }
            card.addView(textView, noteParams);
        }
        // One-pixel horizontal rule between the text and the button row.
        QBImageView2 divider = new QBImageView2(getContext());
        divider.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_space_line));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, 1);
        dividerParams.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.aka);
        card.addView(divider, dividerParams);
        SkinLinearLayout buttonRow = new SkinLinearLayout(getContext());
        buttonRow.setOrientation(0);
        ViewGroup.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelOffset(R.dimen.ii));
        card.addView(buttonRow, rowParams);
        // positiveButton is created on every call; negativeButton only in the two-button case, and
        // otherwise keeps its earlier value (null on a first call).
        this.positiveButton = new StyledButton(getContext());
        this.positiveButton.setStyle(CommonDialog.ButtonType.GREEN);
        this.positiveButton.setGravity(17);
        this.positiveButton.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
        this.positiveButton.setOnClickListener(this);
        this.positiveButton.setFocusable(true);
        // Weight 1 with MATCH_PARENT width lets the buttons share the row equally; the 1 px
        // divider has weight 0.
        LinearLayout.LayoutParams positiveParams = new LinearLayout.LayoutParams(-1, -1, 1.0F);
        if (TextUtils.isEmpty(this.positiveText)) {
            this.positiveButton.setText(ResourceHelper.getStringById(R.string.bd));
            // In the single-button case that button takes focus.
            this.positiveButton.requestFocus();
        } else {
            this.negativeButton = new StyledButton(getContext());
            this.negativeButton.setText(ResourceHelper.getStringById(R.string.be));
            this.negativeButton.setTextColorName("theme_common_color_a1");
            this.negativeButton.setGravity(17);
            this.negativeButton.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
            this.negativeButton.setOnClickListener(this);
            this.negativeButton.setFocusable(true);
            // In the two-button case focus goes to the negative button.
            this.negativeButton.requestFocus();
            LinearLayout.LayoutParams negativeParams = new LinearLayout.LayoutParams(-1, -1, 1.0F);
            // The negative button is added before the divider and the positive button, so it sits
            // on the left.
            buttonRow.addView(this.negativeButton, negativeParams);
            QBImageView2 buttonDivider = new QBImageView2(getContext());
            buttonDivider.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_space_line));
            LinearLayout.LayoutParams buttonDividerParams = new LinearLayout.LayoutParams(1, -1, 0.0F);
            buttonRow.addView(buttonDivider, buttonDividerParams);
            this.positiveButton.setText(this.positiveText);
        }
        // Added last in both cases, so the positive button is always the rightmost child of the
        // row.
        buttonRow.addView(this.positiveButton, positiveParams);
    }

    public void cancel() {
    }

    /**
     * Only a ReaderPayView host is asked to remove the view; the stored host is cleared either
     * way, so a second call does nothing.
     */
    public void dismiss() {
        if ((this.attachedView instanceof ReaderPayView))
            ((ReaderPayView) this.attachedView).detachView(this);
        this.attachedView = null;
    }

    /**
     * Only ReaderPayView hosts show the dialog; tail is passed to them unchanged.
     */
    public void attachTo(View host, boolean tail) {
        // The host is stored even when it is not a ReaderPayView, and a later dismiss() then just
        // clears it.
        this.attachedView = host;
        if ((host instanceof ReaderPayView))
            ((ReaderPayView) host).attachView(this, tail);
    }

    public void onClick(View view) {
        if (view == this.positiveButton) {
            // Cleared before dismiss, so detaching the overlay does not report a cancel after a
            // positive choice.
            this.cancelListener = null;
            if (this.autoDismiss)
                dismiss();
            if (this.positiveListener != null)
                this.positiveListener.onClick(this);
        }
        // view == this is a tap on the dim layer outside the card.
        if ((view == this.negativeButton) || (view == this)) {
            if (this.autoDismiss)
                dismiss();
            // Read after dismiss: if dismiss already detached the view, onDetachedFromWindow fired
            // and cleared the listener, so this finds null and the callback still runs only once.
            DialogInterface.OnCancelListener listener = this.cancelListener;
            this.cancelListener = null;
            if (listener != null)
                listener.onCancel(this);
        }
    }

    /**
     * Any detachment not preceded by a positive tap, including removal by the host itself, counts
     * as a cancel.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DialogInterface.OnCancelListener listener = this.cancelListener;
        this.cancelListener = null;
        if (listener != null)
            listener.onCancel(this);
    }
}
