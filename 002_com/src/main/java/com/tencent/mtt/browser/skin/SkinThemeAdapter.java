/*
 * The skin page's grid of installed skins. reload copies the loader's skin list into ItemInfo
 * rows, createItemHolder builds a SkinCell for each row, and onBindCell hands the cell its
 * SkinItem. A cell marks itself current by comparing its skin's name with the page's current skin.
 * Clicks and selection changes both go to the page's selectSkin. When the page reports
 * EVENT_SKIN_CHANGED, each cell re-checks its mark.
 */
package com.tencent.mtt.browser.skin;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.resource.SkinItem;
import com.tencent.mtt.base.resource.SkinManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

import java.util.List;

/**
 * The grid of installed skins on the skin page: each cell shows the skin's icon and title, the
 * current skin is marked, and a tap selects the skin through the page.
 */
public class SkinThemeAdapter extends EditableAdapter implements EditableAdapter.ItemListener {

    /** The event the page sends when the current skin changed. */
    static final int EVENT_SKIN_CHANGED = 69633;

    /**
     * The page, set from outside after construction. While it is null, no cell is marked current
     * and taps select nothing.
     */
    public SkinSettingView listener;

    public SkinThemeAdapter(ScrollbarRecyclerView recyclerView) {
        super(recyclerView);
        // Makes this adapter its own item listener, so clicks, long clicks and selection changes
        // come back to the methods below.
        setListener(this);
        reload();
    }

    /** Rebuilds the cells from the skin manager's list. */
    public void reload() {
        // Clearing first means a second reload replaces the cells instead of adding duplicates
        // after them.
        clearItems();
        List<SkinItem> skins = BrowserEngine.getInstance().getLoader().getSkinItems();
        if (skins == null) {
            // A null list leaves the grid empty, because the old cells were already cleared.
            return;
        }
        for (SkinItem skin : skins) {
            ItemInfo info = new ItemInfo();
            // The SkinItem rides in info.data, and onBindCell and onItemSelectChanged cast it back
            // from there.
            info.data = skin;
            addItem(info);
        }
    }

    /** One cell: the icon above the title; its skin comes with each bind. */
    class SkinCell extends EditableItemBase {
        final ImageView icon;
        final TextView title;
        SkinItem skin;

        SkinCell(ViewGroup parent) {
            LinearLayout cell = new LinearLayout(parent.getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            icon = new ImageView(parent.getContext());
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            title = new TextView(parent.getContext());
            title.setGravity(Gravity.CENTER);
            // A height of 0 with weight 1 gives the icon all the height the wrap-content title
            // leaves over.
            cell.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            cell.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            contentView = cell;
            setSelectable(true);
            // Cells can be selected but not swiped.
            swipeEnabled = false;
        }

        void bind(SkinItem skin) {
            this.skin = skin;
            SkinManager skins = BrowserEngine.getInstance().getLoader();
            Bitmap bitmap = skins.getSkinResources().loadSkinIcon(skin);
            icon.setImageBitmap(bitmap);
            // Falls back to the skin's name when it has no title.
            title.setText(skin.title != null ? skin.title : skin.name);
            markCurrent();
        }

        void markCurrent() {
            // If the skin, the page, the page's current skin or this skin's name is null, the cell
            // is not current. For example, a cell whose name equals currentSkinItem.name is
            // selected at alpha 1, and every other cell is dimmed to 0.8.
            boolean current = skin != null && listener != null && listener.currentSkinItem != null
                    && skin.name != null && skin.name.equals(listener.currentSkinItem.name);
            contentView.setSelected(current);
            contentView.setAlpha(current ? 1f : 0.8f);
        }

        /** Holders pass on the page's events with their position; the current mark follows the page. */
        @Override
        public void onLayoutChanged(int event, int position) {
            if (event == EVENT_SKIN_CHANGED) {
                markCurrent();
            }
        }
    }

    @Override
    public EditableItemBase createItemHolder(ViewGroup group, int viewType) {
        return new SkinCell(group);
    }

    @Override
    public void onBindCell(EditableItemBase item, int position, int viewType) {
        ItemInfo info = getItem(position);
        // Skips holders of other types and positions with no item.
        if (item instanceof SkinCell && info != null) {
            ((SkinCell) item).bind((SkinItem) info.data);
        }
    }

    @Override
    public void onItemSelectChanged(View holder, int position, EditableItemBase item) {
        ItemInfo info = getItem(position);
        if (listener != null && info != null) {
            listener.selectSkin((SkinItem) info.data);
        }
    }

    @Override
    public void onItemClick(View holder, int position, EditableItemBase item) {
        // A tap is handled exactly like a selection change, so both go to selectSkin.
        onItemSelectChanged(holder, position, item);
    }

    @Override
    public boolean onItemLongClick(View holder, int position) {
        // Returning false leaves long clicks unhandled here.
        return false;
    }

    @Override
    public void onItemCheckChanged(View holder, int position, boolean isChecked) {
    }
}
