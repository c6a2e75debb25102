/*
 * Backs the history list. HistoryWindowController hands in a list through setItems, and each row
 * is either a date header or a visited entry, told apart by its expanded flag. The view type,
 * height, base type and bound content for a position all follow that same flag. A header gets a
 * pinned, non-editable HistoryTitleView, while an entry gets a HistoryItemView that can be
 * selected, dragged and deleted. A delete goes to the bookmark helper first and then calls
 * loadHistory on the controller; clicks open the entry's URL, and check changes switch the
 * controller's edit mode.
 */
package com.tencent.mtt.browser.history2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.browser.history.SearchSection;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a flat list of SearchSection rows. A row with expanded true is a date header (TYPE_HEADER), and
 * any other row is a history entry (TYPE_ITEM). The position used here is the same as the index into
 * items.
 */
public class HistoryAdapter extends EditableAdapter implements
        EditableAdapter.ItemListener {

    public static final String TAG = HistoryAdapter.class.getSimpleName();

    // =============== 常量 ===============
    // Item 类型
    static final int TYPE_ITEM = 0; // 普通
    static final int TYPE_HEADER = 1; // 标题

    // =============== 成员 ===============
    /** 显示项 */
    List<SearchSection> items;

    /** 编辑模式? */
    boolean editMode;

    /** 事件支持 */
    HistoryWindowController listener;

    /**
     * 构造函数
     * 
     * @param recyclerView
     * @param editMode 编辑模式
     */
    public HistoryAdapter(ScrollbarRecyclerView recyclerView,
            boolean editMode, HistoryWindowController listener) {
        super(recyclerView);

        // editMode is handed to each HistoryItemView as its showExtras flag, so it decides whether
        // entries get the shortcut button. The adapter also registers itself as its own
        // ItemListener, so the click, check and change callbacks below come back to this class.
        this.editMode = editMode;
        this.listener = listener;

        // 设置接口
        setListener(this);
    }

    /**
     * 返回实际记录数
     */
    public int getEntryCount() {
        // Counts only entries and skips headers; deleteItem uses it to tell whether any entry is
        // left. For [header, entry, entry] it returns 2.
        int count = 0;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                SearchSection item = items.get(i);
                if (!item.expanded) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public EditableItemBase createItemHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // An unknown viewType returns null. getItemViewType only ever yields TYPE_ITEM or TYPE_HEADER.
        EditableItemBase itemHolder = null;
        switch (viewType) {
            case TYPE_ITEM: {
                // 普通记录Item
                itemHolder = new EditableItemBase();
                HistoryItemView view = new HistoryItemView(context, editMode);
                itemHolder.contentView = view;

                // 偏移量
                itemHolder.offset = view.getPaddingLeft();
            }
            break;
            case TYPE_HEADER: {
                // 目录标题Item
                itemHolder = new EditableItemBase();
                HistoryTitleView view = new HistoryTitleView(context);
                itemHolder.contentView = view;

                // 标题不可点击
                itemHolder.clickable = false;
            }
            break;
        }

        return itemHolder;
    }

    /** The swiped row's delete button removes the row through removeRange(position, 1). */
    @Override
    public void removeRange(int start, int length) {
        // Each pass deletes at start again, because deleteItem removes that row and shifts the
        // next one into its place. For start 3 and length 2 it deletes row 3 and then the row that
        // was 4. A failed store delete leaves the row in place, so the next pass tries the same
        // row again.
        for (int i = 0; i < length; i++) deleteItem(start);
    }

    public void deleteItem(int posDatabase) {

        if(null == items || posDatabase < 0 || posDatabase >= items.size() ) {
            return;
        }
        List<HistoryItem> itemsToDel = new ArrayList<HistoryItem>(1);
        itemsToDel.add(items.get(posDatabase).keyword);

        // Only the row's keyword is handed to removeKeywords. The row leaves the in-memory list
        // only after the store reports success.
        boolean deleteSuccess = BrowserEngine
                .getInstance()
                .getBookmarkHelper()
                .removeKeywords(
                        itemsToDel,
                        "history");

        if (!deleteSuccess) {
            return;
        }
        items.remove(posDatabase);


        // The last loadHistory flag is true when no entries remain. For example, deleting the only
        // entry under a header leaves [header], which gives a count of 0.
        if (0 == getEntryCount()) {
            // 空白
            listener.loadHistory(false, true, true);
        } else {
            // 非空白
            listener.loadHistory(false, true, false);
        }
    }

    @Override
    public void onItemClick(View view, int position, EditableItemBase item) {
        // 不能超出范围
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }

        SearchSection section = items.get(position);
        // Header rows do nothing on click; their holders are also created with clickable false.
        if (section.expanded) {
            // 目录标题点击
        } else {
            // 普通记录点击
            String url = section.keyword.url;
            if (!TextUtils.isEmpty(url)) {
            	// For http URLs, an existing mttChannel parameter is cut off together with the
            	// character before it, and then the channel is appended again. A URL ending in
            	// ?mttChannel=x loses that whole suffix, including the ?, before appendMttChannel
            	// adds 000300.
            	if(UrlUtils2.isHttpUrl(url)){
		        	if(url.contains("mttChannel")){
		        		url = url.substring(0, url.indexOf("mttChannel")-1);
		        	}
                    url = ReadUrlHelper.appendMttChannel(url, "000300");
            	}
                // 打开URL
                BrowserEngine.getInstance().getTabManager()
                        .openUrl(url, (byte) 2);
            }
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public void onItemSelectChanged(View view, int position, EditableItemBase item) {
        // 不用处理
    }

    @Override
    public void onItemCheckChanged(View view, int position, boolean selected) {

        // 查看哪些 item 被选中
        ArrayList<Integer> selectedList = getCheckedPositions();
        // A null list leaves the edit mode as it is.
        if (null == selectedList) {
            return;
        }

        // 若没有个数，则还原到非编辑模式
        boolean restoreToNormal = selectedList.size() == 0;
        // Unchecking the last row turns the controller's edit mode off; any checked row keeps it
        // on.
        listener.setEditMode(!restoreToNormal);
    }

    @Override
    public void onBindCell(EditableItemBase item, int position, int viewType) {

        // The base class binds first, and the editable, selectable, draggable and pinned flags
        // below are applied after it.
        super.onBindCell(item, position, viewType);

        // 不能超出范围
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }

        // 根据类型设置
        SearchSection section = items.get(position);
        if (item.contentView instanceof HistoryTitleView) {
            // 目录标题
            HistoryTitleView view = (HistoryTitleView) item.contentView;
            String date = section.labels[0];
            String week = section.labels[1];
            // 日期
            if (TextUtils.isEmpty(week)) {
                view.setTitle(date);
            } else {
                date = date + String.valueOf('\u3000') + week;
                view.setTitle(date);
            }

            // 标题不需要长显/可删除
            item.setEditable(false);
            item.setSelectable(false);
            item.setDraggable(false);
            // Each branch sets all four flags, so a reused holder does not keep the flags of the
            // row it showed before.
            item.setPinned(true);
        } else if (item.contentView instanceof HistoryItemView) {
            // 普通记录
            HistoryItemView view = (HistoryItemView) item.contentView;
            view.bind(section.keyword);

            // 普通记录可选中/可拖动
            item.setEditable(true);
            item.setSelectable(true);
            item.setDraggable(true);
            item.setPinned(false);
        }
    }

    /**
     * 设置项
     * 
     * @param items
     */
    public void setItems(List<SearchSection> items) {
        // The list is kept by reference, so deleteItem removing a row also changes the list the
        // caller passed in.
        this.items = items;
    }

    @Override
    public int getBaseType(int position) {
        // 超出范围
        if (items == null || position < 0 || position >= items.size()) {
            // Out-of-range positions get an entry's list-item style; headers get none (0).
            return 0x7FFFFF97;
        }

        // 目录标题不加入
        SearchSection section = items.get(position);
        // Headers return 0, and entries return the same value as out-of-range positions.
        return section.expanded ? 0x0 : 0x7FFFFF97;
    }

    /**
     * 列表Item数
     */
    @Override
    public int getItemCount() {
        // Headers are counted as well, unlike in getEntryCount.
        return items == null ? 0 : items.size();
    }

    /**
     * 获取Item高度
     */
    @Override
    public int getItemHeight(int position) {
        // 不能超出范围
        if (items == null || position < 0 || position >= items.size()) {
            return 0;
        }
        int titleHeight = ResourceHelper
                .getDimensionPixelSize(R.dimen.history_date_header_height);
        int itemHeight = ResourceHelper
                .getDimensionPixelSize(R.dimen.history_item_height);

        // 目录标题+普通记录
        SearchSection section = items.get(position);
        // The height follows the same expanded test as the view type: header rows get the
        // date-header dimension and entries get the item dimension.
        return section.expanded ? titleHeight : itemHeight;
    }

    /**
     * 列表实际高度
     */
    @Override
    public int getContentHeight() {
        if (items == null) {
            return 0;
        }

        // Item高度
        int titleHeight = ResourceHelper
                .getDimensionPixelOffset(R.dimen.history_date_header_height);
        int itemHeight = ResourceHelper
                .getDimensionPixelOffset(R.dimen.history_item_height);

        // 计算实际高度
        int contentHeight = 0;
        SearchSection section = null;
        for (int i = 0; i < items.size(); i++) {
            section = items.get(i);
            // Adds up the per-row heights; two headers and five entries give 2 × header height + 5
            // × entry height.
            int height = section.expanded ? titleHeight : itemHeight;
            // 累加
            contentHeight += height;
        }

        return contentHeight;
    }

    /**
     * 获取View类型
     */
    @Override
    public int getItemViewType(int position) {
        // 不能超出范围
        if (items == null || position < 0 || position >= items.size()) {
            // Out-of-range positions report TYPE_ITEM, which matches the entry value getBaseType
            // gives them.
            return TYPE_ITEM;
        }

        // 根据类型
        SearchSection section = items.get(position);
        return section.expanded ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onItemChanged(int positionOfDatabase) {

        // A value of 1 calls dismiss on the controller and 0 calls goBack; any other value is
        // ignored.
        if(1 == positionOfDatabase) {
            listener.dismiss();
        } else if (0 == positionOfDatabase) {
            listener.goBack();
        }
    }

    public List<HistoryItem> getSelectedItems() {
        List<Integer> list = getCheckedPositions();
        // Stays null when there is no checked list or no rows.
        List<HistoryItem> result = null;
        if(list != null && items != null){
            int count = items.size();
            int length = list.size();
            
            result = new ArrayList<HistoryItem>(length);
            SearchSection section = null;
            int index;
            // Walks the checked positions from last to first, so the result is in the reverse of
            // getCheckedPositions order. Positions outside items are skipped; for example, checked
            // [1, 4] with 3 rows yields only row 1's keyword.
            for(int i = length - 1; i >= 0; i--){
                index = list.get(i).intValue();
                if(index >= 0 && index < count){
                    section = items.get(index);
                    result.add(section.keyword);
                }
            }
        }

        return result;
    }
}
