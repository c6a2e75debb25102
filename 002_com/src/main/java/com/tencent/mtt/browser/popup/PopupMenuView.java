/*
 * Draws a horizontal popup bar of text items with a pointer arrow above or below it. setMenuItems
 * is the entry point: it clears the item list and running width, then adds one item per set flag
 * bit through addItem. layoutItems then rebuilds the container with separators and position-aware
 * pressed backgrounds, and sizes it to the summed contentWidth. items, indexById and contentWidth
 * are shared state that clearItems, addItem and layoutItems keep in step, so they must run in that
 * order. getMenuWidth and getMenuHeight report the size a host needs.
 */
package com.tencent.mtt.browser.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PopupMenuView extends SkinLinearLayout {

    /**
     * These labels are resolved once, when the class is initialized, so ResourceHelper must
     * already be able to return strings before PopupMenuView is first touched.
     */
    private static final String labelFlag1 = ResourceHelper.getStringById(R.string.al4);
    private static final String labelFlag256 = ResourceHelper.getStringById(R.string.al5);
    private static final String labelFlag64 = ResourceHelper.getStringById(R.string.al6);
    private static final String labelFlag16 = ResourceHelper.getStringById(R.string.al7);
    private static final String labelFlag32 = ResourceHelper.getStringById(R.string.al8);
    private static final String labelFlag8 = ResourceHelper.getStringById(R.string.al9);
    private static final String labelSpare = ResourceHelper.getStringById(R.string.al_);
    private static final String labelFlag2 = ResourceHelper.getStringById(R.string.ala);
    private static final String labelFlag4 = ResourceHelper.getStringById(R.string.alb);
    private static final String labelFlag512 = ResourceHelper.getStringById(R.string.alc);

    private int itemPadding = 0;
    private int itemHeight;
    private int itemTextSize = 0;
    private int itemIconWidth;

    private int arrowHeight = 0;
    private int arrowWidth = 0;
    /**
     * Running width in pixels of items plus separators: addItem adds each item's width,
     * layoutItems adds the separators, and clearItems resets it to 0.
     */
    private int contentWidth = 0;
    private boolean arrowUp;

    private int itemIconGap;

    private int separatorWidth;
    /**
     * Maps an item id to its position in items, which lets setItemEnabled find an item by id.
     */
    private HashMap<Integer, Integer> indexById = new HashMap<>();
    private OnClickListener clickListener;
    private QBImageView2 arrowView;
    private List<QBImageTextView> items = new ArrayList<>();
    private SkinLinearLayout itemContainer;

    public PopupMenuView(Context context, OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
        initDimensions();
        initLayout(clickListener);
    }

    private void addItem(int id, String text, boolean hasArrow) {
        // Item width is the measured text width plus itemPadding, plus itemIconWidth and
        // itemIconGap when an arrow icon is shown; with text 40 px wide and padding 20 px, a plain
        // item is 60 px wide.
        int width = StringUtils.getStringWidth(text, itemTextSize);

        QBImageTextView item = new QBImageTextView(getContext(), 2);
        item.setText(text);
        item.setTextNormalIds("theme_popup_item_text_normal", "theme_popup_item_text_normal", "dialog_disable_text_line_text", 255);
        item.setTextSize(itemTextSize);
        item.setId(id);
        item.setOnClickListener(clickListener);

        LayoutParams para;
        if (!hasArrow) {
            para = new LayoutParams(width + itemPadding, itemHeight);
        } else {
            para = new LayoutParams(width + itemPadding + itemIconWidth + itemIconGap, itemHeight);
            item.setImageId("theme_popup_arrow_fg_normal");
            item.setIconMargin(itemIconGap);
        }
        para.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        item.setLayoutParams(para);

        indexById.put(id, items.size());
        items.add(item);

        contentWidth += item.getLayoutParams().width;
    }

    private void initItemContainer(OnClickListener listener) {
        itemContainer = new SkinLinearLayout(getContext());
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        itemContainer.setNormalImages("theme_popup_page_bkg", ViewBackgroundHelper.NONE);
        itemContainer.setPadding(0, 0, 0, 0);
        // items is still empty here, so layoutItems returns at once; the container gets its width
        // only from the first setMenuItems call that adds an item.
        layoutItems();
    }

    private void initDimensions() {
        itemPadding = ResourceHelper.getDimensionPixelSize(R.dimen.l_);
        itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.la);
        itemTextSize = ResourceHelper.getDimensionPixelOffset(R.dimen.ae0);

        itemIconGap = ResourceHelper.getDimensionPixelOffset(R.dimen.ld);
        itemIconWidth = ResourceHelper.getDimensionPixelSize(R.dimen.z_);
        separatorWidth = ResourceHelper.getDimensionPixelSize(R.dimen.le);

        Drawable bg = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_popup_arrow_indicator_up);
        // The arrow size comes from the up-arrow drawable's intrinsic size, falling back to two
        // fixed dimensions if the drawable cannot be loaded.
        arrowHeight = bg != null ? bg.getIntrinsicHeight() : ResourceHelper.getDimensionPixelSize(R.dimen.lb);
        arrowWidth = bg != null ? bg.getIntrinsicWidth() : ResourceHelper.getDimensionPixelSize(R.dimen.lc);
    }

    private void initArrow() {
        arrowView = new QBImageView2(getContext());
        LayoutParams para = new LayoutParams(arrowWidth, arrowHeight);
        para.gravity = Gravity.CENTER_HORIZONTAL;
        arrowView.setLayoutParams(para);

        arrowView.setBackgroundNormalIds("theme_popup_arrow_indicator_up", ViewBackgroundHelper.NONE);
    }

    private void layoutItems() {
        if (items == null || items.size() < 1) {
            return;
        }
        itemContainer.removeAllViews();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            QBImageTextView item = items.get(i);
            // Pressed backgrounds depend on position: a lone item gets the four-corner variant,
            // the first item left, the last item right and any middle item none. Three items
            // therefore get left, none, right.
            if (count == 1) {
                item.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                        "theme_popup_item_preesed_circular_four_bkg", ViewBackgroundHelper.NONE);
            } else if (i == 0) {
                item.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                        "theme_popup_item_preesed_circular_left_bkg", ViewBackgroundHelper.NONE);
            } else if (i == count - 1) {
                item.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                        "theme_popup_item_preesed_circular_right_bkg", ViewBackgroundHelper.NONE);
            } else {
                item.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                        "theme_popup_item_preesed_circular_none_bkg", ViewBackgroundHelper.NONE);
            }
            itemContainer.addView(item);
            // Separators go only between items, so n items get n-1 separators.
            if (i != count - 1 && count != 1) {
                itemContainer.addView(createSeparator());
            }
        }

        if (count > 1) {
            // Added here rather than in addItem because the count is known only now, so running
            // layoutItems twice without clearItems would count the separators twice. Three 60 px
            // items with 1 px separators give 182 px.
            contentWidth += (count - 1) * separatorWidth;
        }

        LayoutParams para = new LayoutParams(contentWidth, itemHeight);
        itemContainer.setLayoutParams(para);
    }

    private SkinnableView createSeparator() {
        SkinnableView view = new SkinnableView(getContext());
        LayoutParams para = new LayoutParams(separatorWidth, -1);
        view.setLayoutParams(para);
        view.setResourceKeys(ViewBackgroundHelper.NONE, "theme_popup_item_line_normal");

        return view;
    }

    private void clearItems() {
        indexById.clear();
        items.clear();
        contentWidth = 0;
    }

    public int getMenuWidth() {
        return itemContainer.getLayoutParams().width;
    }

    // Each set bit in flags adds one item; the bit value doubles as the item's view id.
    public void setMenuItems(int flags) {
        // Items appear in the fixed order of these checks, not in bit order; flags 35 (bits 1, 2
        // and 32) give items 1, 32, 2 from left to right.
        clearItems();
        if ((flags & 1) > 0)
            this.addItem(1, labelFlag1, false);

        if ((flags & 256) > 0)
            this.addItem(256, labelFlag256, false);

        if ((flags & 64) > 0)
            this.addItem(64, labelFlag64, false);

        if ((flags & 512) > 0)
            this.addItem(512, labelFlag512, false);

        if ((flags & 16) > 0)
            this.addItem(16, labelFlag16, false);

        if ((flags & 32) > 0)
            this.addItem(32, labelFlag32, false);

        if ((flags & 2) > 0)
            this.addItem(2, labelFlag2, false);

        if ((flags & 4) > 0)
            this.addItem(4, labelFlag4, false);

        if ((flags & 8) > 0)
            this.addItem(8, labelFlag8, false);

        layoutItems();

        // The view pushes its new size to the parent only when it is already attached to a
        // ViewGroup; otherwise the caller must read getMenuWidth and getMenuHeight itself.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            getLayoutParams().width = getMenuWidth();
            getLayoutParams().height = getMenuHeight();
            ((ViewGroup) getParent()).updateViewLayout(this, getLayoutParams());
        }
    }

    /**
     * Children are added arrow first, so the arrow sits above the items until setArrowUp reorders
     * them.
     */
    public void initLayout(OnClickListener listener) {
        setOrientation(LinearLayout.VERTICAL);
        initItemContainer(listener);
        initArrow();
        addView(arrowView);
        addView(itemContainer);
    }

    /**
     * bringChildToFront moves the child to the end of the child list, which in this vertical
     * layout means the bottom. With true the items go last, putting the up arrow on top; with
     * false the down arrow goes below the items.
     */
    public void setArrowUp(boolean isTop) {
        arrowUp = isTop;
        if (arrowUp) {
            arrowView.setBackgroundNormalIds("theme_popup_arrow_indicator_up", ViewBackgroundHelper.NONE);
            bringChildToFront(itemContainer);
        } else {
            arrowView.setBackgroundNormalIds("theme_popup_arrow_indicator_down", ViewBackgroundHelper.NONE);
            bringChildToFront(arrowView);
        }
    }

    /**
     * Only the item with id 32 is touched, and only when isAll is true; if that item is not in the
     * menu, nothing happens.
     */
    public void setItemEnabled(boolean isAll, boolean isEnable) {
        if (isAll) {

            if (indexById.containsKey(32)) {
                QBImageTextView item = items.get(indexById.get(32));
                if (item != null) {
                    if (isEnable) {
                        item.setEnabled(true);
                    } else {
                        item.setEnabled(false);
                    }
                }
            }
        }
    }

    public int getMenuHeight() {
        // The container height is itemHeight once layoutItems has run, so the total is the arrow
        // height plus one item row.
        return arrowHeight + itemContainer.getLayoutParams().height;
    }
}
