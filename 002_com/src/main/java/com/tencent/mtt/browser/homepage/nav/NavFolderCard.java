/*
 * A vertical stack of operation rows for a home-nav folder: an expand row with a toggle switch, a
 * first button hidden by default, a second button and a delete button. The rows are separated by
 * 1-pixel dividers. Clicks are told apart by fixed view ids and routed to a HeaderListener.
 * getTotalHeight predicts the stack's height from which optional rows are visible, so the show and
 * hide methods switch each row together with its divider. switchSkin reloads the cropped
 * background and reapplies the top padding.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class NavFolderCard extends SkinLinearLayout implements
        View.OnClickListener, SwitchView.OnCheckedChangeListener
{
    /**
     * Height shared by every row and used by getTotalHeight.
     */
    public static final int rowHeight = ResourceHelper.getDimensionPixelSize(
            R.dimen.dn);

    /**
     * Pixels cropped from each edge of the folder background bitmap in loadBackground.
     */
    public static final int bitmapInset = ResourceHelper
            .getDimensionPixelSize(2131558562);
    /**
     * Horizontal padding of each row and margin of each divider.
     */
    public static final int sideMargin = FolderTitleBar.PADDING
            - NavItemView2.shadowWidth;
    /**
     * The last value given to setTopPadding; switchSkin reapplies it and getTotalHeight adds it
     * when positive.
     */
    private int topPadding = 0;

    private FoldOperateRow expandRow = null;

    private QBImageTextView firstButton = null;
    private QBImageTextView secondButton = null;
    private QBImageTextView deleteButton = null;

    private DividerLine expandDivider = null;
    private DividerLine secondDivider = null;

    /**
     * If no source bitmap loads, this keeps its previous value, which is null on the first load.
     */
    private Drawable bgDrawable = null;
    /**
     * Holds the drawable resource id given to setExtra for the first button's icon; 0 means no
     * icon.
     */
    private int textSize = 0;

    /**
     * May be null; every callback checks before use.
     */
    private HomeHeaderView.HeaderListener actionListener = null;

    public NavFolderCard(Context context)
    {
        super(context);
        initViews(context);
    }

    /**
     * The addView order fixes the stacking order: expand row, divider, first button, divider,
     * second button, divider, delete button.
     */
    private void initViews(Context ctx)
    {
        setOrientation(LinearLayout.VERTICAL);

        int fontSize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
        int sideMargin = NavFolderCard.sideMargin;

        LinearLayout.LayoutParams params = null;

        // the unfold operate line
        expandRow = new FoldOperateRow(ctx);
        expandRow.setFocusable(true);
        expandRow.setPadding(sideMargin, 0, sideMargin, 0);
        expandRow.setOnClickListener(this);
        expandRow.setToggleListener(this);
        // The fixed ids set on the rows let onClick tell them apart.
        expandRow.setId(ExpandRowId);
        expandRow.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE,
                ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                "theme_home_nav_fold_operate_bg_pressed");
        expandRow.setSubtitle("theme_home_nav_fold_operate_text_normal");
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
        addView(expandRow, params);

        expandDivider = new DividerLine(ctx);
        addView(expandDivider);

        int iconMargin = ResourceHelper.getDimensionPixelSize(R.dimen.cj);
        firstButton = new QBImageTextView(ctx, 1);
        firstButton.setFocusable(true);
        // The first button starts with the same text as the second; setFirstButtonText can replace
        // it.
        firstButton.setText(ResourceHelper.getStringById(R.string.ac0));
        firstButton.setTextSize(fontSize);
        firstButton.setPadding(sideMargin, 0, sideMargin, 0);
        firstButton.setIconMargin(iconMargin);
        firstButton.setId(MoveTopId);
        firstButton.setOnClickListener(this);
        firstButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        firstButton.setTextNormalIds(
                "theme_home_nav_fold_operate_text_normal", "theme_home_nav_fold_operate_text_normal",
                "theme_home_nav_fold_operate_text_disable", 255);
        firstButton.setBackgroundNormalPressIds(
                ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                ViewBackgroundHelper.NONE, "theme_home_nav_fold_operate_bg_pressed");

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
        addView(firstButton, params);

        secondDivider = new DividerLine(ctx);
        addView(secondDivider);

        // the move to top operate line
        secondButton = new QBImageTextView(ctx, 1);
        secondButton.setFocusable(true);
        secondButton.setText(ResourceHelper.getStringById(R.string.ac0));
        secondButton.setTextSize(fontSize);
        secondButton.setPadding(sideMargin, 0, sideMargin, 0);
        secondButton.setIconMargin(iconMargin);
        secondButton.setId(MoveSwipeId);
        secondButton.setOnClickListener(this);
        secondButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        secondButton.setTextNormalIds(
                "theme_home_nav_fold_operate_text_normal", "theme_home_nav_fold_operate_text_normal",
                "theme_home_nav_fold_operate_text_disable", 255);
        secondButton.setBackgroundNormalPressIds(
                ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                ViewBackgroundHelper.NONE, "theme_home_nav_fold_operate_bg_pressed");
        secondButton.setImageId("home_nav_folder_top_normal");
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
        addView(secondButton, params);

        DividerLine deleteDivider = new DividerLine(ctx);
        addView(deleteDivider);

        // the delete operate line
        deleteButton = new QBImageTextView(ctx, 1);
        deleteButton.setFocusable(true);
        deleteButton.setText(ResourceHelper.getStringById(R.string.abz));
        deleteButton.setTextSize(fontSize);
        deleteButton.setPadding(sideMargin, 0, sideMargin, 0);
        deleteButton.setIconMargin(iconMargin);
        deleteButton.setId(DeleteRowId);
        deleteButton.setOnClickListener(this);
        deleteButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        deleteButton.setTextNormalIds(
                "theme_home_nav_fold_operate_text_normal", "theme_home_nav_fold_operate_text_normal",
                "theme_home_nav_fold_operate_text_disable", 255);
        deleteButton.setBackgroundNormalPressIds(
                ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                ViewBackgroundHelper.NONE, "theme_home_nav_fold_operate_bg_pressed");

        deleteButton.setImageId("home_nav_folder_delete_normal");
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
        addView(deleteButton, params);

        // The first button and its divider start hidden. getTotalHeight() counts them only once they are
        // shown.
        setFirstRowVisible(false);

        // Runs after the buttons exist because it may set firstButton's icon.
        loadBackground();
    }

    /**
     * Example: a 100x80 source with an inset of 4 is cropped to 92x72 starting at (4, 4).
     */
    private void loadBackground()
    {
        Bitmap originBmp = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_home_nav_folder_bkg);
        if (originBmp != null) {
            Bitmap dstBmp = Bitmap.createBitmap(originBmp, bitmapInset, bitmapInset,
                    originBmp.getWidth() - bitmapInset * 2, originBmp.getHeight() - bitmapInset * 2);
            if (dstBmp != null) {
                bgDrawable = new BitmapDrawable(dstBmp);
            }
        }
        setBackgroundDrawable(bgDrawable);
        // Reapplies the icon chosen through setExtra, so a skin switch reloads it as well.
        if (textSize != 0) {
            firstButton.setImageDrawable(ResourceHelper.getDrawable(textSize));
        }
    }

    /**
     * Reports the real view padding, which setTopPadding and switchSkin keep equal to topPadding.
     */
    public int getTopPadding()
    {
        return super.getPaddingTop();
    }

    /**
     * Stores the icon id and applies it at once when non-zero.
     */
    public void setExtra(int id)
    {
        textSize = id;
        if (textSize != 0) {
            firstButton.setImageDrawable(ResourceHelper.getDrawable(textSize));
        }
    }

    /**
     * Called when the switch toggles; it reports the expand row's current checked state.
     */
    @Override
    public void onCheckedChanged(View view, boolean isChecked)
    {
        if (actionListener != null)
            actionListener.onFolderVisibility(expandRow.isChecked());
    }

    public void setActionListener(HomeHeaderView.HeaderListener listener)
    {
        actionListener = listener;
    }

    public void setExpandTitle(String title)
    {
        expandRow.setRowTitle(title);
    }

    public void setFoldRowVisible(boolean visible)
    {
        // The row and its divider toggle together, so the height count in getTotalHeight() stays
        // consistent.
        int visibility = visible ? View.VISIBLE : View.GONE;
        expandRow.setVisibility(visibility);
        expandDivider.setVisibility(visibility);
    }

    /**
     * The two always-visible rows plus the delete divider give the base of rowHeight * 2 + 1. Each
     * visible optional row adds rowHeight + 1 for itself and its divider. Example: rowHeight 48,
     * expand row shown, first row hidden and top padding 10 give 97 + 49 + 10 = 156.
     */
    public int getTotalHeight()
    {
        int totalHeight = rowHeight * 2 + 1;
        if (expandRow.getVisibility() == View.VISIBLE) {
            totalHeight += (rowHeight + 1);
        }
        if (firstButton.getVisibility() == View.VISIBLE) {
            totalHeight += (rowHeight + 1);
        }

        if (topPadding > 0) {
            totalHeight += topPadding;
        }

        return totalHeight;
    }

    /**
     * Sets the top padding and resets left, right and bottom padding to 0.
     */
    public void setTopPadding(int padding)
    {
        topPadding = padding;
        super.setPadding(0, padding, 0, 0);
    }

    public void setFirstButtonText(String text)
    {
        firstButton.setText(text);
    }

    /**
     * Pairs the first button with the divider below it, matching the +1 that getTotalHeight adds
     * for this row.
     */
    public void setFirstRowVisible(boolean visible)
    {
        int visibility = visible ? View.VISIBLE : View.GONE;
        firstButton.setVisibility(visibility);
        secondDivider.setVisibility(visibility);
    }

    /**
     * A disabled button stops taking clicks and is drawn at 100/255 opacity.
     */
    public void setFirstButtonEnabled(boolean enabled)
    {
        firstButton.setClickable(enabled);
        float alpha = enabled ? 1.0f : 0.3921568627450980f;
        ViewAlphaHelper.setAlpha(firstButton, alpha);
    }

    public void setExpandChecked(boolean isChecked)
    {
        expandRow.setChecked(isChecked);
    }

    /**
     * Acts only when the state actually changes, and redraws only while the card is shown.
     */
    public void setSecondButtonEnabled(boolean enabled)
    {
        if (secondButton.isClickable() != enabled) {
            secondButton.setClickable(enabled);
            float alpha = enabled ? 1.0f : 0.3921568627450980f;
            ViewAlphaHelper.setAlpha(secondButton, alpha);
            if (isShown()) {
                invalidate();
            }
        }

    }

    public void setDeleteButtonEnabled(boolean enabled)
    {
        deleteButton.setClickable(enabled);
        float alpha = enabled ? 1.0f : 0.3921568627450980f;
        ViewAlphaHelper.setAlpha(deleteButton, alpha);
    }

    /**
     * The top, swipe and delete rows each map to one listener callback. Tapping the expand row
     * flips its switch and reports the new state.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == MoveTopId) {
            if (actionListener != null) {
                actionListener.onSearchBarTap();
            }
        } else if (id == MoveSwipeId) {
            if (actionListener != null) {
                actionListener.onCardOpened();
            }
        } else if (id == DeleteRowId) {
            if (actionListener != null) {
                actionListener.onCardClosed();
            }
        } else if (id == ExpandRowId) {
            expandRow.setChecked(!expandRow.isChecked());
            if (actionListener != null) {
                actionListener.onFolderVisibility(expandRow.isChecked());
            }
        }
    }

    /**
     * Reloads the cropped background, then sets the padding again so that it matches topPadding.
     */
    @Override
    public void switchSkin()
    {
        super.switchSkin();
        loadBackground();

        super.setPadding(0, topPadding, 0, 0);
    }

    private final static int ExpandRowId = 1048577;
    private final static int MoveTopId = 1048580;
    private final static int MoveSwipeId = 1048578;
    private final static int DeleteRowId = 1048579;

    /**
     * Its height of 1 is the 1 added per divider in getTotalHeight().
     */
    private static class DividerLine extends SkinnableView
    {

        /**
         * Supplies its own layout params, so addView without params gives a 1-pixel line inset by
         * sideMargin on both sides.
         */
        public DividerLine(Context context)
        {
            super(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(sideMargin, 0, sideMargin, 0);
            super.setLayoutParams(params);
            setResourceKeys(ViewBackgroundHelper.NONE,
                    "theme_home_nav_card_operate_line");
        }

    }

    /**
     * A row with a title that takes the remaining width through weight 1 and a switch on the
     * right.
     */
    class FoldOperateRow extends SkinLinearLayout
    {

        private ThemeTextView titleView = null;
        private SwitchView toggleView = null;

        public FoldOperateRow(Context context)
        {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams params = null;

            int fontSize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);

            titleView = new ThemeTextView(context);
            titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            titleView.setTextSize(fontSize);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            addView(titleView, params);

            toggleView = new SwitchView(context);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            addView(toggleView, params);
        }

        public void setToggleListener(SwitchView.OnCheckedChangeListener listener)
        {
            toggleView.setOnCheckedChangeListener(listener);
        }

        public void setRowTitle(String title)
        {
            titleView.setText(title);
        }

        public void setChecked(boolean isChecked)
        {
            toggleView.setChecked(isChecked);
        }

        public boolean isChecked()
        {
            return toggleView.isChecked();
        }

        /**
         * Sets the title's text colour key; no separate subtitle exists.
         */
        public void setSubtitle(String textRes)
        {
            titleView.setTextColorNormalIds(textRes);
        }

    }
}
