/*
 * A fixed "more" row for the novel shelf list. It is a transparent, full-width frame of fixed
 * height holding one centered image-and-text button, and that button passes its clicks through a
 * throttling wrapper to the listener given at construction. Of the shelf item callbacks, only edit
 * mode and getNovel do anything.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class NovelShelfMoreView extends QBFrameLayout implements NovelShelfAdapter.ShelfItem {
    private QBImageTextView moreItem;

    public NovelShelfMoreView(Context context, View.OnClickListener onClickListener) {
        super(context);
        // -1 is MATCH_PARENT, so the row spans the list's width while its height comes from a
        // dimension resource.
        setLayoutParams(new ViewGroup.LayoutParams(-1, ResourceHelper.getDimensionPixelSize(R.dimen.afu)));
        setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.transparent));
        setLongClickable(true);
        this.moreItem = new QBImageTextView(getContext());
        this.moreItem.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.a6n));
        this.moreItem.setTextId("novel_shelf_list_more_item_text_color");
        this.moreItem.setImageId("novel_nav_shelf_list_more_image");
        this.moreItem.setIconMargin(ResourceHelper.getDimensionPixelSize(R.dimen.afv));
        // 17 is Gravity.CENTER, the horizontal and vertical centre flags combined.
        this.moreItem.setGravity(17);
        this.moreItem.setText(ResourceHelper.getString(R.string.ap0));
        this.moreItem.setBackgroundNormalPressIds("novel_nav_shelf_list_more_item_bkg", ViewBackgroundHelper.NONE, "novel_nav_shelf_list_more_item_pressed_bkg", ViewBackgroundHelper.NONE);
        this.moreItem.setId(107);
        // The caller's listener is wrapped with a 1000 ms interval rather than attached directly.
        this.moreItem.setOnClickListener(new NovelClickGuards.ThrottledClickListener(onClickListener, 1000L));
        // The button fills the frame, and the margins below inset it on each side, so the frame's
        // fixed height bounds the button.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1, 17);
        layoutParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.afx), ResourceHelper.getDimensionPixelSize(R.dimen.afw), ResourceHelper.getDimensionPixelSize(R.dimen.afx), ResourceHelper.getDimensionPixelSize(R.dimen.afw));
        addView(this.moreItem, layoutParams);
    }

    /**
     * This row shows fixed content, so the badge, binding, checked and refresh callbacks below do
     * nothing.
     */
    @Override // com.tencent.mtt.external.novel.ui.NovelShelfAdapter.ShelfItem
    public void setBadgeCount(int count) {
    }

    @Override // com.tencent.mtt.external.novel.ui.NovelShelfAdapter.ShelfItem
    public void bindItem(EditableAdapter.ItemInfo itemInfo) {
    }

    public void setEditMode(boolean editing) {
        setEnabled(!editing);
        // 4 is View.INVISIBLE rather than GONE, so the hidden button keeps its space and the row
        // does not change size when editing toggles.
        this.moreItem.setVisibility(editing ? 4 : 0);
        this.moreItem.setEnabled(!editing);
    }

    @Override // com.tencent.mtt.external.novel.ui.NovelShelfAdapter.ShelfItem
    public void setEditable(boolean checked) {
    }

    @Override // com.tencent.mtt.external.novel.ui.NovelShelfAdapter.ShelfItem
    public void refreshProgress() {
    }

    @Override // com.tencent.mtt.external.novel.ui.NovelShelfAdapter.ShelfItem
    public NovelBook getNovel() {
        // Each call builds a new NovelBook from the constant 1, so callers never share one
        // instance.
        return new NovelBook(1);
    }
}
