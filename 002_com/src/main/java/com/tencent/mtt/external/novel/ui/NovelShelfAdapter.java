/*
 * Drives the novel bookshelf list. It turns a list of NovelBook objects into adapter items, picks
 * a ViewFactory for grid or list mode, and creates and binds row views through that factory. Each
 * item's group packs the view mode in its high byte and the item type in its low byte: type 0 is a
 * book, and type 3 is a trailing entry added when the shelf config asks for it. Drag moves
 * renumber each book's per-cp order in the bookshelf engine, and removals and checked-item deletes
 * go to the same engine. setCurrentMode must run before setNovels or any bind, because factory
 * starts null.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.engine.NovelUrlUtils;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.recyclerview.GridLayoutManager;
import com.tencent.mtt.uifw2.base.ui.recyclerview.LinearLayoutManager;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class NovelShelfAdapter extends EditableAdapter {
    /**
     * Mode values go into the high byte of each item's group, so grid items get viewType 0x1xx and
     * list items 0x0xx.
     */
    public static int MODE_GRID = 1;
    public static int MODE_LIST = 0;
    private Context context;
    private NovelShelfPage host = null;
    private ShelfToolbarView bottomBar = null;
    private QBFrameLayout headerContainer = null;
    /**
     * The view of the type-3 entry, kept from creation or binding so onItemChanged can switch its
     * edit state without a rebind.
     */
    private View activeItemView = null;
    private ViewFactory factory = null;
    /**
     * Messages posted here run on the main thread on a later loop pass, after the create or bind
     * call that posted them has returned.
     */
    UiHandler uiHandler = new UiHandler();

    class UiHandler extends Handler {
        public UiHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // obj is {view, normal background id, pressed background id}, as posted by
                    // GridFactory.bindView; shorter arrays or other views are ignored.
                    Object params[] = (Object[]) msg.obj;
                    if (params[0] instanceof EditableItemView && params.length >= 3) {
                        String NONE = ViewBackgroundHelper.NONE;
                        ((EditableItemView) params[0]).setBackgroundNormalPressIds(NONE, params[1].toString(), NONE, params[2].toString());
                        ((EditableItemView) params[0]).invalidate();
                    }
                    break;
                }

                // Lifts a check box that sits at the bottom of its item so that its bottom margin
                // equals the minimum item height; boxes with other vertical gravity or non-frame
                // params are left alone.
                case 2: {
                    if (msg.obj instanceof EditableItemView) {
                        EditableItemView itemView = (EditableItemView) msg.obj;
                        QBCheckBox b = itemView.maskView;
                        if (b != null) {
                            ViewGroup.LayoutParams lp = b.getLayoutParams();
                            if (lp instanceof FrameLayout.LayoutParams) {
                                final FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
                                if ((flp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                                    flp.bottomMargin = NovelShelfItemView.getMinItemHeight();
                                    b.setLayoutParams(flp);
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * group starts as the bare item type and height as 0; refreshItems later adds the mode byte
     * and the real height.
     */
    public class ShelfEntry extends ItemInfo {
        public ShelfEntry(NovelBook nb, byte item_type) {
            super();
            data = nb;
            group = item_type;
            height = 0;
        }
    }

    /**
     * Lets the adapter bind, badge and refresh rows without knowing whether they are list or grid
     * rows.
     */
    public interface ShelfItem {
        void setBadgeCount(int count);
        void bindItem(ItemInfo item);
        void setEditable(boolean editable);
        void refreshProgress();
        NovelBook getNovel();
    }

    public NovelShelfAdapter(NovelShelfPage host, ScrollbarRecyclerView splv, Context context) {
        super(splv);
        this.host = host;
        this.context = context;
        // The header container starts at height 0, so header slot 1 takes no space until
        // setHeaderView gives it content.
        headerContainer = new QBFrameLayout(this.context);
        headerContainer.consumeTouchEvent();
        headerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Linear scan that compares only the low byte of group, so the mode byte does not matter; an
     * empty adapter gives false.
     */
    private boolean hasItemOfType(int type) {
        boolean hasit = false;
        for (int i = 0; i < getItemCount(); i++) {
            if ((getItem(i).group & 0xff) == type) {
                hasit = true;
                break;
            }
        }
        return hasit;
    }

    @Override
    public EditableItemBase createItemHolder(ViewGroup parent, int viewType) {
        // Example: a grid book has viewType 0x100, so isGrid is true and type is 0; the grid
        // trailing entry is 0x103, which gives type 3.
        boolean isGrid = ((viewType & 0xff00) == MODE_GRID << 8);
        int type = viewType & 0xff;
        boolean isItemView = type == 0;
        EditableItemBase itemHolder = new EditableItemBase();
        // Only book items get the selectable, editable and visible flags, and drag is further
        // limited to grid mode.
        itemHolder.setSelectable(isItemView);
        itemHolder.setEditable(isItemView);
        itemHolder.setDraggable(isItemView && isGrid);
        itemHolder.setVisible(isItemView);
        itemHolder.contentView = factory.createView(parent, type);
        if (itemHolder.contentView instanceof ShelfItem) {
            ((ShelfItem) itemHolder.contentView).setEditable(PortalPage.getShelfConfig(host.getCpId()).showEdit);
        }
        // Also recorded here, not only in onBindCell, so activeItemView is set even before the
        // first bind.
        if (type == 3) {
            activeItemView = itemHolder.contentView;
        }
        return itemHolder;
    }

    @Override
    public void removeItem(int position) {
        ItemInfo item = getItem(position);
        // Only book items are removed. The engine drops the book for the current cp before the row
        // goes, and the toolbar switch is re-checked because the shelf may now be empty.
        if (item != null && (item.group & 0xff) == 0) {
            NovelBookshelfEngine.getInstance().removeBooks(Arrays.asList((NovelBook) item.data), host.getCpId());
            this.removeRange(position, 1);
            updateBottomBar();
        }
    }

    public void setHeaderView(View headerView) {
        headerContainer.removeAllViews();
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        // Reset to 0 first so that passing null collapses the header slot.
        lp.height = 0;
        if (headerView != null) {
            headerContainer.addView(headerView);
            // The header view must already carry MarginLayoutParams; the slot height is its height
            // plus both vertical margins, e.g. 100 + 8 + 12 = 120.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
            lp.height = mlp.bottomMargin + mlp.height + mlp.topMargin;
        }
        headerContainer.setLayoutParams(lp);
        headerContainer.requestLayout();
        headerContainer.invalidate();
        // The toolbar's bottom line shows only in grid mode with an empty header.
        if (bottomBar != null) {
            bottomBar.setBottomLineVisible(headerContainer.getLayoutParams().height == 0 && getCurrentMode() == MODE_GRID);
        }
    }

    @Override
    public void onBindCell(EditableItemBase item, int position, int viewType) {
        super.onBindCell(item, position, viewType);
        ItemInfo info = getItem(position);
        if (info != null) {
            // The trailing entry has no book, so only its edit state is synced; list mode 1 is
            // edit mode.
            if ((info.group & 0xff) == 3) {
                activeItemView = item.contentView;
                boolean busy = recyclerView.mode == 1;
                if (activeItemView instanceof NovelShelfMoreView) {
                    ((NovelShelfMoreView) activeItemView).setEditMode(busy);
                }
                if (activeItemView instanceof NovelShelfItemView) {
                    ((NovelShelfItemView) activeItemView).setHidden(busy);
                }
            } else {
                // Book rows get the book, plus its updateState as the badge count.
                if (item.contentView instanceof ShelfItem) {
                    ShelfItem shelfItem = (ShelfItem) item.contentView;
                    shelfItem.bindItem(info);
                    shelfItem.setBadgeCount(((NovelBook) info.data).updateState);
                }
            }
            // Runs for every item after the shared binding; in grid mode this posts the background
            // change.
            factory.bindView(item, position, viewType);
        }
    }

    @Override
    public void setOnCheckedChange(QBCheckBox ck) {
        super.setOnCheckedChange(ck);
        if (ck != null) {
            // Swaps the unchecked drawable name and re-applies the drawables so the box redraws
            // with it.
            ck.offNormalIdName = "novel_shelf_griditem_check_off";
            ck.applyStateDrawable();
        }
    }

    public void refreshItemByKey(String bookId) {
        // Stops at the first book whose id matches. If that row has no holder in the list at the
        // moment, nothing is refreshed.
        for (int i = 0; i < this.getItemCount(); i++) {
            ItemInfo info = getItem(i);
            if (info.data instanceof NovelBook) {
                NovelBook book = (NovelBook) info.data;
                if (StringUtils.isStringEqual(book.bookId, bookId)) {
                    RecyclerView.ViewHolder dv = recyclerView.findViewHolderByPosition(i);
                    if (dv instanceof ScrollbarRecyclerView.EditableViewHolder) {
                        View view = ((ScrollbarRecyclerView.EditableViewHolder) dv).item.contentView;
                        if (view instanceof ShelfItem) {
                            ((ShelfItem) view).refreshProgress();
                        }
                    }
                    break;
                }
            }
        }
    }

    public void setNovels(ArrayList<NovelBook> nbs) {
        // Books are added in list order, and the trailing entry goes last when the config asks for
        // it; a null list leaves at most that entry. refreshItems then stamps mode bytes and
        // heights before the redraw.
        this.clearItems();
        if (nbs != null) {
            for (NovelBook nb : nbs) {
                this.addItem(new ShelfEntry(nb, (byte) 0));
            }
        }
        if (PortalPage.getShelfConfig(host.getCpId()).showMoreEntry) {
            this.addItem(new ShelfEntry(null, (byte) 3));
        }
        factory.refreshItems();
        updateBottomBar();
        notifyDataSetChanged();
    }

    @Override
    public boolean onItemMoved(int fromPos, int toPos) {
        // Example: moving from 4 to 1 gives dir -1, so the books at 1, 2 and 3 take the orders
        // held by 2, 3 and 4, and the moved book takes position 1's old order. Each read at j
        // comes before j is overwritten, because j stays one step ahead of i toward the source.
        if (fromPos != toPos) {
            StatManager3.getInstance().reportBehaviorOnce("H95");
            ItemInfo to = this.getItem(toPos);
            ItemInfo from = this.getItem(fromPos);
            // Items without data, such as the trailing entry, skip the renumbering, but the move
            // still reaches super.
            if (from != null && to != null && from.data != null && to.data != null) {
                int dir = fromPos > toPos ? -1 : 1;
                int cpId = host.getCpId();
                NovelBook tnb = (NovelBook) to.data;
                // Saved before the loop overwrites it; it becomes the moved book's order.
                int ov = tnb.serialFlags.get(cpId);
                // each book between target and source takes the order of its neighbour toward the source
                for (int i = toPos, j = toPos - dir; i != fromPos; i -= dir, j -= dir) {
                    int order = ((NovelBook) this.getItem(j).data).serialFlags.get(cpId);
                    NovelBook nb = (NovelBook) this.getItem(i).data;
                    nb.serialFlags.put(cpId, order);
                    NovelBookshelfEngine.getInstance().setChapterOrder(nb, order, cpId);
                }
                tnb = (NovelBook) from.data;
                tnb.serialFlags.put(cpId, ov);
                NovelBookshelfEngine.getInstance().setChapterOrder(tnb, ov, cpId);
                // The moved item is taken out and reinserted at the target so the adapter order
                // matches the new orders.
                this.removeRange(fromPos, 1);
                this.insertItem(from, toPos);
                NovelBookshelfEngine.getInstance().orderDirty = true;
            }
        }
        return super.onItemMoved(fromPos, toPos);
    }

    @Override
    public int getHeaderHeight(int index) {
        // Header 1 is the header container and 2 is the bottom bar; any other gets 0. The list
        // asks for headers by index, signed or not.
        int viewType = Math.abs(index);
        if (viewType == 1) {
            return headerContainer.getLayoutParams().height;
        } else if (viewType == 2) {
            return ResourceHelper.getDimensionPixelOffset(R.dimen.aft);
        }
        return 0;
    }

    @Override
    public void onItemChanged(int mode) {
        // Mode 1 is edit mode; the page menu, the toolbar and the trailing entry all follow it.
        boolean isEdit = mode == 1 ? true : false;
        host.setMenuShown(isEdit);
        if (bottomBar != null) {
            bottomBar.setEditMode(isEdit);
        }
        if (activeItemView instanceof NovelShelfMoreView) {
            ((NovelShelfMoreView) activeItemView).setEditMode(isEdit);
        }
        if (activeItemView instanceof NovelShelfItemView) {
            ((NovelShelfItemView) activeItemView).setHidden(isEdit);
        }
    }

    @Override
    public View getHeaderView(int type) {
        View view = null;
        if (type == 1) {
            view = headerContainer;
        } else if (type == 2) {
            // Built lazily on the first request for slot 2 and reused after that. It starts with
            // the current mode, edit state and line visibility, and its height comes from
            // getHeaderHeight(2).
            if (bottomBar == null) {
                bottomBar = new ShelfToolbarView(context, host, this.host);
                bottomBar.setViewMode(this.getCurrentMode());
                bottomBar.setEditMode(recyclerView.mode == 1);
                bottomBar.setBottomLineVisible(headerContainer.getLayoutParams().height == 0 && getCurrentMode() == MODE_GRID);
                bottomBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getHeaderHeight(type)));
                updateBottomBar();
            }
            view = bottomBar;
        }
        return view;
    }

    @Override
    public int getHeaderCount() {
        // Slots 1 and 2 are the only headers; getHeaderView returns null for any other type.
        return 2;
    }

    public int getCurrentMode() {
        // Returns -1 before any factory exists, so the first setCurrentMode call with 0 or 1
        // always builds one.
        return factory != null ? factory.getViewType() : -1;
    }

    public void persistOrder() {
        // Removes every checked book from the shelf for the current cp and deletes the bookmark
        // matching its name and store URL. Positions are sorted so books are collected in display
        // order; positions holding the trailing entry or no book are skipped.
        ArrayList<NovelBook> old = new ArrayList<NovelBook>();
        ArrayList<Integer> poss = new ArrayList<Integer>();
        ArrayList<Integer> cks = this.getCheckedPositions();
        if (cks != null) {
            poss.addAll(cks);
        }
        Collections.sort(poss);
        for (Integer pos : poss) {
            ItemInfo item = getItem(pos);
            if (item != null && (item.group & 0xff) == 0 && item.data instanceof NovelBook) {
                old.add((NovelBook) item.data);
            }
        }
        NovelBookshelfEngine.getInstance().removeBooks(old, host.getCpId());
        for (NovelBook nb : old) {
            // Books without an id get no bookmark deletion.
            if (nb != null && nb.bookId != null) {
                String url = NovelUrlUtils.buildStoreUrl(nb, "000400");
                BrowserEngine.getInstance().getBookmarkHelper().deleteBookmark(nb.name, url);
            }
        }
    }

    public void updateBottomBar() {
        if (bottomBar != null) {
            // The view switch is enabled only when the list is not in touch state 1 and at least
            // one book is on the shelf.
            boolean state_settled = recyclerView.mTouchState != 1;
            bottomBar.setSwitchEnabled((state_settled && hasItemOfType(0)));
            bottomBar.invalidate();
        }
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // After the base handling, the page refreshes itself on every data change.
        host.refreshAfterUpdate();
    }

    public void setCurrentMode(int mode) {
        // The factory and layout manager are rebuilt only when the mode actually changes.
        // refreshItems then restamps each item's group and height for the new mode before the
        // redraw. The toolbar is updated on every call.
        if (getCurrentMode() != mode) {
            if (mode == MODE_GRID) {
                factory = new GridFactory();
                recyclerView.setThumbVisible(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            }
            if (mode == MODE_LIST) {
                factory = new ListFactory();
                recyclerView.setThumbVisible(false);
                recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            }
            factory.refreshItems();
            notifyDataSetChanged();
            recyclerView.forceLayout();
        }
        if (bottomBar != null) {
            bottomBar.setViewMode(mode);
            bottomBar.setBottomLineVisible(headerContainer.getLayoutParams().height == 0 && getCurrentMode() == MODE_GRID);
        }
    }

    /**
     * One subclass per mode supplies the mode value, per-type heights, row views and an extra bind
     * step.
     */
    abstract class ViewFactory {

        public abstract int getViewType();

        protected abstract int getHeightForType(int type, int input);

        public abstract View createView(ViewGroup vg, int vt);

        public abstract void bindView(EditableItemBase itemHolder, int position, int type);

        public void refreshItems() {
            for (ItemInfo item : getItems()) {
                // The low byte is kept so a mode switch preserves each item's type; e.g. a book
                // switched to grid goes from 0x000 to 0x100.
                int type = item.group & 0xff;
                // high byte holds the view mode, low byte the item type
                item.group = getViewType() << 8 & 0xff00 | type;
                // Types other than 0 and 3 keep their previous height.
                item.height = getHeightForType(type, item.height);
            }
        }
    }

    class ListFactory extends ViewFactory {
        @Override
        public int getViewType() {
            return MODE_LIST;
        }

        @Override
        protected int getHeightForType(int type, int input) {
            // Book rows and the trailing row share the list row height.
            if (type == 3 || type == 0) {
                input = NovelShelfItemView.getItemHeight();
            }
            return input;
        }

        @Override
        public View createView(ViewGroup vg, int vt) {
            View v = null;
            if (vt == 3) {
                // The list trailing entry is a list row bound once here to a placeholder book as
                // item type 3, and it is hidden while editing.
                NovelShelfItemView innerv = new NovelShelfItemView(context, 1);
                innerv.bindItem(new ShelfEntry(new NovelBook(1), (byte) 3));
                innerv.setHidden(recyclerView.mode == 1);
                v = innerv;
            } else {
                NovelShelfItemView innerv = new NovelShelfItemView(context, 0);
                innerv.setClickable(false);
                v = innerv;
                // Queues message 2 with the parent view; the handler acts only if that parent is
                // an EditableItemView.
                uiHandler.obtainMessage(2, vg).sendToTarget();
            }
            return v;
        }

        @Override
        public void bindView(EditableItemBase itemHolder, int position, int type) {
        }
    }

    class GridFactory extends ViewFactory {
        @Override
        public int getViewType() {
            return MODE_GRID;
        }

        @Override
        protected int getHeightForType(int type, int input) {
            // Grid heights come from dimension resources, one for the trailing entry and one for
            // books.
            if (type == 3) {
                input = ResourceHelper.getDimensionPixelOffset(R.dimen.afu);
            } else if (type == 0) {
                input = ResourceHelper.getDimensionPixelOffset(R.dimen.afs);
            }
            return input;
        }

        @Override
        public View createView(ViewGroup vg, int vt) {
            View v = null;
            if (vt == 3) {
                // The grid trailing entry is a NovelShelfMoreView that is given the current edit
                // state at creation.
                NovelShelfMoreView innerv = new NovelShelfMoreView(context, host);
                innerv.setEditMode(recyclerView.mode == 1);
                v = innerv;
            } else {
                NovelShelfItemView2 innerv = new NovelShelfItemView2(context);
                v = innerv;
                innerv.setClickable(false);
            }
            return v;
        }

        @Override
        public void bindView(EditableItemBase itemHolder, int position, int type) {
            // Acts only once the content view sits inside an EditableItemView; the background
            // change is posted rather than applied during the bind.
            ViewParent parent = itemHolder.contentView.getParent();
            if (parent instanceof EditableItemView) {
                EditableItemView ev = (EditableItemView) parent;
                uiHandler.obtainMessage(1, new Object[]{ev, PortalPage.getShelfConfig(host.getCpId()).bgColorKey, "novel_nav_shelf_item_bg_color_pressed"}).sendToTarget();
            }
        }
    }
}
