/*
 * Feeds a list of ReadItem records to an editable grid as cards, three per row, plus one trailing
 * info view. Each card shows a thumbnail loaded from the record's author field and a label from
 * its source field, and tapping it passes the record's headline to the tab manager. An extra
 * rowGap sits above the first row, and the same rule drives onBindCell, getItemHeight and
 * getTotalHeight. Clicks are routed by view id: 0 for cards, 1 for the info view. The adapter
 * keeps the caller's own records list, not a copy.
 */
package com.tencent.mtt.external.news.article;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadItem;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.LinkedList;

public class ReadCardAdapter extends EditableAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Context comes from the browser engine, not from the recycler view, and is used for every
     * view this adapter builds.
     */
    private Context context = BrowserEngine.getInstance().getContext();
    private final byte typeCard = 0;
    private final byte typeMore = 1;


    /**
     * Keeps references to its child views and the bound record, so binding and clicks need no view
     * lookups.
     */
    private class CardHolder extends SkinLinearLayout {
        public SkinLinearLayout iconLayout;
        public ArticleImageView thumbnail;
        public ThemeTextView titleView;
        public ReadItem card;


        public CardHolder(Context context) {
            super(context);
        }
    }

    private final int iconSize = ResourceHelper.getDimensionPixelSize(R.dimen.xn);
    private final int iconTopMargin = ResourceHelper.getDimensionPixelSize(R.dimen.xo);
    LinkedList<ReadItem> cards;
    final int rowHeight = ResourceHelper.getDimensionPixelSize(R.dimen.xt);
    private final int cardWidth = ResourceHelper.getDimensionPixelSize(R.dimen.xr);
    private final int cardHeight = ResourceHelper.getDimensionPixelSize(R.dimen.xs);
    private final int rowGap = ResourceHelper.getDimensionPixelSize(R.dimen.xk);
    private final int headerHeight = ResourceHelper.getDimensionPixelSize(R.dimen.xm);
    private ReadInstance source;

    public ReadCardAdapter(ScrollbarRecyclerView recyclerView, LinkedList<ReadItem> records, ReadInstance dataSource) {
        super(recyclerView);
        cards = records;
        source = dataSource;
    }

    private View createCardView() {
        CardHolder contentView = new CardHolder(context);
        FrameLayout.LayoutParams layoutParams;
        LinearLayout.LayoutParams linLayoutParams;

        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);

        contentView.iconLayout = new SkinLinearLayout(context);
        contentView.iconLayout.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, cardHeight));
        linLayoutParams = (LinearLayout.LayoutParams)contentView.iconLayout.getLayoutParams();
        // Centres the card vertically in its row; with rowHeight 120 and cardHeight 100 the top
        // margin is 10.
        linLayoutParams.topMargin = (rowHeight - cardHeight) / 2;
        contentView.iconLayout.setOrientation(SkinLinearLayout.VERTICAL);
        contentView.iconLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentView.iconLayout.setBackgroundNormalPressIds("read_card_bkg", ViewBackgroundHelper.NONE, "read_card_bkg_pressed", ViewBackgroundHelper.NONE);
        contentView.addView(contentView.iconLayout);

        contentView.thumbnail = new ArticleImageView(context, source);
        contentView.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        linLayoutParams = (LinearLayout.LayoutParams)contentView.thumbnail.getLayoutParams();
        linLayoutParams.setMargins(0,iconTopMargin,0,0);
        contentView.iconLayout.addView(contentView.thumbnail);

        int titleSize = ResourceHelper.getDimensionPixelSize(R.dimen.hh);

        contentView.titleView = new ThemeTextView(context);
        contentView.titleView.setTextColorKey("read_discovery_item_text");
        contentView.titleView.setTextSize(titleSize);
        contentView.titleView.setText("");
        contentView.titleView.setGravity(Gravity.CENTER);
        contentView.titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        contentView.iconLayout.addView(contentView.titleView);
        return contentView;

    }


    @Override
    public EditableItemBase createItemHolder(ViewGroup ViewGroup, int type) {
        EditableItemBase holder = new EditableItemBase() {
            @Override
            public void onLayoutChanged(int outPos, int inPos) {
                super.onLayoutChanged(outPos, inPos);
                // The shader is reapplied only on a layout change whose outPos is 0; other
                // positions leave the thumbnail as it is.
                if (outPos == 0) {
                    if (contentView instanceof CardHolder) {
                        ((CardHolder) contentView).thumbnail.applyShader();
                    }
                }
            }
        };
        // Every holder gets a card view, whatever type is passed.
        holder.contentView = createCardView();
        return holder;
    }

    @Override
    public void onBindCell(EditableItemBase itemBase, int index, int column) {
        super.onBindCell(itemBase, index, column);

        if (itemBase.contentView instanceof CardHolder) {
            CardHolder contentView = (CardHolder)itemBase.contentView;
            ViewGroup.LayoutParams layoutParams = contentView.iconLayout.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linLayoutParams = (LinearLayout.LayoutParams)layoutParams;
                // Indices 0 to 2 form the first row and get rowGap added, matching getItemHeight;
                // both branches set the margin, so a holder bound to another row gets the right
                // value.
                if ((index / 3) == 0) {
                    linLayoutParams.topMargin = (rowHeight - cardHeight) / 2 + rowGap;
                } else {
                    linLayoutParams.topMargin = (rowHeight - cardHeight) / 2;
                }
            }

            // index must be below cards.size(); the record is kept on the holder for onClick.
            contentView.card = cards.get(index);
            contentView.thumbnail.setImageUrl(cards.get(index).author);
            contentView.titleView.setText(cards.get(index).source);
            contentView.setOnClickListener(this);
            // Id 0 sends taps on this card to the card branch of onClick.
            contentView.setId(0);
        }

    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public int getItemHeight(int index) {
        // Three cells per row: index 5 is in row 1 and gets rowHeight, while index 2 is in row 0
        // and gets rowGap + rowHeight.
        int rowIndex = index / 3;
        return rowIndex == 0 ? rowGap + rowHeight : rowHeight;
    }

    @Override
    public int getTotalHeight() {
        // Rounds up to whole rows: 7 cards give 2 full rows plus 1, so 3 rows; an empty list gives
        // 0 rows and a total of just rowGap.
        int rows = cards.size() % 3 == 0 ? cards.size() / 3 : cards.size() / 3 + 1;
        return  rows * rowHeight + rowGap;
    }

    @Override
    public int getBaseType(int index) {
        // Returns a height, not a type: the sum of the trailing view's top margin, header height
        // and bottom margin as laid out in getItemView. The index is not used.
        return headerHeight + ReadListPage.bottomPadding + (rowHeight - cardHeight) / 2;
    }


    @Override
    public int getBaseCount() {
        //是否需要尾部空白在列表后部添加
        return 1;
    }


    @Override
    public View getItemView(int index) {
        SkinLinearLayout itemView = new SkinLinearLayout(context);
        LinearLayout.LayoutParams layoutParams;

        itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The side margin is an eighth of the width left after three cards, capped at
        // maxSidePadding; with width 1080 and cardWidth 300, (1080 - 900) / 8 gives 22 before the
        // cap. ReadListPage computes the grid margin the same way.
        int horizontalPadding = Math.min((BrowserEngine.getInstance().getWidth2() - cardWidth * 3) / 8, ReadListPage.maxSidePadding);
        ThemeTextView info = new ThemeTextView(context);
        info.setGravity(Gravity.CENTER);
        // Id 1 routes taps on this view to the fixed-address branch of onClick.
        info.setId(1);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
        layoutParams.setMargins(horizontalPadding, (rowHeight - cardHeight) / 2, horizontalPadding, ReadListPage.bottomPadding);
        info.setLayoutParams(layoutParams);
        info.setText(ResourceHelper.getString(R.string.a2j));
        info.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hn));
        info.setTextColorNormalPressDisableIds("theme_common_color_b1", "theme_common_color_b1", "theme_common_color_a4", 255);
        info.setBackgroundNormalPressIds("theme_item_bg_normal", ViewBackgroundHelper.NONE, "uifw_theme_styledbtn_bg_pressed", ViewBackgroundHelper.NONE);
        info.setOnClickListener(this);
        itemView.addView(info);

        return itemView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case 0:
                // The type check keeps other views that carry id 0 from being cast.
                if (view instanceof CardHolder) {
                    CardHolder contentView = (CardHolder)view;
                    // The card's headline field is used as the address to open.
                    BrowserEngine.getInstance().getTabManager().openUrl(contentView.card.headline, (byte) 0);
                }
                break;
            case 1:
                BrowserEngine.getInstance().getTabManager().openUrl("http://reader.example/x5/read", (byte)0);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Reports every long click as handled without doing anything.
        return true;
    }
}
