package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.engine.NovelReaderManager;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.external.novel.model.SerialIdCodec;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBListItemContent;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

/**
 * Lists books from SerialIdCodec items. Each row has a cover, a title, two lines of smaller text
 * and a button that adds the book to the shelf.
 */
public class ShoppingCartAdapter extends EditableAdapter
{
    /**
     * Read from resources when the class loads, so resources must be ready before this class is
     * first used.
     */
    public static final int BUTTON_WIDTH = ResourceHelper.getDimensionPixelSize(R.dimen.zn);
    public static final int BUTTON_MARGIN = ResourceHelper.getDimensionPixelSize(R.dimen.a2k);
    /**
     * Integer division: a margin of 42 gives 10.
     */
    public static final int BUTTON_MARGIN_LEFT = BUTTON_MARGIN / 4;
    public static final int COVER_MARGIN = ResourceHelper.getDimensionPixelSize(R.dimen.a6m);
    public static final int BUTTON_HEIGHT = ResourceHelper.getDimensionPixelSize(R.dimen.zp);
    private int coverLeftMargin;
    private int coverRightMargin;
    private int coverTopMargin;
    private int coverBottomMargin;
    public int titlePadding = ResourceHelper.getDimensionPixelSize(R.dimen.adz);

    public ShoppingCartAdapter(ScrollbarRecyclerView paramScrollbarRecyclerView)
    {
        super(paramScrollbarRecyclerView);
        this.coverLeftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.afy);
        this.coverRightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.afz);
        this.coverTopMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ag0);
        this.coverBottomMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ag1);
    }

    /**
     * The view type is ignored, so every row gets the same layout. The holder keeps references to
     * the parts so onBindCell can fill them without searching.
     */
    public EditableItemBase createItemHolder(ViewGroup paramViewGroup, int paramInt)
    {
        ItemViewHolder localItemViewHolder = new ItemViewHolder();
        QBListItemContent localQBListItemContent = new QBListItemContent(paramViewGroup.getContext());
        localQBListItemContent.setMargin(0);
        localQBListItemContent.setVerticalPadding(0);
        localQBListItemContent.setHorizontalPadding(0);
        BookShelfItemView localBookShelfItemView = new BookShelfItemView(paramViewGroup.getContext(), ResourceHelper.getDimensionPixelOffset(R.dimen.ag2), ResourceHelper.getDimensionPixelOffset(R.dimen.ag3), true);
        // The top and right margins are reduced by BookShelfItemView's extra height and width. A
        // top margin of 12 with an extra height of 4 gives 8.
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(localBookShelfItemView.getLayoutParams());
        ((LinearLayout.LayoutParams)localLayoutParams).leftMargin = this.coverLeftMargin;
        ((LinearLayout.LayoutParams)localLayoutParams).topMargin = (this.coverTopMargin - BookShelfItemView.getExtraHeight());
        ((LinearLayout.LayoutParams)localLayoutParams).rightMargin = (this.coverRightMargin - BookShelfItemView.getExtraWidth());
        ((LinearLayout.LayoutParams)localLayoutParams).bottomMargin = this.coverBottomMargin;
        localQBListItemContent.addChildWithParams(localBookShelfItemView, localLayoutParams, 1);
        SkinLinearLayout localSkinLinearLayout = new SkinLinearLayout(paramViewGroup.getContext());
        localSkinLinearLayout.setOrientation(1);
        ThemeTextView localThemeTextView1 = new ThemeTextView(paramViewGroup.getContext());
        LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-2, -2);
        ((LinearLayout.LayoutParams)localLayoutParams1).gravity = 3;
        localThemeTextView1.setTextSize(0, ResourceHelper.getDimensionPixelSize(R.dimen.hk));
        localThemeTextView1.setTextColorNormalIds("novel_shoppingcart_item_title");
        localThemeTextView1.setEllipsize(TextUtils.TruncateAt.END);
        localSkinLinearLayout.addView(localThemeTextView1, localLayoutParams1);

        // This params object is shared by the owner and extra lines, so both get the same gravity
        // and top margin.
        LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(-2, -2);
        ((LinearLayout.LayoutParams)localLayoutParams2).gravity = 3;
        ((LinearLayout.LayoutParams)localLayoutParams2).topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ajn);
        ThemeTextView localThemeTextView2 = new ThemeTextView(paramViewGroup.getContext());
        localThemeTextView2.setTextSize(0, ResourceHelper.getDimensionPixelSize(R.dimen.hh));
        localThemeTextView2.setTextColorNormalIds("novel_shoppingcart_item_owner");
        localSkinLinearLayout.addView(localThemeTextView2, localLayoutParams2);

        ThemeTextView localThemeTextView3 = new ThemeTextView(paramViewGroup.getContext());
        localThemeTextView3.setTextSize(0, ResourceHelper.getDimensionPixelSize(R.dimen.hh));
        localThemeTextView3.setTextColorNormalIds("novel_shoppingcart_item_owner");
        localSkinLinearLayout.addView(localThemeTextView3, localLayoutParams2);

        LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(-1, -2);
        ((LinearLayout.LayoutParams)localLayoutParams3).gravity = 16;
        ((LinearLayout.LayoutParams)localLayoutParams3).leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ajn);
        ((LinearLayout.LayoutParams)localLayoutParams3).rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ajn);
        localQBListItemContent.addChildWithParams(localSkinLinearLayout, localLayoutParams3, 2);
        // Style 9 is used for the addable state and 8 for the added state, as in onBindCell.
        AddShelfButton localAddShelfButton = new AddShelfButton(paramViewGroup.getContext(), 9);
        // There is one listener per holder. It reads the book from the button's item, which
        // onBindCell replaces on each rebind, so a recycled row adds the book it currently shows.
        localAddShelfButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView)
            {
                if ((paramAnonymousView instanceof ShoppingCartAdapter.AddShelfButton))
                {
                    ShoppingCartAdapter.AddShelfButton localAddShelfButton = (ShoppingCartAdapter.AddShelfButton)paramAnonymousView;
                    if ((localAddShelfButton != null) && (localAddShelfButton.item != null))
                    {
                        String bookId = localAddShelfButton.item.bookId;
                        NovelBook localNovelBook1 = new NovelBook();
                        localNovelBook1.bookId = bookId;
                        // localStatus starts as the source cp id and is replaced by the shelf
                        // entry's value when one is found.
                        localNovelBook1.localStatus = localAddShelfButton.item.srcCpId;
                        localNovelBook1.srcCpId = localAddShelfButton.item.srcCpId;
                        NovelBook localNovelBook2 = NovelBookshelfEngine.getInstance().findOrCreateShelfItem(bookId, 2, localAddShelfButton.item.srcCpId);

                        // A found shelf entry supplies the serial and reading fields; without one
                        // they keep NovelBook's defaults.
                        if (localNovelBook2 != null)
                        {
                            localNovelBook1.serialId = localNovelBook2.getSerialId();
                            localNovelBook1.readSerialName = localNovelBook2.readSerialName;
                            localNovelBook1.localFlag = localNovelBook2.localFlag;
                            localNovelBook1.localStatus = localNovelBook2.localStatus;
                            localNovelBook1.extraInfo = localNovelBook2.extraInfo;
                        }

                        NovelBook localNovelBook = new NovelBook();
                        localNovelBook.copyFrom(localNovelBook1);
                        // The added copy has source cp id 0, the same cp id onBindCell uses when
                        // it looks the book up on the shelf.
                        localNovelBook.srcCpId = 0;
                        NovelBookshelfEngine.getInstance().addShelfItem(localNovelBook, 311);
                        Bundle param = new Bundle();
                        param.putInt("shelf_cp_id", 0);
                        NovelReaderManager.getInstance().showChapterHint(null, ResourceHelper.getStringById(R.string.as6), ResourceHelper.getStringById(R.string.as7), param);

                        // The button shows the added state at once; the next bind recomputes it
                        // from the shelf.
                        localAddShelfButton.setStyle(8);
                        localAddShelfButton.setEnabled(false);
                        localAddShelfButton.setClickable(false);
                        localAddShelfButton.setText("已添加");
                    }
                }
            }
        });
        LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
        ((LinearLayout.LayoutParams)localLayoutParams4).gravity = 16;
        ((LinearLayout.LayoutParams)localLayoutParams4).leftMargin = BUTTON_MARGIN_LEFT;
        ((LinearLayout.LayoutParams)localLayoutParams4).rightMargin = BUTTON_MARGIN;
        localQBListItemContent.addChildWithParams(localAddShelfButton, localLayoutParams4, 4);

        localItemViewHolder.contentView = localQBListItemContent;
        localItemViewHolder.cover = localBookShelfItemView;
        localItemViewHolder.titleView = localThemeTextView1;
        localItemViewHolder.ownerView = localThemeTextView2;
        localItemViewHolder.extraView = localThemeTextView3;
        localItemViewHolder.addButton = localAddShelfButton;
        return localItemViewHolder;
    }

    public void onBindCell(EditableItemBase paramEditableItemBase, int paramInt1, int paramInt2)
    {
        super.onBindCell(paramEditableItemBase, paramInt1, paramInt2);
        // Items whose data is null leave the row's views as they were.
        if ((paramEditableItemBase != null) && ((paramEditableItemBase instanceof ItemViewHolder)))
        {
            ItemViewHolder localItemViewHolder = (ItemViewHolder)paramEditableItemBase;
            // data must be a SerialIdCodec or null; anything else throws ClassCastException.
            SerialIdCodec localSerialIdCodec = (SerialIdCodec)getItem(paramInt1).data;
            if (localSerialIdCodec != null)
            {

                // A null result leaves the button addable; any book found shows it as added.
                NovelBook localNovelBook1 =  NovelBookshelfEngine.getInstance().getShelfItem(localSerialIdCodec.bookId, 0);
                if (localItemViewHolder.cover != null)
                {

                    // This NovelBook only carries what the cover needs and is not added to the
                    // shelf.
                    NovelBook localNovelBook2 = new NovelBook();
                    localNovelBook2.bookId = localSerialIdCodec.bookId;
                    localNovelBook2.name = localSerialIdCodec.title;
                    localNovelBook2.owner = localSerialIdCodec.author;
                    localNovelBook2.localStatus = localSerialIdCodec.srcCpId;
                    localNovelBook2.type = 0;
                    localNovelBook2.url = localSerialIdCodec.lastSerialUrl;
                    localItemViewHolder.cover.bindBook(localNovelBook2);
                }

                if (localItemViewHolder.titleView != null)
                {
                    localItemViewHolder.titleView.setText(localSerialIdCodec.title);
                }
                if (localItemViewHolder.ownerView != null)
                {
                    localItemViewHolder.ownerView.setText(localSerialIdCodec.author);
                }
                if (localItemViewHolder.extraView != null)
                {
                    localItemViewHolder.extraView.setText(localSerialIdCodec.coverUrl);
                }
                // Holders are recycled and a click leaves the button disabled, so it is re-enabled
                // and given this row's item before the shelf state is applied.
                if (localItemViewHolder.addButton != null)
                {
                    localItemViewHolder.addButton.setClickable(true);
                    localItemViewHolder.addButton.setEnabled(true);
                    localItemViewHolder.addButton.item = localSerialIdCodec;
                    localItemViewHolder.addButton.setStyle(9);
                    if (localNovelBook1 == null)
                    {
                        localItemViewHolder.addButton.setStyle(9);
                        localItemViewHolder.addButton.setEnabled(true);
                        localItemViewHolder.addButton.setClickable(true);
                        localItemViewHolder.addButton.setText("+书架");
                    }
                    else
                    {
                        localItemViewHolder.addButton.setStyle(8);
                        localItemViewHolder.addButton.setEnabled(false);
                        localItemViewHolder.addButton.setClickable(false);
                        localItemViewHolder.addButton.setText("已添加");
                    }
                }
            }
        }
    }

    private class AddShelfButton extends StyledButton {
        /**
         * The row this button currently belongs to: set in onBindCell and read by the click
         * listener.
         */
        public SerialIdCodec item = null;

        public AddShelfButton(Context paramContext, int paramInt)
        {
            super(paramContext, paramInt);
        }
    }

    private class ItemViewHolder extends EditableItemBase
    {
        public BookShelfItemView cover = null;
        public ThemeTextView titleView = null;
        public ThemeTextView ownerView = null;
        public ThemeTextView extraView = null;
        public ShoppingCartAdapter.AddShelfButton addButton = null;

        public void onLayoutChanged(int paramInt1, int paramInt2) {
            super.onLayoutChanged(paramInt1, paramInt2);
        }
    }
}
