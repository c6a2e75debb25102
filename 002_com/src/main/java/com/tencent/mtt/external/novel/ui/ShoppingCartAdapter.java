/*
 * Supplies the rows of an editable recycler list whose items are SerialIdCodec records, each shown
 * as a book cover, a title, an author line, a subject line and an add-to-shelf button.
 * createItemHolder builds one row's views and its click handler; onBindCell fills them for a
 * position and sets the button to its enabled or added state from whether the bookshelf engine
 * already has the book. The button holds its row's item in a field set at bind time, and the click
 * handler reads it at click time, so recycled rows act on their current book. A click builds a
 * NovelBook from the item merged with shelf data, adds it to the shelf, shows a hint and switches
 * the button to the added state.
 */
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

public class ShoppingCartAdapter extends EditableAdapter
{
    /**
     * These static sizes are read from resources when the class is first loaded, so ResourceHelper
     * must be usable by then.
     */
    public static final int BUTTON_WIDTH = ResourceHelper.getDimensionPixelSize(R.dimen.zn);
    public static final int BUTTON_MARGIN = ResourceHelper.getDimensionPixelSize(R.dimen.a2k);
    /**
     * A quarter of the right-hand button margin goes on its left, e.g. 40 px gives 10 px.
     */
    public static final int BUTTON_MARGIN_LEFT = BUTTON_MARGIN / 4;
    public static final int COVER_MARGIN = ResourceHelper.getDimensionPixelSize(R.dimen.a6m);
    public static final int BUTTON_HEIGHT = ResourceHelper.getDimensionPixelSize(R.dimen.zp);
    private int coverLeftMargin;
    private int coverRightMargin;
    private int coverTopMargin;
    private int coverBottomMargin;
    public int titlePadding = ResourceHelper.getDimensionPixelSize(R.dimen.adz);

