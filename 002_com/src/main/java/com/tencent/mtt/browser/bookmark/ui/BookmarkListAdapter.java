/*
 * Adapts a list of BookmarkEntry rows to an editable recycler view. getItemViewType maps each
 * bookmark's type code to a view type: 0–2 for platform folder rows, 3 for folder rows, 4 for
 * bookmark rows and 5 for spacers. createItemHolder builds the matching row, and onBindCell fills
 * it and decides whether it may be edited, selected or dragged. Every index-based method reads the
 * entry list set by setBookmarks, and each does nothing or returns a default when the list is null
 * or the index is out of range. Clicks, edits and deletes are passed on to the BookmarkController
 * and the BookmarkManager.
 */
package com.tencent.mtt.browser.bookmark.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.bookmark.engine.BookmarkEntry;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;
import java.util.List;

public class BookmarkListAdapter extends EditableAdapter implements EditableAdapter.ItemListener
{
	public static final String TAG = BookmarkListAdapter.class.getSimpleName();
	/**
	 * Activity that was showing gesture tips when action mode started. The first item move hides
	 * the tips and clears this field, so the tips are hidden only once.
	 */
	Activity activity;
	/**
	 * Passed to each BookmarkRow built in createItemHolder.
	 */
	boolean isEditable;
	/**
	 * When true, onBindCell makes bookmark and folder rows neither selectable nor draggable, and
	 * platform folder rows not selectable.
	 */
	boolean readOnly;
	/**
	 * Rows in display order. It stays null until setBookmarks gives a list, and while it is null
	 * every lookup returns a default.
	 */
	List<BookmarkEntry> bookmarks;
	BookmarkController controller;
	/**
	 * Notified of every move after the base adapter has handled it, whatever the base result was.
	 */
	BookmarkChangeListener listener3;
	
	public BookmarkListAdapter(ScrollbarRecyclerView recyclerView, boolean showCheckbox, BookmarkController controller, boolean readOnly) {
		super(recyclerView);
    	isEditable = showCheckbox;
		this.controller = controller;
		this.readOnly = readOnly;
		// This resolves to the inherited listener setter. The class implements
		// EditableAdapter.ItemListener but not BookmarkChangeListener, so the setListener overload
		// below cannot take this.
		setListener(this);
	}
	
