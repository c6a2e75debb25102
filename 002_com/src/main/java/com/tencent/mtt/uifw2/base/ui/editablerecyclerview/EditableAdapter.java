/*
 * Keeps a list of ItemInfo rows and turns them into editable rows of a ScrollbarRecyclerView.
 * createHolder wraps the subclass's content in a panel or check item view chosen by the view's
 * layout type. bindItem sizes each row from its ItemInfo, then wires the checkbox, click,
 * long-click and background. Checked rows are tracked as row positions in checkedPositions, which
 * is created lazily, shifted by onItemMoved when rows are dragged, and dropped by clearChecked.
 * The list mutators here reset cachedSize, so getContentHeight recomputes the total height on its
 * next call. A nonzero loadMode appends one refresh footer row to the count, type and view
 * lookups.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.tencent.mtt.uifw2.base.res.SkinManager;
import com.tencent.mtt.uifw2.base.res.DensityUtils.DimenConstants;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.recyclerview.GridLayoutManager;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

public abstract class EditableAdapter extends RecyclerView.Adapter
        implements View.OnClickListener, RefreshFooterView.OnLoadMoreListener {
    /**
     * Row indices of checked rows, or null when there is no selection state; check, selectAll and
     * the checkbox listener test contains first, so an index is not stored twice.
     */
    private ArrayList<Integer> checkedPositions;
    public RefreshFooterView footerView;
    private ItemListener listener;
    /**
     * 0 means no footer row; any other value adds a footer whose state is set to this value, and 4
     * and 6 also give the footer a click action in onClick.
     */
    public int loadMode = 0;
    protected ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
    /**
     * Cached result of getContentHeight; -1 marks it stale so the next call recomputes it.
     */
    private int cachedSize = -1;

    protected ScrollbarRecyclerView recyclerView;

    public EditableAdapter(ScrollbarRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Only mode 1 changes anything; modes 2 and 3 leave the layout as it is. In mode 1 the content
     * is pushed right, and a selectable, swipe-enabled row in select mode gets a left margin of
     * Dp42 minus the item's offset. It gets a right margin of Dp38 only when the holder has an
     * extra view. forceLayout makes the new params count at the next layout pass.
     */
    private void layoutCheckbox(final EditableItemBase contentItem, int position, int mode, boolean hasFooter) {
        if (mode == 2) {
        } else if (mode == 3) {
        } else if (mode == 1) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentItem.contentView.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            if (recyclerView.mode == 1 && contentItem.isSelectable() && contentItem.swipeEnabled) {
                layoutParams.leftMargin = DimenConstants.Dp42 - contentItem.offset;
                layoutParams.rightMargin = hasFooter ? DimenConstants.Dp38 : 0;
            } else {
                layoutParams.leftMargin = layoutParams.rightMargin = 0;
            }
            contentItem.contentView.forceLayout();
        }
    }

    @Override
    public void onLoadMore() {
        // Only raises the view's loading flags; the view acts on them.
        recyclerView.mLoadingMore = true;
        recyclerView.mLoadMoreRequested = true;
    }


    public ArrayList<ItemInfo> getItems() {
        // Callers get a new list holding the same ItemInfo objects, so adding or removing rows
        // through it does not touch the adapter.
        return new ArrayList<>(items);
    }

    @Override
    public void onChanged() {
        cachedSize = -1;
    }

    public final boolean hasItems() {
        return !items.isEmpty();
    }

    /**
     * Setting the list to null makes isChecked false for every position and getCheckedPositions
     * return null.
     */
    void clearChecked() {
        if (checkedPositions != null) {
            checkedPositions.clear();
            checkedPositions = null;
        }
    }

    /**
     * Checks every index from 0 to count-1; for 3 items the list becomes [0, 1, 2]. An empty
     * adapter leaves an empty but non-null list.
     */
    void selectAll() {
        clearChecked();
        int count = getItemCount();
        if (checkedPositions == null) checkedPositions = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (!checkedPositions.contains(i)) {
                checkedPositions.add(i);
            }
        }
    }

    /**
     * Checks every row, then tells the view's holders through an event code so they can redraw
     * their checkboxes.
     */
    public void enterSelectMode() {
        selectAll();
        recyclerView.notifyHoldersOfEvent(8654633);
    }

    @Override
    public final int getCount() {
        // With a footer, the count is one more than the base count: 5 base rows give 6, and the
        // footer is index 5.
        return loadMode == 0 ? getBaseCount() : getBaseCount() + 1;
    }

    @Override
    public int getTotalCount() {
        // While a drop is pending, each row grows by the edit helper's type value, matching the
        // spacing bindItem adds. With type 2, 10 items and a base total of 100, the result is 120.
        int count = super.getTotalCount();
        return recyclerView.scheduleDropFinish() ? count + recyclerView.createEditHelper().type * getItemCount() : count;
    }

    public abstract EditableItemBase createItemHolder(ViewGroup group, int viewType);

    /**
     * Builds the wrapper for the view's layout type: 1 gives a left-panel view, 2 or 3 a check
     * item view. The subclass content is created with that wrapper as parent and attached to it.
     * The delete button and footer are added only for a selectable view, and the edit helper only
     * while a drop is pending. The holder then takes the content as its item listener, and the
     * mask checkbox is handed to the setOnCheckedChange hook.
     */
    public final ScrollbarRecyclerView.EditableViewHolder createHolder(RecyclerView recyclerView, int viewType) {
        EditableItemView item = null;
        if (this.recyclerView.mLayoutType == 1) {
            item = new EditableLeftPanelView(recyclerView.getContext(), (ScrollbarRecyclerView) recyclerView);
        } else if (this.recyclerView.mLayoutType == 2 || this.recyclerView.mLayoutType == 3) {
            item = new EditableCheckItemView(recyclerView.getContext(), (ScrollbarRecyclerView) recyclerView);
        }

        EditableItemBase contentView = createItemHolder(item, viewType);
        item.setContentView(contentView.contentView, this.recyclerView.scheduleDropFinish());
        if (this.recyclerView.selectable) {
            item.addDeleteButton();
        }

        if (this.recyclerView.selectable) {
            item.onContentAttached(createFooterView(item, viewType));
        }

        if (this.recyclerView.scheduleDropFinish()) {
            item.setItemInfo(this.recyclerView.createEditHelper());
        }

        ScrollbarRecyclerView.EditableViewHolder mHolder = new ScrollbarRecyclerView.EditableViewHolder(item, recyclerView);
        mHolder.setItemListener(contentView);
        setOnCheckedChange(mHolder.maskView);
        return mHolder;
    }

    public void onBindCell(EditableItemBase contentItem, int pos, int viewType) {
    }

    /**
     * A null info is ignored and leaves the cache as it is.
     */
    public final void addItem(ItemInfo info) {
        if (info != null) {
            this.items.add(info);
            cachedSize = -1;
        }
    }

    /**
     * A position equal to the size appends; a larger or negative position, or a null info, is
     * ignored. With 3 items, position 3 appends and position 4 does nothing.
     */
    public final void insertItem(ItemInfo info, int position) {
        if (position < 0 || info == null || items.size() < position) {
            return;
        }
        this.items.add(position, info);
        cachedSize = -1;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards the holder's content and current position to onItemBound; onHolderRecycled calls
     * this when a holder is recycled.
     */
    protected void onUploadStarted(ScrollbarRecyclerView.EditableViewHolder holder) {
        onItemBound(holder.item, holder.position);
    }

    /**
     * The extra view is shown only in select mode (mode 1) for rows that can be selected and are
     * swipe-enabled; otherwise it is GONE.
     */
    public void updateCheckbox(ScrollbarRecyclerView.EditableViewHolder holder, int poistion, int type) {
        if (holder.extraView != null) {
            if (recyclerView.mode == 1 && holder.canSelect() && holder.item.swipeEnabled) {
                holder.extraView.setVisibility(View.VISIBLE);
            } else {
                holder.extraView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binding order: layout params from ItemInfo, overlay state, subclass binding, then checkbox
     * layout, listener and visibility, then the click, background and long-click handlers. A null
     * holder or item view returns before anything is set.
     */
    public final void bindItem(final ScrollbarRecyclerView.EditableViewHolder holder, final int position, final int itemType, final int skinType) {
        if (holder == null || holder.itemView == null) {
            return;
        }


        // While a drop is pending, each row is taller by the helper's type value: a 100-pixel row
        // with type 4 gets 104. -1 is MATCH_PARENT for the width.
        int spacing = recyclerView.scheduleDropFinish() ? recyclerView.createEditHelper().type : 0;
        RecyclerView.LayoutParams params;
        if (recyclerView.mLayoutType == 3) {
            // The waterfall layout (type 3) needs its own LayoutParams subclass.
            params = new QBWaterFallView.LayoutParams(-1, getItemHeight(position) + spacing);
        } else {
            params = new RecyclerView.LayoutParams(-1, getItemHeight(position) + spacing);
        }
        if (recyclerView.scheduleDropFinish()) {
            // While a drop is pending, every row except the last shows its overlay.
            if (position < getItemCount() - 1) {
                ((EditableItemView) holder.itemView).overlayView.setVisibility(View.VISIBLE);
            } else {
                ((EditableItemView) holder.itemView).overlayView.setVisibility(View.GONE);
            }
        }
        // Prop codes map 1 to top, 3 to bottom, 0 to left and 2 to right, as in getItemProp.
        params.topMargin = getItemProp(1, position);
        params.bottomMargin = getItemProp(3, position);
        params.leftMargin = getItemProp(0, position);
        params.rightMargin = getItemProp(2, position);
        holder.itemView.setLayoutParams(params);

        // Subclass binding runs first, so the checkbox steps below see whatever the subclass set
        // on the item.
        onBindCell(holder.item, position, itemType);
        layoutCheckbox(holder.item, position, itemType, holder.extraView != null);
        bindCheckbox(holder, position, itemType);
        updateCheckbox(holder, position, itemType);
        ((EditableItemView) holder.itemView).viewHolder = holder;
        // Long-press and focus follow the content item's flags on each bind.
        holder.longPress = holder.item.longPressEnabled;
        holder.itemView.setFocusable(holder.item.clickable);
        // The handler reads holder.position when the click happens, not the position given at bind
        // time. In select mode, a selectable swipe-enabled row toggles its mask checkbox, and a
        // selectable row without swipe reports a click instead. In normal mode the click goes to
        // onItemClick when item clicks are enabled, and to onItemSelectChanged otherwise.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof EditableItemView) {
                    if (recyclerView.mode == 1) {
                        if (holder.canSelect()) {
                            if (holder.item.swipeEnabled) {
                                ((EditableItemView) v).maskView.setChecked(!((EditableItemView) v).maskView.isChecked());
                            } else if (listener != null) {
                                listener.onItemClick(holder.itemView, holder.position, holder.item);
                            }
                        }
                    } else if (recyclerView.mode == 0) {
                        // Scrolling is stopped before the click callback runs.
                        recyclerView.stopScrollers();
                        if (listener != null && recyclerView.itemClickEnabled) {
                            listener.onItemClick(holder.itemView, holder.position, holder.item);
                        } else if (listener != null) {
                            listener.onItemSelectChanged(holder.itemView, holder.position, holder.item);
                        }
                    }
                }

            }
        });
        // Only views that implement SkinManager get a skin. Skin type 2147483543 with background
        // ids set uses the four ids as a pressed background. The listed types get the list item
        // style, and any other value clears the background to transparent.
        if (holder.itemView instanceof SkinManager) {
            String[] ids = recyclerView.itemBackgroundIds;
            // only these skin types are applied through the resource manager
            if (skinType == 2147483543 && ids != null) {
                ((SkinManager) holder.itemView).getQBViewResourceManager().setPressedBackground(ids[0], ids[1], ids[2], ids[3], ViewBackgroundHelper.NONE, 255);
            } else if (skinType == 2147483543
                    || skinType == 2147483547
                    || skinType == 2147483546
                    || skinType == 2147483545
                    || skinType == 2147483544) {
                ((SkinManager) holder.itemView).getQBViewResourceManager().applyListItemStyle(skinType);
            } else {
                holder.itemView.setBackgroundColor(0x00000000);
            }
        }
        // While needsRefresh is false, the handler returns false and does not consume the long
        // press. A selectable row consumes it: a swipe-enabled row checks its mask first, then any
        // drag-drop in progress is finished and a drag starts from the pressed row. Other rows
        // fall through to the listener's onItemLongClick.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!recyclerView.needsRefresh) {
                    return false;
                }
                Log.d("TMYTOUCH", "child has an longclick");
                if (v instanceof EditableItemView
                        && ((EditableItemView) v).viewHolder != null
                        && (((EditableItemView) v).viewHolder.item.isSelectable())) {
                    if (recyclerView != null) {
                        if (((EditableItemView) v).viewHolder.item.swipeEnabled) {
                            if (((EditableItemView) v).viewHolder.maskView != null) {
                                ((EditableItemView) v).viewHolder.maskView.setChecked(true);
                            }
                        }
                        recyclerView.finishDragDrop();
                        recyclerView.startDragIfPressed();

                        Log.d("TMYTOUCH", "end of longclick");
                        return true;
                    }
                }
                if (listener != null && v instanceof EditableItemView) {
                    return listener.onItemLongClick(v, holder.position);
                }
                return false;
            }
        });

    }

    public void setRecyclerView(ScrollbarRecyclerView view) {
        this.recyclerView = view;
    }

    @Override
    protected void onHolderRecycled(RecyclerView.ViewHolder holder) {
        // Routes recycled holders through onUploadStarted to onItemBound.
        onUploadStarted((ScrollbarRecyclerView.EditableViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, int type, int itemType) {
        bindItem((ScrollbarRecyclerView.EditableViewHolder) holder, position, type, itemType);

    }

    public void setOnCheckedChange(QBCheckBox cb) {

    }

    /**
     * Keeps checked indices in step with a dragged row. Moving 2 to 5 sets start to 2 and end to
     * 5. The moved index 2 becomes 5, indices 3 to 5 drop by one, and [2, 4] becomes [5, 3].
     * Moving 5 back to 2 sends 5 to 2 and raises 2 to 4 by one, so [5, 3] becomes [2, 4]. The
     * result is always true, and a move to the same place or a null list changes nothing.
     */
    @Override
    public boolean onItemMoved(int positionFrom, int positionTo) {
        if (positionFrom == positionTo || checkedPositions == null) {
            return true;
        }
        // from + to - start is the larger of the two positions.
        int start = positionFrom > positionTo ? positionTo : positionFrom, end = positionFrom + positionTo - start;

        boolean isFromPosition = start == positionFrom;
        if (!isFromPosition) {
            int i = 0, pos;
            while (i < checkedPositions.size()) {
                pos = checkedPositions.get(i);
                if (pos < start || pos >= end) {
                    if (pos == end) {
                        checkedPositions.set(i, pos - (end - start));
                    }
                } else {
                    pos++;
                    checkedPositions.set(i, pos);
                }
                i++;
            }

        } else { //pos moved out of start
            int i = 0, pos;
            while (i < checkedPositions.size()) {
                pos = checkedPositions.get(i);
                if (pos <= start || pos > end) {
                    if (pos == start) {
                        checkedPositions.set(i, pos + (end - start));
                    }
                } else {
                    pos--;
                    checkedPositions.set(i, pos);
                }
                i++;
            }
        }
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list, such as the footer row, fall back to the superclass type.
        if (items.size() > position && position >= 0) {
            ItemInfo info = items.get(position);
            return info.viewType;
        }
        return super.getItemViewType(position);
    }

    /**
     * Prop 0, 1, 2 and 3 select the left, top, right and bottom margin. An out-of-range position
     * or unknown prop gives 0.
     */
    public int getItemProp(int prop, int position) {
        if (position >= items.size() || position < 0) {
            return 0;
        }
        ItemInfo info = items.get(position);

        switch (prop) {
            case 0:
                return info.leftMargin;
            case 1:
                return info.topMargin;
            case 2:
                return info.rightMargin;
            case 3:
                return info.bottomMargin;
        }

        return 0;
    }

    public int indexOfItem(ItemInfo itemInfo) {
        return items.indexOf(itemInfo);
    }

    public View createFooterView(ViewGroup parent, int viewType) {

        return null;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(RecyclerView recyclerView, int viewType) {
        return createHolder(recyclerView, viewType);
    }

    public void onItemBound(EditableItemBase contentView, int position) {
    }

    /**
     * The listener is attached only to rows that can move. It adds or removes holder.position in
     * checkedPositions, creating the list if needed, then reports to the ItemListener. The box is
     * visible only in select mode for selectable, swipe-enabled, movable rows. Its alpha is set to
     * 0 on every bind. Because the listener is attached before the checked state is restored, a
     * restore that changes the box state runs the listener too.
     */
    public void bindCheckbox(final ScrollbarRecyclerView.EditableViewHolder holder, int poistion, int type) {
        if (holder.maskView != null) {
            if (holder.canMove()) {
                holder.maskView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (checkedPositions == null) {
                            checkedPositions = new ArrayList<>();
                        }
                        if (isChecked) {
                            if (!isChecked(holder.position)) {
                                checkedPositions.add(holder.position);
                            }
                        } else {

                            if (isChecked(holder.position)) {
                                uncheck(holder.position);
                            }
                        }
                        if (listener != null) {
                            listener.onItemCheckChanged(holder.item.contentView, holder.position, isChecked);
                        }
                    }
                });
            }
            Log.d("TMYDRAG", "holder " + holder.holderId + " onbindcheckbox,mParentRecyclerView.mMode=" + recyclerView.mode + ",canenter=" + holder.canSelect());
            if (recyclerView.mode == 1 && holder.canSelect() && holder.item.swipeEnabled) {
                if (holder.canMove()) {
                    holder.maskView.setVisibility(View.VISIBLE);
                } else {
                    holder.maskView.setVisibility(View.GONE);
                }
            } else {
                holder.maskView.setVisibility(View.GONE);
            }
            ViewAlphaHelper.setAlpha(holder.maskView, 0f);
            if (checkedPositions != null) {
                holder.maskView.setChecked(isChecked(poistion));
            }
        }
    }

    /**
     * A null or empty list is ignored and leaves the cache as it is.
     */
    public final void addItems(ArrayList<ItemInfo> items) {
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
            cachedSize = -1;
        }
    }

    /**
     * Matches are collected first and removed afterwards, because removing from the list while the
     * for-each loop walks it would throw ConcurrentModificationException. The cache is reset even
     * when no row matched.
     */
    public void removeByGroup(int group) {
        ArrayList<ItemInfo> remove = new ArrayList<>();
        for (ItemInfo info : this.items) {
            if (info.group == group) {
                remove.add(info);
            }
        }
        this.items.removeAll(remove);
        cachedSize = -1;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public int getItemHeight(int position) {
        if (items.size() > position && position >= 0) {
            ItemInfo info = items.get(position);
            return info.height;
        }

        return 0;
    }

    /** Drops one row; adapters that hold the row elsewhere too override it. */
    public void removeItem(int position) {
        removeRange(position, 1);
    }

    /**
     * With 5 items, start 2 and length 3 removes rows 2, 3 and 4, while length 4 is ignored. A
     * negative start or a length of 0 or less is ignored. Clearing the subList removes the rows
     * from items in place.
     */
    public void removeRange(int start, int length) {
        if (items.size() < start + length || start < 0 || length <= 0) {
            return;
        }
        items.subList(start, start + length).clear();
        cachedSize = -1;
    }

    @Override
    public int getContentHeight() {
        // Grid: only the first item of each row counts, so spanCount 3 and 7 items sum indices 0,
        // 3 and 6. Fixed height: 10 rows of 100 with margins 5 and 5 give 1100. Linear: every
        // row's height and margins are summed. Waterfall: the tallest column offset is used. Other
        // layout types give 0. The result stays cached until a mutator or onChanged resets it.
        if (cachedSize == -1) {
            cachedSize = 0;
            if (recyclerView.mLayoutType == 2) {
                GridLayoutManager manager = (GridLayoutManager) recyclerView.mLayout;
                for (int i = 0; i < items.size(); i++) {
                    // only the first item of each row adds to the height
                    if (i % manager.spanCount == 0) {
                        cachedSize += this.items.get(i).height;
                        cachedSize += this.getItemProp(1, i);
                        cachedSize += this.getItemProp(3, i);
                    }
                }
            } else if (recyclerView.mLayoutType == 1 && recyclerView.fixedItemHeight) {
                // every row as tall as the first, margins included
                int count = getItemCount();
                cachedSize = count == 0 ? 0 : count * (getItemHeight(0) + getItemProp(1, 0) + getItemProp(3, 0));
            } else if (recyclerView.mLayoutType == 1) {
                for (int i = 0; i < items.size(); i++) {
                    cachedSize += this.items.get(i).height;
                    cachedSize += this.getItemProp(1, i);
                    cachedSize += this.getItemProp(3, i);

                }

            } else if (recyclerView.mLayoutType == 3) {
                int offset[] = recyclerView.computePositionWithOffsets(items.size());
                int col = 0;
                for (int i = 0; i < offset.length; i++) {
                    // Keeps the index of the largest offset, and a tie keeps the earlier column:
                    // [300, 450, 450] picks column 1.
                    col = offset[col] >= offset[i] ? col : i;
                }
                cachedSize = offset[col];
            }
        }
        return cachedSize;
    }

    @Override
    public int getItemId(int position) {
        // The row's group is its id, so rows in the same group share an id.
        if (items.size() > position && position >= 0) {
            return items.get(position).group;
        }

        return super.getItemId(position);
    }

    public void clearItems() {
        this.items.clear();
        cachedSize = -1;
    }

    @Override
    public int getSpanSize(int position) {
        return 0;
    }

    public void onItemChanged(int position) {
    }

    @Override
    public View getFooterView(int position) {
        return null;
    }

    /**
     * Drops all checks and tells the holders through an event code so their checkboxes can
     * refresh.
     */
    public void clearSelection() {
        clearChecked();
        recyclerView.notifyHoldersOfEvent(5897162);
    }

    @Override
    public int getExtraCount() {
        return 0;
    }

    @Override
    public void onDetached() {
        super.onDetached();
    }

    public int getBaseType(int position) {
        return 0;
    }

    public View getItemView(int position) {
        return null;
    }

    /**
     * getCount, and with it the footer index, is built on this value, which stays 0 unless a
     * subclass overrides it.
     */
    public int getBaseCount() {
        return 0;
    }

    public final ItemInfo getItem(int position) {
        if (items.size() > position && position >= 0) {
            return items.get(position);
        }
        return null;
    }

    protected void onFooterClick() {

    }

    public boolean isChecked(int position) {
        return checkedPositions != null && checkedPositions.contains(position);
    }

    /**
     * Returns the adapter's own list, not a copy, or null when there is no selection.
     */
    public ArrayList<Integer> getCheckedPositions() {
        return checkedPositions;
    }

    /**
     * integer is a boxed Integer, so remove deletes that value rather than an index. The method
     * returns right after the remove, so the loop never continues over the changed list.
     */
    public void uncheck(int position) {
        if (checkedPositions == null || checkedPositions.size() <= 0) {
            return;
        }
        for (Integer integer : checkedPositions) {
            if (integer == position) {
                checkedPositions.remove(integer);
                return;
            }
        }

    }

    /**
     * Creates the list on first use and does not add an index twice.
     */
    public void check(int position) {
        if (checkedPositions == null) {
            checkedPositions = new ArrayList<>();
        }
        if (!checkedPositions.contains(position)) {
            checkedPositions.add(position);
        }
    }

    /**
     * Footer clicks: mode 4 calls onFooterClick, mode 6 scrolls back by the current offset, and
     * other modes do nothing.
     */
    @Override
    public void onClick(View v) {
        if (loadMode == 4) {
            onFooterClick();
        } else if (loadMode == 6) {
            recyclerView.scrollByAnimated(0, -recyclerView.mOffsetY);
        }
    }

    /**
     * With a footer, the last index (getCount() - 1) gets the refresh footer type, and every other
     * index uses getBaseType.
     */
    @Override
    public final int getItemType(int position) {
        if (loadMode == 0) {
            return getBaseType(position);
        } else {
            return position == getCount() - 1 ? DimenConstants.VIEW_TYPE_REFRESH_FOOTER : getBaseType(position);
        }
    }

    /**
     * The footer is built once, with this adapter as its load-more and click listener and its
     * state taken from loadMode, then reused. onLoadMore is called on it each time it is
     * requested.
     */
    @Override
    public final View getView(int position) {
        if (loadMode == 0) {
            return getItemView(position);
        } else {
            if (position == getCount() - 1) {
                if (footerView == null) {
                    footerView = new RefreshFooterView(recyclerView.getContext(), LoadingView.LoadingViewMode.ImageLeftTextRight, false);
                    footerView.setListener(this);
                    footerView.setState(loadMode);
                    footerView.setOnClickListener(this);
                }
                footerView.onLoadMore();

                return footerView;
            } else {
                return getItemView(position);
            }
        }

    }

    /**
     * The footer's state follows the new mode at once; a footer not yet built takes the mode when
     * getView creates it.
     */
    public void setMode(int mode) {
        loadMode = mode;
        if (footerView != null) {
            footerView.setState(mode);
        }
    }

    /**
     * Describes one row: height and the four margins feed the layout params and getContentHeight,
     * viewType feeds getItemViewType, and group feeds getItemId. data is not read in this class.
     */
    public static class ItemInfo {
        public int group = 0;
        //group id for removeByGroup method
        public int height = DimenConstants.Dp120;
        public Object data = null;
        public int viewType = 0;
        public int topMargin = 0;
        public int bottomMargin = 0;
        public int leftMargin = 0;
        public int rightMargin = 0;
    }

    /**
     * Click and select-changed come from row clicks, check-changed from the mask checkbox, and
     * long click from rows that are not selectable.
     */
    public interface ItemListener {
        boolean onItemLongClick(View holder, int position);

        void onItemClick(View holder, int position, EditableItemBase item);

        void onItemCheckChanged(View holder, int position, boolean isChecked);

        void onItemSelectChanged(View holder, int position, EditableItemBase item);


    }
}
