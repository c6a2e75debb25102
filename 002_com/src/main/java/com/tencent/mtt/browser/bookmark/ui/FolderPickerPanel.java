/*
 * Lets the user pick a destination folder for a list of selected bookmarks. The constructor reads
 * the folder tree into per-id level and parent maps, then draws one row per folder that is neither
 * a selected item nor below one, with the row for the current folder checked. Tapping a row either
 * refuses the folder with a toast, or hands it and the selection to the listener and pops the
 * page.
 */
package com.tencent.mtt.browser.bookmark.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.WindowLayout;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.bookmark.engine.BookmarkCallback;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FolderPickerPanel implements View.OnClickListener {
	public static final String TAG = FolderPickerPanel.class.getSimpleName();
	Context context;
	final int maxDepth = 6;
	BookmarkController window;
	/**
	 * Static, so every panel shares it. It starts at 1, is only ever raised to the deepest level a
	 * load has seen, and is passed to each row.
	 */
	static int levelCount = 1;
	BookmarkCallback listener;
	OrientedScrollView container;
	/**
	 * Id of the bookmark given to the constructor; the row with this id is drawn checked.
	 */
	int currentId;
	ArrayList<Bookmark> selectedItems;
	BookmarkManager bookmarkManager;
	ArrayList<Bookmark> folders;
	/**
	 * Both maps hold the root plus only those folders whose parent already had a level when the
	 * folder was reached. parentById drives the subtree walk in getDescendantIds.
	 */
	HashMap<Integer, Integer> levelById;
	HashMap<Integer, Integer> parentById;
	boolean refreshOnClose;

	public FolderPickerPanel(Context paramContext,
			BookmarkController paramBookmarkWindow, Bookmark paramBookmark,
			ArrayList<Bookmark> paramArrayList, boolean paramBoolean) {
		this.context = paramContext;
		this.window = paramBookmarkWindow;
		this.currentId = paramBookmark.id;
		this.selectedItems = paramArrayList;
		this.refreshOnClose = paramBoolean;
		this.bookmarkManager = BrowserEngine.getInstance().getBookmarkEngine();
		this.folders = new ArrayList<Bookmark>();
		this.levelById = new HashMap<Integer, Integer>();
		this.parentById = new HashMap<Integer, Integer>();
		// Order matters: rebuildItemViews returns early without a container and reads the levels
		// that loadHierarchy fills.
		loadHierarchy();
		initView();
		rebuildItemViews();
	}

	/**
	 * Breadth-first walk that returns every id whose parent chain reaches folderId. folderId
	 * itself is not included. Each dequeue scans all keys, so the cost grows with the square of
	 * the folder count.
	 */
	List<Integer> getDescendantIds(int folderId) {
		System.currentTimeMillis();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// breadth-first walk over the parent map, starting at folderId
		int[] queue = new int[this.parentById.size()];
		// head is the next queued id to scan and tail the next free slot; the loop ends once every
		// queued id has had its children collected. Example: with A under the root and B under A,
		// a call for A queues A, adds B, scans B, finds nothing and returns [B].
		int head = 0;
		int tail = 0;
		queue[(tail++)] = folderId;
		Set<Integer> keys = this.parentById.keySet();
		while (head != tail) {
			int parentId = queue[(head++)];
			for (Integer id : keys) {
				if (this.parentById.get(id).intValue() != parentId) {
					continue;
				}
				ids.add(id);
				queue[(tail++)] = id.intValue();
			}
		}
		System.currentTimeMillis();
		return ids;
	}

	void initView() {
		this.container = new OrientedScrollView(this.context);
		this.container.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		this.container.setResourceKeys(ViewBackgroundHelper.NONE, "theme_list_bg");
		this.container.setStartOverscrollEnabled(false);
		this.container.setEndOverscrollEnabled(false);
	}

	public void setListener(BookmarkCallback listener) {
		this.listener = listener;
	}

	void closePanel(boolean removeStack, boolean syncNeeded) {
		this.window.popPage(removeStack, syncNeeded, false);
	}

	/**
	 * True when folderId equals ancestorId or lies anywhere below it.
	 */
	boolean isDescendantOf(int ancestorId, int folderId) {
		boolean result = false;
		// Example: with B under A, isDescendantOf(A, B) is true and isDescendantOf(B, A) is false,
		// since A is not in B's subtree.
		if (ancestorId != folderId) {
			System.currentTimeMillis();
			List<Integer> descendants = getDescendantIds(ancestorId);
			for (int i = 0; i < descendants.size(); i++) {
				if (folderId != descendants.get(i).intValue()) {
					continue;
				}
				result = true;
				break;
			}
			System.currentTimeMillis();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * False when folderId is a selected item or sits in one's subtree, so nothing moves into
	 * itself. An empty list allows every folder.
	 */
	boolean isValidTarget(ArrayList<Bookmark> selected, int folderId) {
		boolean result = true;
		try {
			for (int i = 0; i < selected.size(); i++) {
				if (!isDescendantOf(selected.get(i).id, folderId)) {
					continue;
				}
				result = false;
				break;
			}
		} catch (Exception e) {
			// on failure the folder stays selectable
		}
		return result;
	}

	void rebuildItemViews() {
		if (this.container == null) {
			return;
		}
		this.container.removeAllViews();
		if (this.folders != null) {
			int count = this.folders.size();
			for (int j = 0; j < count; j++) {
				int folderId = this.folders.get(j).id;
				// Rows follow load order, in which any folder with a recorded level comes after
				// its parent; filtered-out folders leave no gap.
				if (isValidTarget(this.selectedItems, folderId)) {
					Bookmark folder = this.folders.get(j);
					FolderTreeItemView itemView = new FolderTreeItemView(
							this.context, levelCount,
							this.levelById.get(folder.id)
									.intValue());
					itemView.setBookmark(folder);
					// The root row shows a fixed string instead of its stored title.
					if (folder.id == Bookmark.ROOT_ID) {
						itemView.setTitle(ResourceHelper
								.getStringById(R.string.a5e));
					}
					if (folder.id == this.currentId) {
						itemView.setChecked(true);
					}
					itemView.setOnClickListener(this);
					this.container.addView(itemView);
				}
			}
		}
	}

	public WindowLayout.WindowStyle createWindowInfo() {
		WindowLayout.WindowStyle windowStyle = new WindowLayout.WindowStyle();
		windowStyle.customTitle = ResourceHelper
				.getStringById(R.string.fk);
		windowStyle.leftClickListener = this;
		windowStyle.showBack = false;
		return windowStyle;
	}

	public View getView() {
		return this.container;
	}

	void loadHierarchy() {
		this.folders.clear();
		this.levelById.clear();
		this.parentById.clear();
		// the root folder sits at level 0
		this.folders.add(this.bookmarkManager.getBookmark(Bookmark.ROOT_ID));
		this.bookmarkManager.loadFolders(this.folders, false);
		if (this.folders.size() > 0) {
			int count = this.folders.size();
			for (int j = 0; j < count; j++) {
				int level;
				if (this.folders.get(j).id == Bookmark.ROOT_ID) {
					this.levelById.put(Integer.valueOf(Bookmark.ROOT_ID),
							Integer.valueOf(0));
					this.parentById.put(Integer.valueOf(Bookmark.ROOT_ID),
							Integer.valueOf(this.folders.get(j).parentId));
				} else if (this.levelById.containsKey(Integer
						.valueOf(this.folders.get(j).parentId))) {
					// Reached only when the parent already has a level, that is, it appeared
					// earlier in the list. Otherwise the folder gets no entry in either map.
					// Example: a parent at level 2 gives its child level 3, and levelCount becomes
					// at least 3.
					level = 1 + this.levelById.get(Integer
							.valueOf(this.folders.get(j).parentId)).intValue();
					levelCount = Math.max(level, levelCount);
					this.levelById.put(Integer.valueOf(this.folders.get(j).id),
							Integer.valueOf(level));
					this.parentById.put(Integer.valueOf(this.folders.get(j).id),
							Integer.valueOf(this.folders.get(j).parentId));
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if ((view instanceof FolderTreeItemView)) {
			if (this.listener != null) {
				Bookmark folder = ((FolderTreeItemView) view)
						.getBookmark();
				if (folder != null) {
					// When isInFolder reports true, a toast is shown and the panel stays open.
					// Otherwise the listener gets the folder and the selection before the page is
					// popped, syncing only if refreshOnClose was set. With no listener, tapping a
					// row does nothing.
					if (this.bookmarkManager.isInFolder(this.selectedItems, folder.id,
							false)) {
						ToastHelper.showBottomToast(R.string.df, 0);
					} else {
						this.listener.onBookmarksChanged(folder,
								this.selectedItems);
						closePanel(false, this.refreshOnClose);
					}
				}
			}
		} else if (view.getId() == 0) {
			// Id 0, which is not a tree row, closes the panel without syncing.
			closePanel(false, false);
			return;
		}
	}
}