    public ShoppingCartAdapter(ScrollbarRecyclerView recyclerView)
    {
        super(recyclerView);
        // Cover margins are read once per adapter and reused by every holder it creates.
        this.coverLeftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.afy);
        this.coverRightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.afz);
        this.coverTopMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ag0);
        this.coverBottomMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ag1);
    }

    /**
     * Builds a new holder on each call; viewType is not consulted, so every row gets the same
     * layout.
     */
    public EditableItemBase createItemHolder(ViewGroup parent, int viewType)
    {
        ItemViewHolder holder = new ItemViewHolder();
        QBListItemContent content = new QBListItemContent(parent.getContext());
        content.setMargin(0);
        content.setVerticalPadding(0);
        content.setHorizontalPadding(0);
        BookShelfItemView cover = new BookShelfItemView(parent.getContext(), ResourceHelper.getDimensionPixelOffset(R.dimen.ag2), ResourceHelper.getDimensionPixelOffset(R.dimen.ag3), true);
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(cover.getLayoutParams());
        coverParams.leftMargin = this.coverLeftMargin;
        // Top and right margins are reduced by the cover view's extra height and width, e.g. a
        // margin of 20 with an extra of 6 leaves 14.
        coverParams.topMargin = (this.coverTopMargin - BookShelfItemView.getExtraHeight());
        coverParams.rightMargin = (this.coverRightMargin - BookShelfItemView.getExtraWidth());
        coverParams.bottomMargin = this.coverBottomMargin;
        content.addChildWithParams(cover, coverParams, 1);
        SkinLinearLayout textLayout = new SkinLinearLayout(parent.getContext());
        textLayout.setOrientation(1);
        ThemeTextView titleView = new ThemeTextView(parent.getContext());
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
        titleParams.gravity = 3;
        titleView.setTextSize(0, ResourceHelper.getDimensionPixelSize(R.dimen.hk));
        titleView.setTextColorNormalIds("novel_shoppingcart_item_title");
        // Long titles are cut with an ellipsis at the end.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(titleView, titleParams);

        // This one LayoutParams object is shared by the author and subject lines, so both get the
        // same top margin, and changing it later affects both.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-2, -2);
        lineParams.gravity = 3;
        lineParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ajn);
        ThemeTextView ownerView = new ThemeTextView(parent.getContext());
        ownerView.setTextSize(0, ResourceHelper.getDimensionPixelSize(R.dimen.hh));
        ownerView.setTextColorNormalIds("novel_shoppingcart_item_owner");
        textLayout.addView(ownerView, lineParams);

        ThemeTextView extraView = new ThemeTextView(parent.getContext());
        extraView.setTextSize(0, ResourceHelper.getDimensionPixelSize(R.dimen.hh));
        extraView.setTextColorNormalIds("novel_shoppingcart_item_owner");
        textLayout.addView(extraView, lineParams);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, -2);
        // Gravity 16 centres the text column vertically; gravity 3 on each line left-aligns it.
        textParams.gravity = 16;
        textParams.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ajn);
        textParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ajn);
        content.addChildWithParams(textLayout, textParams, 2);
        // Style 9 is the same one onBindCell uses for a book not yet on the shelf.
        AddShelfButton addButton = new AddShelfButton(parent.getContext(), 9);
        // One listener per holder; it reads the item from the button when clicked, so it follows
        // whatever row the holder is bound to at that moment.
        addButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if ((view instanceof ShoppingCartAdapter.AddShelfButton))
                {
                    ShoppingCartAdapter.AddShelfButton button = (ShoppingCartAdapter.AddShelfButton)view;
                    // Nothing happens until onBindCell has stored an item on the button.
                    if ((button != null) && (button.item != null))
                    {
                        String bookId = button.item.bookId;
                        NovelBook book = new NovelBook();
                        book.bookId = bookId;
                        // localStatus starts as the item's srcCpId and is replaced by the shelf
                        // record's value when one is returned below.
                        book.localStatus = button.item.srcCpId;
                        book.srcCpId = button.item.srcCpId;
                        // Called with 2 and the item's source id; when it returns a record, its
                        // serial id, read chapter name, flags, status and extra info are carried
                        // into the new book.
                        NovelBook shelfBook = NovelBookshelfEngine.getInstance().findOrCreateShelfItem(bookId, 2, button.item.srcCpId);

                        if (shelfBook != null)
                        {
                            book.serialId = shelfBook.getSerialId();
                            book.readSerialName = shelfBook.readSerialName;
                            book.localFlag = shelfBook.localFlag;
                            book.localStatus = shelfBook.localStatus;
                            book.extraInfo = shelfBook.extraInfo;
                        }

                        // A copy with srcCpId forced to 0 is what gets added, and the hint's
                        // extras carry the same 0 as shelf_cp_id.
                        NovelBook addedBook = new NovelBook();
                        addedBook.copyFrom(book);
                        addedBook.srcCpId = 0;
                        NovelBookshelfEngine.getInstance().addShelfItem(addedBook, 311);
                        Bundle extras = new Bundle();
                        extras.putInt("shelf_cp_id", 0);
                        NovelReaderManager.getInstance().showChapterHint(null, ResourceHelper.getStringById(R.string.as6), ResourceHelper.getStringById(R.string.as7), extras);

                        // The button switches to the added state at once, the same state
                        // onBindCell sets when the shelf already holds the book.
                        button.setStyle(8);
                        button.setEnabled(false);
                        button.setClickable(false);
                        button.setText("已添加");
                    }
                }
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
        buttonParams.gravity = 16;
        buttonParams.leftMargin = BUTTON_MARGIN_LEFT;
        buttonParams.rightMargin = BUTTON_MARGIN;
        content.addChildWithParams(addButton, buttonParams, 4);

        holder.contentView = content;
        holder.cover = cover;
        holder.titleView = titleView;
        holder.ownerView = ownerView;
        holder.extraView = extraView;
        holder.addButton = addButton;
        return holder;
    }

    public void onBindCell(EditableItemBase contentItem, int pos, int viewType)
    {
        super.onBindCell(contentItem, pos, viewType);
        // Holders of other types get only the base binding.
        if ((contentItem != null) && ((contentItem instanceof ItemViewHolder)))
        {
            ItemViewHolder holder = (ItemViewHolder)contentItem;
            // When a row's data is null, the recycled holder keeps the text and button state from
            // its previous row.
            SerialIdCodec item = (SerialIdCodec)getItem(pos).data;
            if (item != null)
            {

                // Looked up with 0; a non-null result marks the book as already on the shelf and
                // decides the button state.
                NovelBook shelfBook =  NovelBookshelfEngine.getInstance().getShelfItem(item.bookId, 0);
                if (holder.cover != null)
                {

                    // A fresh NovelBook per bind gives the cover the item's id, title, author,
                    // source id as localStatus, type 0 and last serial URL.
                    NovelBook coverBook = new NovelBook();
                    coverBook.bookId = item.bookId;
                    coverBook.name = item.title;
                    coverBook.owner = item.author;
                    coverBook.localStatus = item.srcCpId;
                    coverBook.type = 0;
                    coverBook.url = item.lastSerialUrl;
                    holder.cover.bindBook(coverBook);
                }

                if (holder.titleView != null)
                {
                    holder.titleView.setText(item.title);
                }
                if (holder.ownerView != null)
                {
                    holder.ownerView.setText(item.author);
                }
                if (holder.extraView != null)
                {
                    holder.extraView.setText(item.subject);
                }
                if (holder.addButton != null)
                {
                    // Reset to the clickable state first so a recycled holder does not keep
                    // another row's added state; the branch below then sets the final state.
                    holder.addButton.setClickable(true);
                    holder.addButton.setEnabled(true);
                    // Gives the shared click handler the item for this row.
                    holder.addButton.item = item;
                    holder.addButton.setStyle(9);
                    if (shelfBook == null)
                    {
                        holder.addButton.setStyle(9);
                        holder.addButton.setEnabled(true);
                        holder.addButton.setClickable(true);
                        holder.addButton.setText("+书架");
                    }
                    else
                    {
                        holder.addButton.setStyle(8);
                        holder.addButton.setEnabled(false);
                        holder.addButton.setClickable(false);
                        holder.addButton.setText("已添加");
                    }
                }
            }
        }
    }

    private class AddShelfButton extends StyledButton {
        public SerialIdCodec item = null;

        public AddShelfButton(Context context, int style)
        {
            super(context, style);
        }
    }

    /**
     * Keeps direct references to the row's views so binding needs no view lookups.
     */
    private class ItemViewHolder extends EditableItemBase
    {
        public BookShelfItemView cover = null;
        public ThemeTextView titleView = null;
        public ThemeTextView ownerView = null;
        public ThemeTextView extraView = null;
        public ShoppingCartAdapter.AddShelfButton addButton = null;

        public void onLayoutChanged(int left, int top) {
            super.onLayoutChanged(left, top);
        }
    }
}
