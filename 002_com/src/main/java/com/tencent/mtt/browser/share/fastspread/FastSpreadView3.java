/*
 * Builds a dialog-style panel from top to bottom: a title bar, an optional split line, a content
 * container the caller fills, an optional message line and a row of up to three buttons. The
 * constructor creates only the content container. setup builds the rest of the view tree inside
 * one vertical child layout, so callers can fill the container first and attach button listeners
 * only after setup. The static helpers map a ShareInfo type to a SpreadDialog2 content type and
 * show that dialog on the current activity. switchSkin re-reads the cached colors from the current
 * skin.
 */
package com.tencent.mtt.browser.share.fastspread;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class FastSpreadView3 extends SkinLinearLayout {
    /**
     * The three buttons stay null until setup creates them, and setup creates only those whose
     * text is non-null.
     */
    protected StyledButton rightButton;
    protected StyledButton centerButton;
    protected StyledButton leftButton;
    protected QBRelativeLayout titleLayout;
    /**
     * Created by setup and holds every view setup builds, so addToContent must not run before
     * setup.
     */
    private SkinLinearLayout contentLayout;
    private String title;
    private String message;
    private String rightButtonText;
    private String centerButtonText;
    private String leftButtonText;
    private final float ratio = 0.93f;
    private final int titleBarHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.a7a);
    private final int buttonRowHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ib);
    private int titleTextColor = ResourceHelper.getColor(com.tencent.mtt.R.color.fast_spread_view_title_text_color);
    private int splitLineColor = ResourceHelper.getColor(com.tencent.mtt.R.color.fast_spread_view_spliteline_color);
    private int pressedColor = ResourceHelper.getColor(com.tencent.mtt.R.color.fast_spread_view_back_pressed_color);
    private boolean showDivider = true;
    private ThemeTextView titleView;
    private int titleMarginStart = ResourceHelper.getDimensionPixelOffset(R.dimen.a6x);
    private int titleMarginEnd = ResourceHelper.getDimensionPixelOffset(R.dimen.a7l);
    private Drawable titleBackDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.fastspread_titlebar_back);
    private final int buttonMarginEnd = ResourceHelper.getDimensionPixelOffset(R.dimen.a7l);
    private final int buttonMarginStart = ResourceHelper.getDimensionPixelOffset(R.dimen.a6x);
    /**
     * Set through setListener, which ignores null, so a null argument keeps the previous dialog.
     */
    FastSpreadDialog listener;
    private final String closeText = ResourceHelper.getStringById(R.string.afl);
    /**
     * Static, so it is resolved once when the class loads, not once per instance.
     */
    public static final int defaultPadding = ResourceHelper.getDimensionPixelOffset(R.dimen.a7j);
    private SkinLinearLayout contentContainer;

    /**
     * The container is made here rather than in setup so getContentContainer() can hand it out before setup.
     * Setup later gives it weight 1 and places it between the title and the buttons.
     */
    public FastSpreadView3(Context context) {
        super(context);
        this.contentContainer = new SkinLinearLayout(context);
        this.contentContainer.setOrientation(LinearLayout.VERTICAL);
        this.contentContainer.setGravity(Gravity.CENTER);
    }

    /**
     * Views are stacked in call order, so the order of addToContent calls in setup fixes the
     * vertical layout; a null view is skipped.
     */
    private void addToContent(View view) {
        if (view != null)
            this.contentLayout.addView(view);
    }

    /**
     * Requests an orientation change from the settings manager, then builds the dialog on the
     * current activity. Nothing is shown when there is no current activity or when the dialog
     * reports that it cannot show.
     */
    public static void showShareDialog(ShareInfo share) {
        RotateScreenManager2 rotateScreenManager2 = BrowserEngine.getInstance().getSettingManager();
        if (rotateScreenManager2 != null) {
            rotateScreenManager2.setActivityOrientation(null, 5, 2);
        }
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (activity != null) {
            SpreadDialog2 dialog = new SpreadDialog2(activity, toContentType(share));
            if (dialog.canShow) {
                dialog.show();
            }
        }
    }

    /**
     * Type 1 maps to IMAGE, 3 to VIDEO and 4 to FILE; type 0, any other value such as 2, and a
     * null share all map to WEBPAGE.
     */
    public static SpreadDialog2.ContentType2 toContentType(ShareInfo share) {
        if (share != null) {
            switch (share.getType()){
                case 1:
                    return SpreadDialog2.ContentType2.IMAGE;
                case 3:
                    return SpreadDialog2.ContentType2.VIDEO;
                case 4:
                    return SpreadDialog2.ContentType2.FILE;
                case 0:
                	return SpreadDialog2.ContentType2.WEBPAGE;
            }
        }
        return SpreadDialog2.ContentType2.WEBPAGE;
    }

    /**
     * Adds a 1 px line that fills the layout's width; -1 is MATCH_PARENT.
     */
    private void addDivider(SkinLinearLayout layout) {
        QBImageView2 divider = new QBImageView2(getContext());
        divider.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
        divider.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_d4));
        layout.addView(divider);
    }


    public SkinLinearLayout getContentContainer() {
        return this.contentContainer;
    }

    /**
     * All three buttons get the same listener, so it must tell them apart by the clicked view.
     * Buttons not yet built are skipped, so call this after setup.
     */
    public void setButtonListener(View.OnClickListener listener) {
        if (this.rightButton != null) {
            this.rightButton.setOnClickListener(listener);
        }
        if (this.centerButton != null) {
            this.centerButton.setOnClickListener(listener);
        }
        if (this.leftButton != null) {
            this.leftButton.setOnClickListener(listener);
        }
    }

    /**
     * Adds a 1 px wide, full-height line. setup adds one before the center and right buttons, so
     * with only center or right text the row begins with a divider.
     */
    public void addVerticalDivider(ViewGroup parent) {
        QBImageView2 divider = new QBImageView2(getContext());
        divider.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_space_line));
        parent.addView(divider, new LinearLayout.LayoutParams(1, -1));
    }

    public void setListener(FastSpreadDialog dialog) {
        if (dialog == null) {
            return;
        }
        this.listener = dialog;
    }

    /**
     * Builds, top to bottom: the title bar, a 1 px split line when showDivider is true, the
     * content container, an optional message line, a horizontal divider and the button row. A null
     * button text skips that button, but the row is always added, even when empty. Buttons go
     * left, center, right, each with weight 1, so they share the width equally.
     */
    public void setup(String title, boolean showDivider, String message, String rightButtonText, String centerButtonText, String leftButtonText) {
        this.title = title;
        this.showDivider = showDivider;
        this.message = message;
        this.rightButtonText = rightButtonText;
        this.centerButtonText = centerButtonText;
        this.leftButtonText = leftButtonText;
        this.contentLayout = new SkinLinearLayout(getContext());
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        // contentLayout is the only direct child this method adds; every later view goes inside
        // it.
        addView(this.contentLayout);
        BrowserEngine.getInstance().getSettings();
        this.titleLayout = new QBRelativeLayout(getContext());
        // The title bar has a fixed height from a dimension resource, so a long title is cut with
        // an ellipsis rather than wrapping taller.
        this.titleLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, this.titleBarHeight));
        addToContent(this.titleLayout);
        this.titleView = new ThemeTextView(getContext());
        this.titleView.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hp));
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView.setTextColor(this.titleTextColor);
        this.titleView.setText(title);
        this.titleView.setGravity(Gravity.CENTER);
        // The title sits between the views with ids 1001 and 1002
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-1, -1);
        titleParams.addRule(1, 1001);
        titleParams.addRule(0, 1002);
        this.titleLayout.addView(this.titleView, titleParams);
        if (showDivider) {
            View splitLine = new View(getContext());
            splitLine.setBackgroundColor(this.splitLineColor);
            splitLine.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
            addToContent(splitLine);
        }
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-1, -2);
        // Weight 1 with wrap-content height lets the container take whatever vertical space the
        // title, message and button row leave over.
        containerParams.weight = 1.0F;
        this.contentContainer.setLayoutParams(containerParams);
        addToContent(this.contentContainer);
        setUseMaskForNightMode(true);
        // Only a null message skips this line; an empty string still adds a fixed-height blank
        // line.
        if (message != null) {
            ThemeTextView messageView = new ThemeTextView(getContext());
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelOffset(R.dimen.a70));
            messageParams.gravity = Gravity.CENTER;
            messageView.setLayoutParams(messageParams);
            messageView.setText(message);
            messageView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a3));
            messageView.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hg));
            addToContent(messageView);
        }

        float f1 = 0.0F;
        if (this.rightButtonText != null) {
            f1 += 1.0F;
        }
        if (this.centerButton != null) {
            f1 += 1.0F;
        }
        if (this.leftButtonText != null) {
            f1 += 1.0F;
        }

        SkinLinearLayout buttonLayout = new SkinLinearLayout(getContext());
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The button row has a fixed height, and each button fills that full height.
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, this.buttonRowHeight));
        if (this.leftButtonText != null) {
            this.leftButton = new StyledButton(getContext(), 3);
            this.leftButton.setText(this.leftButtonText);
            this.leftButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hn));
            this.leftButton.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1.0F));
            buttonLayout.addView(this.leftButton);
        }
        if (this.centerButtonText != null) {
            addVerticalDivider(buttonLayout);
            this.centerButton = new StyledButton(getContext(), 2);
            this.centerButton.setText(this.centerButtonText);
            this.centerButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hn));
            this.centerButton.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1.0F));
            buttonLayout.addView(this.centerButton);
        }
        if (this.rightButtonText != null) {
            addVerticalDivider(buttonLayout);
            // Both overrides only call super, so this button behaves like the other two.
            this.rightButton = new StyledButton(getContext(), 1) {
                @Override
                public void setClickable(boolean clickable) {
                    super.setClickable(clickable);
                }

                @Override
                public void setEnabled(boolean enabled) {
                    super.setEnabled(enabled);
                }
            };
            this.rightButton.setText(this.rightButtonText);
            this.rightButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hn));
            this.rightButton.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1.0F));
            buttonLayout.addView(this.rightButton);
        }
        // This divider and the button row are added even when all three button texts are null,
        // which leaves an empty row.
        addDivider(this.contentLayout);
        addToContent(buttonLayout);

    }

    /**
     * Does nothing; state changes have no effect on this view.
     */
    public void onStateChanged(boolean paramBoolean1, boolean paramBoolean2) {
    }

    /**
     * Adds nothing to the superclass handling, so layout does not change on rotation here.
     */
    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void switchSkin() {
        // The three colors are reloaded from the current skin before the superclass switches its
        // own skin. Views built later in setup pick up the new values.
        titleTextColor = ResourceHelper.getColor(com.tencent.mtt.R.color.fast_spread_view_title_text_color);
        splitLineColor = ResourceHelper.getColor(com.tencent.mtt.R.color.fast_spread_view_spliteline_color);
        pressedColor = ResourceHelper.getColor(com.tencent.mtt.R.color.fast_spread_view_back_pressed_color);
        super.switchSkin();
    }
}
