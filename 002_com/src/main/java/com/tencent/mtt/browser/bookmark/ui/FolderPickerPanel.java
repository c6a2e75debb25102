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

/**
 * Lists folders as move targets for selectedItems. A folder is hidden when it is one of the
 * selected items or lies inside one, and the folder whose id was passed in is shown checked.
 */
public class FolderPickerPanel implements View.OnClickListener {
	public static final String TAG = FolderPickerPanel.class.getSimpleName();
	Context context;
	final int maxDepth = 6;
	BookmarkController window;
	/**
	 * This is static, so it is shared by every panel and only ever grows through Math.max.
	 * loadHierarchy never resets it.
	 */
	static int levelCount = 1;
	BookmarkCallback listener;
	OrientedScrollView container;
	int currentId;
	ArrayList<Bookmark> selectedItems;
	BookmarkManager bookmarkManager;
	ArrayList<Bookmark> folders;
	HashMap<Integer, Integer> levelById;
	HashMap<Integer, Integer> parentById;
	boolean refreshOnClose;

	/**
	 * The hierarchy must load before rebuildItemViews, which reads folders and levelById. initView
	 * must also run first, because rebuildItemViews returns early while container is null.
	 */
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
		loadHierarchy();
		initView();
		rebuildItemViews();
	}

	/**
	 * Breadth-first walk that returns every id whose parent chain reaches paramInt. paramInt
	 * itself is not included. Each dequeue scans all keys, so the cost grows with the square of
	 * the folder count.
	 */
	List<Integer> getDescendantIds(int paramInt) {
		System.currentTimeMillis();
		ArrayList<Integer> localArrayList = new ArrayList<Integer>();
		// breadth-first walk over the parent map, starting at paramInt
		int[] arrayOfInt = new int[this.parentById.size()];
		int i = 0;
		int j = 0;
		arrayOfInt[(j++)] = paramInt;
		Set<Integer> localSet = this.parentById.keySet();
		while (i != j) {
			int k = arrayOfInt[(i++)];
			for (Integer localInteger : localSet) {
				if (this.parentById.get(localInteger).intValue() != k) {
					continue;
				}
				localArrayList.add(localInteger);
				arrayOfInt[(j++)] = localInteger.intValue();
			}
		}
		System.currentTimeMillis();
		return localArrayList;
	}

	void initView() {
		this.container = new OrientedScrollView(this.context);
		this.container.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		this.container.setResourceKeys(ViewBackgroundHelper.NONE, "theme_list_bg");
		this.container.setStartOverscrollEnabled(false);
		this.container.setEndOverscrollEnabled(false);
	}

	public void setListener(BookmarkCallback paramBookmarkCallback) {
		this.listener = paramBookmarkCallback;
	}

	void closePanel(boolean paramImmediately, boolean paramBoolean2) {
		this.window.popPage(paramImmediately, paramBoolean2, false);
	}

	/**
	 * True when paramInt2 equals paramInt1 or lies anywhere below it.
	 */
	boolean isDescendantOf(int paramInt1, int paramInt2) {
		boolean bool = false;
		if (paramInt1 != paramInt2) {
			System.currentTimeMillis();
			List<Integer> localList = getDescendantIds(paramInt1);
			for (int i = 0; i < localList.size(); i++) {
				if (paramInt2 != localList.get(i).intValue()) {
					continue;
				}
				bool = true;
				break;
			}
			System.currentTimeMillis();
		} else {
			bool = true;
		}
		return bool;
	}

	/**
	 * False when paramInt is a selected item or sits in one's subtree, so nothing moves into
	 * itself. An empty list allows every folder.
	 */
	boolean isValidTarget(ArrayList<Bookmark> paramArrayList, int paramInt) {
		boolean result = true;
		try {
			for (int i = 0; i < paramArrayList.size(); i++) {
				if (!isDescendantOf(paramArrayList.get(i).id, paramInt)) {
					continue;
				}
				result = false;
				break;
			}
		} catch (Exception localException) {
			// on failure the folder stays selectable
		}
		return result;
	}

	/**
	 * Adds one row per allowed folder, indented by its level from loadHierarchy and in the order
	 * of folders.
	 */
	void rebuildItemViews() {
		if (this.container == null) {
			return;
		}
		this.container.removeAllViews();
		if (this.folders != null) {
			int i = this.folders.size();
			for (int j = 0; j < i; j++) {
				int k = this.folders.get(j).id;
				if (isValidTarget(this.selectedItems, k)) {
					Bookmark localBookmark = this.folders.get(j);
					FolderTreeItemView localFolderItemView = new FolderTreeItemView(
							this.context, levelCount,
							this.levelById.get(localBookmark.id)
									.intValue());
					localFolderItemView.setBookmark(localBookmark);
					// The root folder shows a resource string instead of its stored title.
					if (localBookmark.id == 819087957) {
						localFolderItemView.setTitle(ResourceHelper
								.getStringById(R.string.a5e));
					}
					if (localBookmark.id == this.currentId) {
						localFolderItemView.setChecked(true);
					}
					localFolderItemView.setOnClickListener(this);
					this.container.addView(localFolderItemView);
				}
			}
		}
	}

	public WindowLayout.WindowStyle createWindowInfo() {
		WindowLayout.WindowStyle localWindowStyle = new WindowLayout.WindowStyle();
		localWindowStyle.customTitle = ResourceHelper
				.getStringById(R.string.fk);
		localWindowStyle.leftClickListener = this;
		localWindowStyle.showBack = false;
		return localWindowStyle;
	}

	public View getView() {
		return this.container;
	}

	/**
	 * Levels are set in one pass, so a folder gets a level only if its parent came earlier in the
	 * list. The root is added first at level 0. Example: root, then child A (level 1), then A's
	 * child B (level 2), which makes levelCount 2.
	 */
	void loadHierarchy() {
		this.folders.clear();
		this.levelById.clear();
		this.parentById.clear();
		// 819087957 is the id of the root folder, which sits at level 0
		this.folders.add(this.bookmarkManager.getBookmark(819087957));
		this.bookmarkManager.loadFolders(this.folders, false);
		if (this.folders.size() > 0) {
			int i = this.folders.size();
			for (int j = 0; j < i; j++) {
				int k;
				if (this.folders.get(j).id == 819087957) {
					this.levelById.put(Integer.valueOf(819087957),
							Integer.valueOf(0));
					// The root is keyed too, so getDescendantIds can start from it.
					this.parentById.put(Integer.valueOf(819087957),
							Integer.valueOf(this.folders.get(j).parentId));
				} else if (this.levelById.containsKey(Integer
						.valueOf(this.folders.get(j).parentId))) {
					k = 1 + this.levelById.get(Integer
							.valueOf(this.folders.get(j).parentId)).intValue();
					levelCount = Math.max(k, levelCount);
					this.levelById.put(Integer.valueOf(this.folders.get(j).id),
							Integer.valueOf(k));
					this.parentById.put(Integer.valueOf(this.folders.get(j).id),
							Integer.valueOf(this.folders.get(j).parentId));
				}
			}
		}
	}

	@Override
	public void onClick(View paramView) {
		// If the selected items are already in the chosen folder, a toast is shown and the panel
		// stays open. Otherwise the listener is told and the page closes, refreshing if requested.
		if ((paramView instanceof FolderTreeItemView)) {
			if (this.listener != null) {
				Bookmark localBookmark = ((FolderTreeItemView) paramView)
						.getBookmark();
				if (localBookmark != null) {
					if (this.bookmarkManager.isInFolder(this.selectedItems, localBookmark.id,
							false)) {
						ToastHelper.showBottomToast(R.string.df, 0);
					} else {
						this.listener.onBookmarksChanged(localBookmark,
								this.selectedItems);
						closePanel(false, this.refreshOnClose);
					}
				}
			}
		} else if (paramView.getId() == 0) {
			closePanel(false, false);
			return;
		}
	}
}
