package com.tencent.mtt.browser.file;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.file.cache.FileCacheManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter whose rows are the items in items, one row per item, all of the same type and height.
 * Thumbnails that rows report back are kept in bindings, keyed by the string each row passes.
 */
public abstract class BaseFileListAdapter<T> extends EditableAdapter implements FileController, FileThumbnails.ThumbnailCallback, EditableAdapter.ItemListener
{
    public FileBrowserWindow fileOperator;
    protected ArrayList<T> items = new ArrayList();

    protected FilePageView pageView = null;

    protected FilePageParam pageParam = null;

    protected boolean updating = false;

    protected boolean pendingRefresh = false;

    protected HashMap<String, FileThumbnails.ThumbnailEntry> bindings = new HashMap();

    protected int focusedPosition = -1;

    protected int itemSize = ResourceHelper.getDimensionPixelSize(R.dimen.ta);

    protected boolean groupingEnabled = true;

    protected final int itemSpacing = ResourceHelper.getDimensionPixelSize(R.dimen.to);

    protected Set<FileChangeListener> itemListeners = null;

    protected Handler handler = new Handler(Looper.getMainLooper());

    public BaseFileListAdapter(FileBrowserWindow window, FilePageParam pageParam, ScrollbarRecyclerView recyclerView)
    {
        super(recyclerView);
        setListener((EditableAdapter.ItemListener) this);
        this.fileOperator = window;
        this.pageParam = pageParam;
        // While picking, a tap goes to onItemSelectChanged.
        recyclerView.setItemClickEnabled(!window.isEditMode());
    }

    public void deleteItems(ArrayList<T> files, FileManager.OperationListener listener)
    {
    }