	/**
	 * Builds an empty holder for a view type returned by getItemViewType; an unknown type returns
	 * null.
	 */
	@Override
	public EditableItemBase createItemHolder(ViewGroup parent, int oType) {
		EditableItemBase holder = null;
		Context context = parent.getContext();
		switch (oType) {
		case 0:
		case 1:
		case 2:
			// Types 0–2 share one holder class whose rows switch between a normal look and a
			// greyed look, and setHolderSelected chooses which one is shown.
			holder = new FolderHolder() {
				@Override
				public void showDisabled(boolean animation) {
	                if ( contentView instanceof FolderItemView ) {
	                    FolderItemView folderItemView = (FolderItemView) contentView;
	                    folderItemView.arrowView.setVisibility(View.GONE);
	                    folderItemView.titleView.setTextColorName("theme_bookmark_item_text_disable");
	                    folderItemView.setBackgroundNormalIds(ViewBackgroundHelper.NONE, "theme_list_item_pressed_color");
	                    
	                    // The greyed look also disables the parent; showNormal enables it again.
	                    setParentEnabled(false);
	                }
				}
				
				@Override
				public void showNormal() {
	                if ( contentView instanceof FolderItemView ) {
	                    FolderItemView folderItemView = (FolderItemView) contentView;
	                    folderItemView.arrowView.setVisibility(View.VISIBLE);                    
	                    folderItemView.titleView.setTextColorName("theme_bookmark_item_text_normal");
                        folderItemView.setBackgroundColor(Color.TRANSPARENT);
	                    folderItemView.setBackgroundNormalIds(ViewBackgroundHelper.NONE, "theme_list_item_bg_normal");
	                    setParentEnabled(true);
	                }
				}
			};
			FolderItemView folderItemView = new FolderItemView(context);
			holder.contentView = folderItemView;
			// The view type picks the platform: 0 gives PC, 1 gives PAD and 2 gives APP.
			if ( oType == 0 ) {
				folderItemView.setPlatform(FolderItemView.PlatformType.PC);
			} else if ( oType == 1 ) {
				folderItemView.setPlatform(FolderItemView.PlatformType.PAD);
			} else if ( oType == 2 ) {
				folderItemView.setPlatform(FolderItemView.PlatformType.APP);
			}
			break;
        case 3:
			holder = new EditableItemBase() {
				@Override
				public void onPrepare() {
					// Folder rows hide their arrow from onPrepare until onRecycle shows it again.
					if ( contentView instanceof BookmarkFolderView ) {
						((BookmarkFolderView) contentView).arrowIcon.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void onRecycle() {
					if ( contentView instanceof BookmarkFolderView ) {
						((BookmarkFolderView) contentView).arrowIcon.setVisibility(View.VISIBLE);
					}
				}
			};
			BookmarkFolderView folderView = new BookmarkFolderView(context);
			holder.contentView = folderView;
			// Folder rows and bookmark rows both use their left padding as the holder offset.
			holder.offset = folderView.getPaddingLeft();
			break;
        case 4:
        	holder = new EditableItemBase();
            BookmarkRow bookmarkView = new BookmarkRow(context, isEditable);
            holder.contentView = bookmarkView;
            holder.offset = bookmarkView.getPaddingLeft();
            break;
		case 5:
			holder = new EditableItemBase();
			holder.contentView = new SpaceItemView(context);
			// Spacers take no clicks.
			holder.clickable = false;
			break;
		}
		return holder;
	}
	
	/**
	 * Only folder rows (3) and bookmark rows (4) get a footer. The footer is a square edit button
	 * whose side length comes from one dimension resource; other types get null.
	 */
	@Override
	public View createFooterView(ViewGroup parent, int oType) {
		View itemView = null;
		switch (oType) {
		case 3:
		case 4:			
	        QBImageView2 editButton = new QBImageView2(parent.getContext());
	        int width = ResourceHelper.getDimensionPixelSize(R.dimen.sj);
	        editButton.setLayoutParams(new ViewGroup.LayoutParams(width, width));
	        editButton.setImageNormalPressIds("list_item_btn_edit_fg_normal", ViewBackgroundHelper.NONE, "list_item_btn_edit_fg_pressed", ViewBackgroundHelper.NONE);
	        itemView = editButton;
	        break;
		}
		return itemView;
	}
	
	@Override
	public boolean onItemMoved(int src, int dst) {
		// The base result is returned unchanged, and the listener and tips handling run even when
		// that result is false.
		boolean result = super.onItemMoved(src, dst);
		if ( listener3 != null ) listener3.onItemMoved(src, dst);
		if ( activity != null ) {
			// activity is cleared right after this call, so the tips are hidden only on the first
			// move after onActionModeStart.
			BrowserEngine.getInstance().getSettingManager().hideGestureTips(activity, 5, 2);
			activity = null;
		}
		return result;
	}
	
	public void setListener(BookmarkChangeListener l) {
		listener3 = l;
	}

	/**
	 * URL bookmarks open in a tab and folders go to the controller. Out-of-range indexes, null
	 * bookmarks, empty URLs and other bookmark kinds do nothing.
	 */
	@Override
	public void onItemClick(View v, int index, EditableItemBase holder) {
		if ( bookmarks == null || (index < 0 || index >= bookmarks.size()) ) return;
		Bookmark bookmark = bookmarks.get(index).bookmark;
        if ( bookmark == null ) return;
        if ( bookmark.isUrl() ) {
            String url = bookmark.url;
            if ( TextUtils.isEmpty(url) ) return;
            if ( UrlUtils2.isChannelUrl(url) ) {
            	// drop the existing channel parameter together with its separator
            	if ( url.contains("mttChannel") ) {
            		// Cuts from one character before the parameter to the end, so
            		// "a.com/p?x=1&mttChannel=9" becomes "a.com/p?x=1". Anything after the
            		// parameter is dropped as well.
            		url = url.substring(0, url.indexOf("mttChannel") - 1);
            	}
            	// The channel value is appended whether or not an old one was removed.
            	url = ReadUrlHelper.appendMttChannel(url, "000200");
            }
            BrowserEngine.getInstance().getTabManager().openUrl(url, (byte) 3);
        } else if ( bookmark.isFolder() ) {
        	// Folders do not open a URL; the controller opens the folder's page instead.
        	controller.openBookmark(bookmark);
        }
	}

	@Override
	public boolean onItemLongClick(View v, int index) {
		// Long presses are not consumed.
		return false;
	}

	@Override
	public void onItemCheckChanged(View v, int index, boolean checked) {
		// refreshMenu gets true when no position is checked; a null checked list skips the
		// refresh.
		ArrayList<Integer> selected = getCheckedPositions();
		if ( selected != null ) {
			boolean hasNoChecked = selected.size() == 0;
			controller.refreshMenu(hasNoChecked);
		}
	}

	@Override
	public void onItemSelectChanged(View v, int index, EditableItemBase holder) {
	}
	
	@Override
	public void onBindCell(EditableItemBase holder, int index, int oOffset) {
		// The base binding always runs first; the bounds check below only skips the type-specific
		// setup.
		super.onBindCell(holder, index, oOffset);
		if ( bookmarks == null || (index < 0 || index >= bookmarks.size()) ) return;
		Bookmark bookmark = bookmarks.get(index).bookmark;
        // Bookmark and folder rows are editable and, unless readOnly is set, selectable and
        // draggable; neither kind is pinned.
        if ( holder.contentView instanceof BookmarkRow ) {
            ((BookmarkRow) holder.contentView).setBookmark(bookmark);
            holder.setEditable(true);
            if ( readOnly ) {
                holder.setSelectable(false);
                holder.setDraggable(false);
            } else {
                holder.setSelectable(true);
                holder.setDraggable(true);
            }
            holder.setPinned(false);
        } else if ( holder.contentView instanceof BookmarkFolderView ) {
            ((BookmarkFolderView) holder.contentView).setBookmark(bookmark);
            holder.setEditable(true);
            if ( readOnly ) {
                holder.setSelectable(false);
                holder.setDraggable(false);
            } else {
                holder.setSelectable(true);
                holder.setDraggable(true);
            }
            holder.setPinned(false);
        } else if ( holder.contentView instanceof FolderItemView ) {
            ((FolderItemView) holder.contentView).setBookmark(bookmark);
            // Platform folder rows are never editable, draggable or swipeable. They look normal
            // unless the list is in mode 1, the mode that onItemChanged treats as the start of
            // action mode, and in that mode they show greyed.
            holder.setEditable(false);
            if ( readOnly ) {
                holder.setSelectable(false);
            } else {
                holder.setSelectable(true);
            }
            holder.setDraggable(false);
            holder.setPinned(false);
            holder.swipeEnabled = false;
            setHolderSelected(holder, recyclerView.mode != 1); 
        } else if (holder.contentView instanceof SpaceItemView) {
			// Spacers switch off every interaction.
			holder.setEditable(false);
			holder.setSelectable(false);
			holder.setDraggable(false);
			holder.setPinned(false);
        }
	}
	
	@Override
	public void updateCheckbox(ScrollbarRecyclerView.EditableViewHolder holder, int index, int oOffset) {
		// Only folder and bookmark rows get the base checkbox update plus a click handler on the
		// mask. Other types, and holders without a mask, are left alone.
		if ( holder.maskView == null ) return;
		if ( bookmarks == null || (index < 0 || index >= bookmarks.size()) ) return;
		int type = getItemViewType(index);
		switch (type) {
		case 3:
        case 4:
		final ScrollbarRecyclerView.EditableViewHolder hd = holder;
			super.updateCheckbox(holder, index, oOffset);
			holder.maskView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only in mode 1 and only on selectable holders. The position is re-read at
				// click time because the holder may by then be bound to another row.
				if ( recyclerView.mode != 1 || !hd.canSelect()) return;
				int index = hd.getPosition();
				if ( bookmarks == null || (index < 0 || index >= bookmarks.size()) ) return;
				Bookmark bookmark = bookmarks.get(index).bookmark;
				StatCollector.getInstance().recordAction(30);
            	// A mask click opens the controller's edit page for that row's bookmark and
            	// records the action with StatCollector and StatManager3.
            	controller.openEditPage(bookmark);
            	StatManager3.getInstance().reportBehaviorOnce("N203");
			}});
			break;
		}
	}
	
	public void onActionModeStart() {
		// Saves the current activity so that onItemMoved can later hide the gesture tips shown
		// here; with no activity, neither step happens.
		activity = FunctionWindowManager.getInstance().getCurrentActivity();
		if ( activity != null ) BrowserEngine.getInstance().getSettingManager().showGestureTips(activity, 5, 2);
	}

	@Override
	public void onItemChanged(int oNewMode) {
		// Only entering mode 1 starts action mode and tells the controller the page was entered;
		// other modes are ignored.
		if ( oNewMode == 1 ) {
			onActionModeStart();
			controller.onPageEnter();
		}
	}
		
	@Override
	public int getContentHeight() {
		// Sums the stored height of each entry; a null list gives 0.
		int height = 0;
		if ( bookmarks == null ) return 0;
        for ( int i = 0; i < bookmarks.size(); ++i ) {
            height += bookmarks.get(i).height;
        }
		return height;
	}

	@Override
	public int getItemHeight(int index) {
		if ( bookmarks == null || (index < 0 || index >= bookmarks.size()) ) return 0;
		return bookmarks.get(index).height;
	}

	public BookmarkEntry getEntry(int index) {
		if ( bookmarks == null || (index < 0 || index >= bookmarks.size()) ) return null;
		return bookmarks.get(index);
	}
	
	@Override
	public int getItemViewType(int index) {
		// Out-of-range indexes fall back to the bookmark row type. Spacers return 5 before their
		// bookmark is read.
		if ( bookmarks == null || (index < 0 || index >= bookmarks.size()) ) return 4;
		BookmarkEntry e = bookmarks.get(index);
		if ( e.isSpacer ) return 5;
		Bookmark bookmark = bookmarks.get(index).bookmark;
        int type = bookmark.type;
        // Example: bookmark type 7 maps to 3 (folder row) and type 13 maps to 2 (APP platform
        // row); any code not listed maps to 4.
        switch (type) {
        case 0:
        case 2:
        case 4:
        case 6:
        case 11:
			return 4;        
        case 1:
        case 5:
        case 7:
        case 12:
			return 3;
        case 8:
        	return 0;
        case 9:
        	return 1;
        case 13:
        	return 2;
		}
		return 4;
	}

	@Override
	public int getBaseType(int index) {
		// Spacers get no list-item style; every other row gets it.
		if ( bookmarks != null && index >= 0 && index < bookmarks.size() && bookmarks.get(index).isSpacer ) return 0;
		return 2147483543;
	}

	@Override
	public int getItemCount() {
		if ( bookmarks == null ) return 0;
		return bookmarks.size();		
	}

	/** The swiped row's delete button removes the row through removeRange(position, 1). */
	@Override
	public void removeRange(int start, int length) {
		// Deletes at start repeatedly. Each successful delete removes that entry and shifts the
		// next one into start; a failed delete leaves the entry in place, so the next pass retries
		// the same entry.
		for ( int i = 0; i < length; ++i ) deleteBookmark(start);
	}

	public void deleteBookmark(int index) {
		if ( bookmarks == null || (index < 0 || index >= bookmarks.size()) ) return;
		BookmarkManager manager = BrowserEngine.getInstance().getBookmarkEngine();
		// The manager is marked modified before the delete is tried, so it stays marked even if
		// deleteBookmarks fails.
		manager.setModified(true);
		List<Bookmark> remove = new ArrayList<Bookmark>(1);
		remove.add(bookmarks.get(index).bookmark);
		boolean result = manager.deleteBookmarks(remove);
		// The local list shrinks only on success; after that the controller rebuilds its menu and
		// reloads the bookmarks.
		if ( result ) {
			bookmarks.remove(index);
			controller.rebuildMenu();
			controller.loadBookmarks(false, false);
		}
	}

	public ArrayList<Bookmark> getSelectedBookmarks() {
		// Returns null when there is no checked list or no entries. Otherwise it returns the
		// bookmarks at the valid checked positions, in reverse order, because the loop runs
		// backwards.
		ArrayList<Integer> selected = getCheckedPositions();
		ArrayList<Bookmark> bookmarkList = null;
		if ( selected != null && bookmarks != null ) {
			int oTotal = bookmarks.size();
			int oSelected = selected.size();
			bookmarkList = new ArrayList<Bookmark>(oSelected);
			int i = oSelected - 1;
			for ( ; i >= 0; --i ) {
				int index = selected.get(i);
				if ( index < 0 || index >= oTotal ) continue;
				bookmarkList.add(bookmarks.get(index).bookmark);
			}
		}
		return bookmarkList;
	}

	public void setBookmarks(List<BookmarkEntry> bookmarks) {
		// The list is kept by reference, and deleteBookmark removes entries from it directly.
		this.bookmarks = bookmarks;
	}
	
	/** The platform folder rows: they look disabled while the list is in edit mode. */
	static abstract class FolderHolder extends EditableItemBase {
		public abstract void showDisabled(boolean animation);
		public abstract void showNormal();
	}

	/**
	 * Only platform folder holders react: true shows the normal look and false shows the greyed
	 * look without animation.
	 */
	private void setHolderSelected(EditableItemBase item, boolean selected) {
		if ( !(item instanceof FolderHolder) ) return;
		FolderHolder holder = (FolderHolder) item;
		if(selected)
		{
			holder.showNormal();
		}else
		{
			holder.showDisabled(false);
		}
			
	}

	/**
	 * Counts by each bookmark's own selected flag, not by checked positions; entries with no
	 * bookmark are skipped.
	 */
	public int getSelectedCount() {
		int count = 0;
		if ( bookmarks != null ) {
			for ( int i = 0; i < bookmarks.size(); ++i ) {
				
				Bookmark bm = bookmarks.get(i).bookmark;
				if(bm == null)
					continue;
				if ( bm.isSelected()) count++;
			}		
		}
		return count;
	}

	public int[] getSelectedTypeCounts() {
		// Slot 0 counts checked URL bookmarks and slot 1 counts checked folders. For example, two
		// checked URLs and one checked folder give {2, 1}; other kinds count in neither slot.
		int[] counts = new int[] {0, 0};
        ArrayList<Integer> positions = getCheckedPositions();
        if ( positions != null ) {
            for ( int i = 0; i < positions.size(); ++i ) {
                BookmarkEntry entry = getEntry(positions.get(i));
                if ( entry != null ) {
                    if ( entry.bookmark.isUrl() ) {
                        counts[0] += 1;
                    } else if (entry.bookmark.isFolder() ) {
                        counts[1] += 1;
                    }
                }
            }
        }
        return counts;
	}
	
	@Override
	public void clearSelection() {
		// Clearing is skipped while the recycler view is not selectable.
		if ( recyclerView.selectable ) super.clearSelection();
	}
}
