/*
 * Builds a vertical single-choice list in which each added row is an OptionItem. A row has an
 * optional icon, a title, a hidden explanation line and a right-aligned check image whose
 * visibility marks the selection. selectedIndex is shared between adding and selecting: a row
 * added while selectedIndex equals its future index starts checked, and setSelectedIndex walks all
 * rows so that at most one check shows. A click on a row maps back to its child index, updates the
 * selection and reports that index to the OnSelectListener. Rows are looked up by child index, so
 * every child must be an OptionItem.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.uifw2.base.res.DensityUtils;

public class OptionListView extends SkinLinearLayout implements View.OnClickListener {
    
    private OnSelectListener listener;
    
    /**
     * -1 means nothing is selected; the add methods also read this to decide whether a new row
     * starts checked.
     */
    private int selectedIndex = -1;
    
    /**
     * 勾选图片名称
     */
    private String checkedIconName = ViewBackgroundHelper.NONE;
    
    public interface OnSelectListener {
        void onSelect(int index);

    }

    /**
     * listener may be null; onClick then updates the selection without notifying anyone.
     */
    public OptionListView(Context context, final OnSelectListener listener) {
        super(context);

        this.setOrientation(VERTICAL);
        this.listener = listener;
        this.setFocusable(false);
    }

    /**
     * Casts the child at index. A child of another type throws ClassCastException, and an index
     * outside 0..childCount-1 yields null, which fails in any caller that dereferences it.
     */
    public OptionItem optionItemAt(int index) {
        return (OptionItem) this.getChildAt(index);
    }

    public OptionItem getItem(int index) {
        return optionItemAt(index);
    }

    public OptionItem getOptionItem(int index) {
        return optionItemAt(index);
    }

    /** The height of option row index, in pixels. */
    public void setOptionHeight(int index, int height) {
        // Changes the height only when the row already has layout params; initViews always sets
        // them, so rows created by this list are covered.
        OptionItem item = getItem(index);
        ViewGroup.LayoutParams params = item.getLayoutParams();
        if (params != null) {
            params.height = height;
            item.setLayoutParams(params);
        }
    }

    public void setItemTextSize(int index, int size) {
        optionItemAt(index).titleView.setTextSize(size);
    }
    
    
    public void setItemExplain(int index, String explain) {
        optionItemAt(index).setExplain(explain);
    }


    /**
     * 添加条目到选择框中
     */
    public void addBitmapItem(Bitmap iconBitmap, String title) {
        // The row starts checked when selectedIndex equals getChildCount(), the index this row is
        // about to take.
        OptionItem optionItem = new OptionItem(getContext(), iconBitmap, title,
                (selectedIndex == getChildCount()), Integer.MAX_VALUE);
        this.addView(optionItem);
    }
    
    public void setCheckedIconName(String name) {
        // Read when each row is built, so it affects only rows added after this call; earlier rows
        // keep their check image.
        this.checkedIconName = name;
    }

    /**
     * 添加条目到选择框中
     */
    public void addItem(String iconName, String title, int resourceId) {
        // For example, after setSelectedIndex(2) with two rows present, this third row (index 2)
        // starts checked and the others do not.
        OptionItem optionItem = new OptionItem(getContext(), iconName, title,
                (selectedIndex == getChildCount()), resourceId);

        this.addView(optionItem);
    }

    /**
     * 设置选中
     */
    public void setSelectedIndex(int index) {
        // Stores the index first so rows added later also honour it. An index with no matching
        // row, including -1, leaves every check image invisible.
        selectedIndex = index;
        int count = this.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if (selectedIndex == i) {
                    this.optionItemAt(i).radioView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the check's space in layout, so the text
                    // placed left of it does not shift when the selection changes.
                    this.optionItemAt(i).radioView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void addTextItem(String title) {
        // Text-only row: the NONE icon name skips the icon and gives the text the plain row
        // margin.
        addItem(ViewBackgroundHelper.NONE, title, Integer.MAX_VALUE);
    }

    public void addOption(String title) {
        addTextItem(title);
    }

    public void selectOption(int index) {
        setSelectedIndex(index);
    }

    /**
     * 每个条目View
     *
     */
    public class OptionItem extends QBRelativeLayout {
        public QBImageView2 radioView;
        public QBImageView2 iconView;
        public ThemeTextView titleView;
        public ThemeTextView explainView;
        
        /**
         * isIconButton sets whether the check image starts visible.
         */
        public OptionItem(Context context, Bitmap iconBitmap, String title, boolean isIconButton, final int resourceId) {
            super(context);

            // Passes NONE as the name so initViews uses the bitmap instead.
            this.initViews(context, ViewBackgroundHelper.NONE, iconBitmap, title, isIconButton, resourceId);

        }

        public OptionItem(Context context, String iconName, String title, boolean isIconButton, final int resourceId) {
            super(context);

            this.initViews(context, iconName, null, title, isIconButton, resourceId);

        }

        /**
         * iconName must not be null, since equals is called on it; a name other than NONE wins
         * over the bitmap.
         */
        private void initViews(Context context, String iconName, Bitmap iconBitmap, String title, boolean isIconButton, final int resourceId) {
            this.setFocusable(true);
            this.setOnClickListener(OptionListView.this);
            this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, DensityUtils.DimenConstants.ITEM_HEIGHT));

            if (!iconName.equals(ViewBackgroundHelper.NONE) || iconBitmap != null) {
                this.iconView = new QBImageView2(context);
                iconView.setUseMaskForNightMode(true);
                
                // The fixed ids 1001–1004 let the RelativeLayout rules below place the text
                // container between the icon (1001) and the check image (1004).
                iconView.setId(1001);
                if (!iconName.equals(ViewBackgroundHelper.NONE)) {
                    iconView.setImageNormalIds(iconName, ViewBackgroundHelper.NONE);
                } else if (iconBitmap != null) {
                    iconView.setImageBitmap(iconBitmap);
                }

                RelativeLayout.LayoutParams iconViewLp = new RelativeLayout.LayoutParams(DensityUtils.DimenConstants.ICON_SIZE, DensityUtils.DimenConstants.ICON_SIZE);
                iconViewLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                iconViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
                iconViewLp.leftMargin = DensityUtils.DimenConstants.ITEM_MARGIN;
                this.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                this.iconView.setLayoutParams(iconViewLp);
                this.addView(iconView);
            }

            SkinLinearLayout textContainer = new SkinLinearLayout(context);
            textContainer.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams textContainerLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textContainerLP.addRule(RelativeLayout.RIGHT_OF, 1001);
            textContainerLP.addRule(RelativeLayout.LEFT_OF, 1004);
            textContainerLP.addRule(RelativeLayout.CENTER_VERTICAL);
            textContainer.setLayoutParams(textContainerLP);
            addView(textContainer);
            
            this.titleView = new ThemeTextView(context);
            this.titleView.setTextSize(DensityUtils.DimenConstants.TEXT_SIZE_TITLE);
            this.titleView.setId(1002);
            this.titleView.setGravity(Gravity.CENTER_VERTICAL);
            this.titleView.setText(title);
            this.titleView.setTextColorKey("uifw_theme_common_color_a1");

            LinearLayout.LayoutParams titleViewLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(titleViewLp);
            textContainer.addView(this.titleView);
            
            // Starts GONE so that a row with no explanation shows only the title; setExplain makes
            // it visible.
            this.explainView = new ThemeTextView(getContext());
            this.explainView.setVisibility(View.GONE);
            this.explainView.setId(1003);
            this.explainView.setGravity(Gravity.CENTER_VERTICAL);
            this.explainView.setTextSize(DensityUtils.DimenConstants.TEXT_SIZE_EXPLAIN);
            this.explainView.setTextColorKey("theme_color_setting_item_explain_text");
            LinearLayout.LayoutParams explainViewLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.explainView.setLayoutParams(explainViewLp);
            textContainer.addView(this.explainView);

            // Without an icon the text uses the row-edge margin; with an icon it uses the
            // icon-to-text margin measured from the icon.
            if (iconName.equals(ViewBackgroundHelper.NONE) && iconBitmap == null) {
                textContainerLP.leftMargin = DensityUtils.DimenConstants.ITEM_MARGIN;
            } else {
                textContainerLP.leftMargin = DensityUtils.DimenConstants.ICON_TEXT_MARGIN;
            }


            this.radioView = new QBImageView2(context);
            radioView.setId(1004);
            this.setChecked(isIconButton);

            // checkedIconName is read from the enclosing list at construction; NONE falls back to
            // the default radio-on image.
            radioView.setImageNormalIds(checkedIconName.equals(ViewBackgroundHelper.NONE) ? "uifw_theme_radiobutton_on_fg" : checkedIconName, ViewBackgroundHelper.NONE);

            RelativeLayout.LayoutParams rightIconView = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rightIconView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightIconView.addRule(RelativeLayout.CENTER_VERTICAL);
            rightIconView.rightMargin = DensityUtils.DimenConstants.ITEM_MARGIN;

            radioView.setLayoutParams(rightIconView);
            this.addView(radioView);

            // Applies the row style chosen by resourceId once all children are in place.
            resourceManager2.applyListItemStyle(resourceId);
        }
        
        public void setExplain(String text) {
            // Always makes the line visible, even for empty text, so an empty explanation still
            // takes up a line.
            explainView.setVisibility(View.VISIBLE);
            explainView.setText(text);
        }

        void setChecked(boolean value) {
            if (value) {
                radioView.setVisibility(View.VISIBLE);
            } else {
                radioView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void switchSkin() {
            super.switchSkin();
            // Forces zero padding after each skin refresh of the row.
            setPadding(0, 0, 0, 0);
        }

    }

    @Override
    public void onClick(View view) {
        // indexOfChild returns -1 for a view that is not a child of this list; in that case every
        // check image is hidden and -1 is reported.
        selectedIndex = this.indexOfChild(view);
        setSelectedIndex(selectedIndex);
        if (listener != null) {
            listener.onSelect(selectedIndex);
        }
    }
}
