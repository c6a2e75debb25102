/*
 * Builds one horizontal row of a settings list in one of three shapes chosen by layoutType. 101
 * gives a lone title, and 102 gives a title with a check box on the right. Any other value,
 * including the default 100, gives an icon, a title, a right-aligned description and an arrow; the
 * first three start hidden, and setTitle and setDescription reveal theirs. backGroundFlag picks
 * the pressed background that matches the row's place in a group. showLoading() can later append a
 * switch and hide the arrow. Every setter except setOnCheckedChangeListener checks that its child
 * exists, so a call for a child the layout did not create does nothing.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceAdapters;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.res.DensityUtils.DimenConstants;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class SettingItemView extends SkinLinearLayout {

    /**
     * Created only by the default layout, and hidden until a caller makes it visible.
     */
    public QBImageView2 iconView;
    protected ThemeTextView titleView;
    /**
     * Created only by the default layout.
     */
    protected ThemeTextView descriptionView;
    /**
     * A SwitchView created only by showLoading(true), and null until then.
     */
    SwitchView loadingView;
    /**
     * Created only by the default layout, and visible from the start.
     */
    protected QBImageView2 arrowIcon;
    /**
     * A QBCheckBox, created only by layout 102.
     */
    QBCheckBox switchView;
    /**
     * Read from dividerColorKey at setup and again on each skin switch.
     */
    protected int dividerColor;

    private boolean showDivider = false;

    private Paint dividerPaint = new Paint();

    protected String dividerColorKey = "theme_color_setting_item_line";

    public SettingItemView(Context context, int backGroundFlag) {
        // Layout type 100 selects the icon, title, description and arrow row, since setupLayout
        // treats any value other than 101 and 102 that way.
        this(context, 100, backGroundFlag);
    }

    public SettingItemView(Context context, int layoutType, int backGroundFlag) {
        super(context);
        setupLayout(layoutType, backGroundFlag);
        setFocusable(true);
    }

    /**
     * 设置item布局
     *
     * @param layoutType 布局类型。
     */
    private void setupLayout(int layoutType, int backGroundFlag) {
        dividerColor = ResourceHelper.getColor(dividerColorKey);
        setOrientation(HORIZONTAL);
        if (layoutType == 101) {
            // Every branch gives the row full width and the same fixed height from dimen nf.
            setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    ResourceHelper.getDimensionPixelSize(R.dimen.nf)));

            titleView = new ThemeTextView(getContext());
            titleView
                    .setResourceKeysWithAlpha("theme_color_setting_item_text", "theme_color_setting_item_text", ViewBackgroundHelper.NONE, 127);
            titleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
            // This layout then overrides the text colour with a fixed resource colour.
            titleView.setTextColor(ResourceHelper
                    .getColor("setting_item_revert_default_color"));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = DimenConstants.Dp20;
            lp.gravity = Gravity.CENTER_VERTICAL;
            titleView.setLayoutParams(lp);
            addView(titleView);
        } else if (layoutType == 102) {
            setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    ResourceHelper.getDimensionPixelSize(R.dimen.nf)));

            titleView = new ThemeTextView(getContext());
            titleView
                    .setResourceKeysWithAlpha("theme_color_setting_item_text", "theme_color_setting_item_text", ViewBackgroundHelper.NONE, 127);
            titleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hn));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = DimenConstants.Dp20;
            lp.gravity = Gravity.CENTER_VERTICAL;
            // Weight 1 lets the title take the space left over, which pushes the check box to the
            // right edge.
            lp.weight = 1;
            titleView.setLayoutParams(lp);
            addView(titleView);

            switchView = new QBCheckBox(getContext());
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = DimenConstants.Dp20;
            lp.gravity = Gravity.CENTER_VERTICAL;
            switchView.setLayoutParams(lp);
            addView(switchView);
        } else {
            setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    ResourceHelper.getDimensionPixelSize(R.dimen.nf)));

            iconView = new QBImageView2(getContext());

            // 默认不显示
            iconView.setVisibility(View.GONE);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.leftMargin = DimenConstants.Dp20;
            iconView.setLayoutParams(lp);
            addView(iconView);

            titleView = new ThemeTextView(getContext());
            // 默认不显示
            titleView.setVisibility(View.GONE);
            titleView
                    .setResourceKeysWithAlpha("theme_color_setting_item_text", "theme_color_setting_item_text", ViewBackgroundHelper.NONE, 127);
            titleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hn));
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.leftMargin = DimenConstants.Dp20;

            titleView.setLayoutParams(lp);
            addView(titleView);

            descriptionView = new ThemeTextView(getContext());
            // 默认不显示
            descriptionView.setVisibility(View.GONE);
            descriptionView.setTextColorId("theme_color_setting_item_explain_text");
            descriptionView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hj));
            // Together with the single line and end ellipsis set below, a long description is cut
            // off at its end and kept against the arrow.
            descriptionView.setGravity(Gravity.RIGHT);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.rightMargin = DimenConstants.Dp20;
            descriptionView.setLayoutParams(lp);
            addView(descriptionView);

            arrowIcon = new QBImageView2(getContext());
            arrowIcon.setImageNormalIds("theme_item_arrow_normal");
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.rightMargin = ResourceAdapters.DefaultResourceAdapter.defaultMargin;
            arrowIcon.setLayoutParams(lp);
            addView(arrowIcon);
        }

        // Flags 100, 101 and 102 pick the pressed background for the top, middle and bottom row of
        // a group, and 103 a styled-button one. Any other value sets no background here.
        if (backGroundFlag == 100) {
            //设置背景
            setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                    "theme_setting_item_top_bkg_pressed", ViewBackgroundHelper.NONE);
        } else if (backGroundFlag == 102) {
            //设置背景
            setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                    "theme_setting_item_bottom_bkg_pressed", ViewBackgroundHelper.NONE);
        } else if (backGroundFlag == 101) {
            setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                    "theme_setting_item_bkg_pressed", ViewBackgroundHelper.NONE);
        } else if (backGroundFlag == 103) {
            //设置背景
            setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                    "uifw_theme_styledbtn_bg_pressed", ViewBackgroundHelper.NONE);
        }

        // Zero padding, restored again in switchSkin(), so children are placed by their own
        // margins alone.
        setPadding(0, 0, 0, 0);

        // titleView exists in every layout, while descriptionView exists only in the default one.
        if (titleView != null) {
            titleView.setSingleLine();
        }
        if (descriptionView != null) {
            descriptionView.setSingleLine();
            descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public void toggle() {
        // Acts only after showLoading(true) has created the switch.
        if (loadingView != null) {
            loadingView.settle();
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Requires layout 102, the only one that creates switchView. With any other layout,
        // switchView is null here.
        switchView.setOnCheckedChangeListener(listener);
    }

    /**
     * 设置标题
     *
     * @param title 要设置显示的标题。
     */
    public void setTitle(String title) {
        if (titleView != null) {
            // Made visible as well, because the default layout starts the title hidden.
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void setLoading(boolean loading) {
        // Changes only the switch's checked state, and does nothing before showLoading(true).
        if (loadingView != null) {
            loadingView.setChecked(loading);
        }
    }

    /**
     * 设置是否设置为样式文本
     */
    public void setTitleStyled(boolean isOverlay, String text) {
        if (titleView != null) {
            titleView.setTopRightIcon(isOverlay, text, 0, 0, 3);
        }
    }

    public void showLoading(boolean show, SwitchView.OnCheckedChangeListener listener) {
        // The switch is created once and added as the last child, after the arrow. Later calls
        // only change its visibility, and showLoading(false) before creation just shows the arrow.
        if (show && loadingView == null) {
            loadingView = new SwitchView(getContext());
            loadingView.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.rightMargin = ResourceAdapters.DefaultResourceAdapter.defaultMargin;
            loadingView.setLayoutParams(lp);
            addView(loadingView);
        }

        if (loadingView != null) {
            // Copies the row's current id onto the switch at each call, so a listener that reads
            // the view id sees the row's id.
            loadingView.setId(getId());
            loadingView.setVisibility(show ? VISIBLE : GONE);

            // A null listener keeps the one set before rather than clearing it.
            if (listener != null) {
                loadingView.setOnCheckedChangeListener(listener);
            }
        }

        if (arrowIcon != null) {
            // This call shows either the switch or the arrow, not both.
            arrowIcon.setVisibility(show ? GONE : VISIBLE);
        }
    }

    /**
     * 设置描述
     *
     * @param description 要描述的文字。
     */
    public void setDescription(String description) {
        if (descriptionView != null) {
            // Made visible, because the default layout starts the description hidden.
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        }
    }

    public void setChecked(boolean checked) {
        if (switchView != null) {
            switchView.setChecked(checked);
        }
    }

    public boolean isChecked() {
        // Returns false when the layout has no check box.
        if (switchView != null) {
            return switchView.isChecked();
        }
        return false;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showDivider) {
            dividerPaint.setColor(dividerColor);
            canvas.drawRect(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(),
                    getHeight(), dividerPaint);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the state to each child that the chosen layout or showLoading() created.
        super.setEnabled(enabled);

        if (iconView != null) {
            iconView.setEnabled(enabled);
        }
        if (titleView != null) {
            titleView.setEnabled(enabled);
        }
        if (descriptionView != null) {
            descriptionView.setEnabled(enabled);
        }
        if (loadingView != null) {
            loadingView.setEnabled(enabled);
        }
        if (arrowIcon != null) {
            arrowIcon.setEnabled(enabled);
        }

        if (switchView != null) {
            switchView.setEnabled(enabled);
        }
    }

    @Override
    public void switchSkin() {
        super.switchSkin();

        // A skin change can reset padding, so it is zeroed again, the divider colour is reloaded
        // from its key, and the view is invalidated.
        setPadding(0, 0, 0, 0);

        dividerColor = ResourceHelper.getColor(dividerColorKey);

        invalidate();
    }
}
