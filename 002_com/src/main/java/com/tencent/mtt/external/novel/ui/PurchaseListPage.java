/*
 * Shows the user's purchase records under a title bar with a back button. While it builds, the
 * page puts a loading placeholder on the list and asks NovelBookshelfEngine for the records. The
 * page is registered as an engine listener in the constructor. When event 22 arrives it swaps in
 * one of three adapters: one row per record, the empty state's error variant on failure, or its
 * 无购买记录 variant when there are no records. setArguments rebuilds the whole view tree and sends a
 * new request.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.engine.NovelEngineEvent;
import com.tencent.mtt.external.novel.engine.NovelEngineListener;
import com.tencent.mtt.external.novel.model.SerialIdCodec;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBListItemContent;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

public class PurchaseListPage extends NovelBasePage implements NovelEngineListener {
    SkinLinearLayout shelfContainer = null;
    public ScrollbarRecyclerView listView = null;
    ShoppingCartAdapter headerAdapter= null; //显示购买记录
    PlaceholderAdapter footerAdapter = null; //显示loading...
    /**
     * The inner TitleBar, whose back button sends its clicks to this page.
     */
    TitleBar titleBar = null;
    EmptyStateAdapter emptyAdapter = null; //显示无数据占位

    final int titleSideMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6o);
    final int titleTopMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6m);
    /**
     * Height given to every purchase record row built in onNovelEvent.
     */
    public final int itemHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.afs);
    /**
     * Subtracted, together with the bar height, from the longer screen side to size the
     * placeholder and empty rows.
     */
    public final int sidePadding = ResourceHelper.getDimensionPixelOffset(R.dimen.ez);

    public PurchaseListPage(Context context, FrameLayout.LayoutParams layoutParams, PageContainer pageContainer, Bundle arguments) {
        super(context, layoutParams, pageContainer);
        // The page registers as a listener before the list is built, so the result of requestBuyRecords
        // below reaches onNovelEvent.
        NovelBookshelfEngine.getInstance().addListener(this);
        isForceNotFullscreen();
    }

    /**
     * Removes every child first, so a second call from setArguments replaces the old tree, list
     * and adapters instead of adding a second set.
     */
    private void isForceNotFullscreen() {
        removeAllViews();

        shelfContainer = new SkinLinearLayout(getContext());
        shelfContainer.removeAllViews();
        shelfContainer.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_nav_shelf_bg_color));
        shelfContainer.setOrientation(LinearLayout.VERTICAL);

        /**
         * 顶部topbar区域
         */
        titleBar = new TitleBar(getContext(), this);
        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,NovelTopBar.barHeight);
        shelfContainer.addView(titleBar, titleBarParams);


        /**
         * 主listview
         */
        listView = new EditableListView(getContext(), false, false);
        // Long press and swipe are turned off, which leaves a read-only list with a visible
        // scrollbar thumb.
        listView.setLongClickable(false);
        listView.setSwipeEnabled(false);
        listView.setThumbVisible(true);

        ScrollbarRecyclerView.ItemInfo headerItem = new ScrollbarRecyclerView.ItemInfo(ResourceHelper.getDimensionPixelOffset(R.dimen.kq),"novel_nav_shelf_store_topbar_bg_normal",ViewBackgroundHelper.NONE,0,0);
        listView.setItemInfo(headerItem);
        headerAdapter = new ShoppingCartAdapter(listView);
        //使得footer加上laodingview显示能铺满全屏
        int totalHeight = Math.max(BrowserEngine.getInstance().getScreenWidth(), BrowserEngine.getInstance().getScreenHeight()) - sidePadding - NovelTopBar.barHeight;
        // totalHeight uses the longer screen side so the row fills the screen in either
        // orientation; for example, a 1080 by 1920 screen with sidePadding 30 and a bar height of
        // 150 gives 1920 - 30 - 150 = 1740 pixels.
        footerAdapter = new PlaceholderAdapter(totalHeight,listView);
        // Starts in the watermark variant; onNovelEvent sets the right variant before it shows
        // this adapter.
        emptyAdapter = new EmptyStateAdapter(getContext(),totalHeight,false,listView);

        NovelBookshelfEngine.getInstance().getShelfItems();
        NovelBookshelfEngine.getInstance().flushState();
        // The placeholder is set before requestBuyRecords, so the loading view stays until event 22
        // replaces the adapter.
        listView.setAdapter(footerAdapter);
        NovelBookshelfEngine.getInstance().requestBuyRecords();

        // Keeps any params the list already has and otherwise falls back to filling the parent.
        ViewGroup.LayoutParams listParams = listView.getLayoutParams();
        if(listParams == null) listParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        shelfContainer.addView(listView, listParams);

        /**
         * 页面子view添加
         */
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(shelfContainer, contentParams);
    }

    /**
     * Only event 22, the purchase record result, is handled; every other event type is ignored.
     */
    @Override
    public void onNovelEvent(NovelEngineEvent event) {
        int eventType = event.type;
        switch (eventType) {
            case 22: {
                // On failure, the flag is set before setAdapter, so the holder built afterwards
                // shows the error variant.
                if(!event.success){
                    emptyAdapter.setHasRecords(true);
                    listView.setAdapter(emptyAdapter);
                    return;
                }
                Object extra = event.data;
                // A success with null data returns without changing the adapter, so the loading
                // row stays on screen.
                if(extra == null) return;
                // The records come from the engine's stored list rather than from event.data,
                // which is only checked for null.
                ArrayList<SerialIdCodec> payRecords = NovelBookshelfEngine.getInstance().getPayRecords();
                if(payRecords != null && payRecords.size() > 0){
                    // Clearing first stops a repeated event from appending the same records a
                    // second time.
                    headerAdapter.clearItems();
                    listView.setAdapter(headerAdapter);
                    // Each record becomes one item of height itemHeight, with the record as its
                    // data; all items are added at once and then the list is notified.
                    ArrayList<EditableAdapter.ItemInfo> items = new ArrayList<EditableAdapter.ItemInfo>();
                    for(SerialIdCodec payBook: payRecords){
                        EditableAdapter.ItemInfo item = new EditableAdapter.ItemInfo();
                        item.data = payBook;
                        item.height = itemHeight;
                        items.add(item);
                    }
                    headerAdapter.addItems(items);
                    headerAdapter.notifyDataSetChanged();
                    break;
                }
                else{
                    // A null or empty record list shows the 无购买记录 variant.
                    emptyAdapter.setHasRecords(false);
                    listView.setAdapter(emptyAdapter);
                }
                break;
            }
        }
    }

    /**
     * Rebuilds the page after the base class stores the arguments, which puts the placeholder back
     * and requests the records again.
     */
    @Override
    public void setArguments(Bundle bundle, Object extra) {
        super.setArguments(bundle, extra);
        isForceNotFullscreen();
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getUrl() {
        // A fixed address for this page; it does not depend on the arguments.
        return "qb://ext/novel/purchaselist";
    }


    /**
     * 103 is the id TitleBar gives its back button; the click leaves the page through the listener
     * without animation.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case 103:
                    getListener().back(false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean pageDown(boolean isMenu) {
        return false;
    }

    @Override
    public boolean pageUp(boolean isMenu) {
        return false;
    }

    /**
     * Reapplies the shelf background colour, then passes the skin change to the list and the title
     * bar.
     */
    @Override
    public void switchSkin() {
        super.switchSkin();
        if(shelfContainer!=null)
            shelfContainer.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_nav_shelf_bg_color));
        if(listView!=null)listView.switchSkin();
        if(titleBar!=null)titleBar.switchSkin();
    }



    /**
     * Top bar with the back button in slot 1, the centred title in slot 2, and an invisible copy
     * of the back button in slot 4.
     */
    public class TitleBar extends QBListItemContent {
        private QBImageTextView backButton;
        private ThemeTextView titleLabel;
        protected PurchaseListPage page;

        public TitleBar(Context context, PurchaseListPage page) {
            super(context);
            this.page = page;
            enable();
        }

        private void enable() {

            setNormalImages("novel_nav_shelf_store_topbar_bg_normal", ViewBackgroundHelper.NONE);
            setHorizontalPadding(0);
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NovelTopBar.barHeight));

            //返回按钮
            backButton = new QBImageTextView(getContext(), 1);
            backButton.setImageNormalPressIds("novel_nav_titlebar_back_fg_normal", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_content_back_pressed");
            backButton.setText(ResourceHelper.getStringById(R.string.asi));
            backButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hl));
            backButton.setIconMargin(ResourceHelper.getDimensionPixelSize(R.dimen.af3));
            LinearLayout.LayoutParams gblpeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            gblpeft.leftMargin = titleSideMargin;
            backButton.setLayoutParams(gblpeft);
            backButton.setId(103);
            // The page is the click listener, so a tap reaches PurchaseListPage.onClick with id
            // 103.
            backButton.setOnClickListener(page);
            backButton.setTextIds("novel_nav_personcenter_text_normarl", "novel_nav_bookchapter_title_text_pressed");
            addChild(backButton, 1);

            //标题
            titleLabel = new ThemeTextView(getContext());
            titleLabel.setText(ResourceHelper.getStringById(R.string.asy));
            titleLabel.setTextColorId("novel_nav_personcenter_text_normarl");
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,NovelTopBar.barHeight);
            titleLabel.setLayoutParams(titleParams);
            titleLabel.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hp));
            titleLabel.setGravity(Gravity.CENTER);
            addChild(titleLabel, 2);

            //占位
            QBImageTextView rightBtnHolder = new QBImageTextView(getContext(), 1);
            // Same image, text and text size as the back button, but INVISIBLE, so it still takes
            // its width on the right and keeps the title centred between the two.
            rightBtnHolder.setImageId("novel_nav_titlebar_back_fg_normal");
            rightBtnHolder.setText(ResourceHelper.getStringById(R.string.asi));
            rightBtnHolder.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hl));
            LinearLayout.LayoutParams glpright = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            glpright.rightMargin = titleSideMargin;
            rightBtnHolder.setLayoutParams(glpright);
            rightBtnHolder.setTextIds("novel_nav_personcenter_text_normarl", "novel_nav_bookchapter_title_text_pressed");
            rightBtnHolder.setVisibility(INVISIBLE);
            addChild(rightBtnHolder, 4);

        }

        /**
         * Reapplies the back icon and the title colour ids so they resolve against the new skin.
         */
        @Override
        public void switchSkin() {
            super.switchSkin();
            if (backButton != null) {
                backButton.setImageNormalPressIds("novel_nav_titlebar_back_fg_normal", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_content_back_pressed");
            }
            if (titleLabel != null) {
                titleLabel.setTextColorId("novel_nav_personcenter_text_normarl");
            }
        }
    }
}