    /**
     * Returns the items of wanted in the order they appear in items, and checks each one at
     * its row position. wanted is copied first, so removing matches never changes the caller's
     * list. A value listed twice is matched at most twice, one occurrence per row.
     */
    public ArrayList<T> extractItems(List<T> wanted)
    {
        ArrayList remaining = new ArrayList();
        remaining.addAll(wanted);
        ArrayList<T> result = new ArrayList<T>();
        int i = 0;
        // When this holds, rows sit two positions after their index in items, so the first item
        // is checked at position 2 instead of 0.
        if ((groupingEnabled) && (pageParam.subType == 5) && (FileCacheManager.getInstance().hasExistingRecord())) {
            i += 2;
        }

        for (T item : items)
        {
            if (remaining.isEmpty())
            {
                // Stops early once every requested item has been found.
                break;
            }
            if (remaining.remove(item))
            {
                check(i);
                result.add(item);
            }
            // The position advances for every item, matched or not, so it stays aligned with the
            // row index.
            i++;
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onItemClick(View view, int position, EditableItemBase item)
    {
        if (view != null)
        {
            focusedPosition = position;
        }
    }

    /**
     * The base adapter always drops the row. items and the file are touched only when position
     * indexes an existing item.
     */
    public void removeItemAt(final int position)
    {
        notifyItemRemoved(position);
        if ((items != null) && (items.size() > 0) && (position >= 0) && (position < items.size()))
        {
            final T item = items.remove(position);
            ArrayList<T> removed = new ArrayList<T>(1);
            removed.add(item);
            deleteItems(removed, new FileManager.OperationListener()
            {
                @Override
                public void onResult(Bundle result)
                {
                    // The reinsert and its notification are posted to the main looper, so they run
                    // on the UI thread whichever thread calls onResult.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            items.add(position, item);
                            notifyItemInserted(position);
                        }
                    });
                    fileOperator.onResult(result);
                }
            });
        }
    }

    @Override
    public void setListener(FileChangeListener listener)
    {
        // Created on first use. The set keeps a listener that is added twice only once.
        if (itemListeners == null)
        {
            itemListeners = new HashSet(1);
        }
        itemListeners.add(listener);
    }

    public void setListener(FilePageView view)
    {
        pageView = view;
    }

    @Override
    public void putBinding(String key, FileThumbnails.ThumbnailEntry entry)
    {
        bindings.put(key, entry);
    }

    @Override
    public void setEditMode(boolean editMode)
    {
    }

    public void onItemsChanged(boolean shown, int sortMode) {
    }

    /**
     * Removes by index from the highest index down, so each removal leaves the lower indexes
     * valid. This needs ascending input: for [1, 3], index 3 goes first, then index 1. An
     * out-of-range index, such as -1 from indexOf, is skipped. Returns false only when the list is
     * empty or the array is null.
     */
    protected boolean removeItems(int[] positions)
    {
        boolean bRemove = true;
        if ( ( getCount() <= 0 ) || ( positions == null ) || (positions.length < 0))
        {
            bRemove = false;
            return bRemove;
        }
        for (int i = -1 + positions.length; i >= 0; i--)
        {
            try
            {
                items.remove(positions[i]);
            }
            catch (IndexOutOfBoundsException e)
            {
            }
        }

        return bRemove;
    }

    @Override
    public int getBaseType(int position)
    {
        return 2147483543;
    }

    protected int indexOfItem(T item)
    {
        return items.indexOf(item);
    }

    @Override
    public int getItemCount()
    {
        return getCount();
    }

    @Override
    public int getBaseCount()
    {
        if (items != null)
        {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemHeight(int position)
    {
        return itemSize;
    }

    @Override
    public void selectAll(boolean select) {
        if (select)
            enterSelectMode();
        else
            clearSelection();
    }

    /**
     * Takes the checked items out of the list and unchecks their rows. When deleteFiles is true
     * it also hands them to deleteItems. A sort-mode refresh requested while this runs is applied
     * once at the end.
     */
    @Override
    public void setSelectable(boolean deleteFiles)
    {
        ArrayList<T> selected = getSelectedItems();
        updating = true;
        int[] arrayOfInt = new int[selected.size()];
        for (int i = 0; i < arrayOfInt.length; i++)
        {
            arrayOfInt[i] = indexOfItem(selected.get(i));
        }
        // removeItems walks the array backwards and relies on this ascending order.
        Arrays.sort(arrayOfInt);
        if (removeItems(arrayOfInt))
        {
            for (int j : arrayOfInt)
                uncheck(j);
            notifyDataSetChanged();
        }
        if (deleteFiles)
        {
            deleteItems(selected, fileOperator);
        }
        updating = false;
        if (pendingRefresh)
        {
            setSortMode((byte)4);
            pendingRefresh = false;
        }
    }

    @Override
    public byte getSortMode()
    {
        return 0;
    }

    @Override
    public int getContentHeight()
    {
        // Every row has the same height, so 10 items at 120 px give 1200 px.
        return itemSize * getCount();
    }

    /**
     * Returns null for any position outside the list.
     */
    public T getItem2(int position)
    {
        T item = null;
        if ((position >= 0) && (position < getCount()))
        {
            item = items.get(position);
        }
        return item;
    }

    @Override
    public boolean isEditMode()
    {
        return false;
    }

    public void clearAll()
    {
        // deleteItems receives items itself, and the list is emptied right after the call
        // returns.
        deleteItems(items, fileOperator);
        items.clear();
        notifyDataSetChanged();
        setSortMode((byte)4);
    }

    protected ArrayList<T> getSelectedItems()
    {
        ArrayList<T> selected = new ArrayList<T>();
        // Positions that no longer map to an item are skipped.
        ArrayList<Integer> positions = getCheckedPositions();
        if (positions != null)
        {
            for (Integer position : positions)
            {
                T item = getItem2(position);
                if (item != null)
                {
                    selected.add(item);
                }
            }
        }
        return selected;
    }

    public int getSelectedCount()
    {
        ArrayList positions = getCheckedPositions();
        if (positions != null)
        {
            return positions.size();
        }
        return 0;
    }

    @Override
    public boolean hasSelection()
    {
        return true;
    }

    @Override
    public boolean isBusy()
    {
        if ((items != null) && (items.size() > 0))
        {
            return true;
        }
        return false;
    }

    public void onViewShown()
    {
        setSortMode((byte)1);
    }
}
