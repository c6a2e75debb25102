/*
 * Adds and removes saved links through the SnapshotManager held by BrowserEngine, and lists them
 * by parent folder. Both add paths send qb URLs to addQbBookmark and other URLs to addLink. They
 * then turn the integer result into a toast and a boolean: 0 counts as success, 1 may show its own
 * toast, 2 shows none, and any other value shows the dp string. addBookmarkWithThumbnail also
 * captures the current page, scales it and turns it into an icon before adding. The operator keeps
 * no state of its own; each call reads the engine singleton afresh.
 */
package com.tencent.mtt.browser.bookmark.engine;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.account.fastlink.AccountIconCache;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.account.fastlink.SnapshotStore;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.external.read.ReadManager;

import java.util.ArrayList;

/**
 * Bookmark操作类
 */
public class BookmarkOperator {

	/**
	 * 将电子迷添加到收藏
	 * 
	 * @param url
	 *            : 电子迷URL
	 * @param title
	 *            : 收藏标识
	 * @return 新建结果
	 */
	public int addQbBookmark(String url, String title) {
		// An empty or null url returns -1 before any lookup, and callers treat that as failure.
		if (TextUtils.isEmpty(url)) {
			return -1;
		}

		// Title and app id come from the URL's own parameters; when these are empty, portal URLs
		// fall back to the fixed values below.
		String extMttTitle = UrlUtils.getDataFromQbUrl(url, "mtttitle");
		String extAppId = UrlUtils.getDataFromQbUrl(url, "mttappid");

		// appId stays -1 when the URL has no app id parameter and is not a portal URL.
		int appId = -1;
		if (!TextUtils.isEmpty(extAppId)) {
			appId = SnapshotManager.parseUuid(extAppId);
		} else if (ReadManager.isPortalUrl(url)) {
			appId = 13872;
		}

		// cleanTitle may stay null and is passed to addItemFull as is.
		String cleanTitle = null;
		if (!TextUtils.isEmpty(extMttTitle)) {
			cleanTitle = UrlUtils.decode(extMttTitle);
		} else if (ReadManager.isPortalUrl(url)) {
			cleanTitle = SnapshotManager.readPortalTitle;
		}

		int ret;
		SnapshotManager snapshotMgr = BrowserEngine.getInstance()
				.getSnapshotManager();
		// Returns 1 without adding when a preset exists for appId; otherwise addItemFull's boolean
		// becomes 0 or -1, so this method never yields 2.
		if (snapshotMgr.hasPreset(appId)) {
			ret = 1;
		} else {
			boolean sucess = snapshotMgr.addItemFull(cleanTitle, url, null,
					null, appId, title, null, null);
			if (sucess) {
				ret = 0;
			} else {
				ret = -1;
			}
		}

		return ret;
	}

	/**
	 * 根据folderId查询某一文件夹下的收藏
	 * 
	 * @param folderId
	 *            文件夹ID
	 * @return 返回查询得到的收藏集合
	 */
	public ArrayList<AccountInfo2> getBookmarksByFolder(int folderId) {
		// Linear scan over every item; a folder with no children gives an empty list, never null.
		ArrayList<AccountInfo2> children = new ArrayList<AccountInfo2>();
		for (AccountInfo2 item : BrowserEngine.getInstance().getSnapshotManager().getAllItems()) {
			if (item.parentId == folderId) {
				children.add(item);
			}
		}
		return children;
	}

	/**
	 * 添加收藏时，同时生成图片。
	 */
	public boolean addBookmarkWithThumbnail(final int parentId, String title,
			String url, boolean exportSnapshot, String uid) {

		// Gives up only when a snapshot is needed and there is no current page.
		BrowserPage page = BrowserEngine.getInstance().getTabManager()
				.getCurrentWindow();
		
		// Non-http URLs go straight to addLink with no icon; http qb URLs use addQbBookmark with
		// uid as its title argument; other http URLs get a page snapshot.
		int ret = -1;
		if (UrlUtils2.isHttpUrl(url)) {
			if (UrlUtils2.isQbUrl(url)) {
				ret = addQbBookmark(url, uid);
			} else {
				if (page == null) {
					return false;
				}
				// Captures the visible page at the card size from SnapshotManager, then scales it
				// to the same size in RGB_565.
				Picture bmp = page.snapshotVisible(
						SnapshotManager.cardSpacing,
						SnapshotManager.cardSpacingDefault,
						BrowserPage.SnapshotMode.RESPECT_WIDTH, 1);
				Bitmap scaledBmp = ColorUtils.scaleBitmap(bmp,
						SnapshotManager.cardSpacing,
						SnapshotManager.cardSpacingDefault, true, false,
						Bitmap.Config.RGB_565);
				Bitmap iconBmp = null;
				// The scaled bitmap is recycled once the icon has been made from it, so it must
				// not be used after this point.
				if (scaledBmp != null) {
					iconBmp = AccountIconCache.toIconBitmap(scaledBmp);
				}
				if (scaledBmp != null) {
					scaledBmp.recycle();
				}
				// The fifth argument is the inverse of exportSnapshot.
				ret = BrowserEngine
						.getInstance()
						.getSnapshotManager()
						.addLink(title, url, uid, iconBmp, !exportSnapshot, true);
			}
		} else {
			ret = BrowserEngine
					.getInstance()
					.getSnapshotManager()
					.addLink(title, url, uid, null, !exportSnapshot, true);
		}

		// Result 1 shows the dv string, 0 and 2 show nothing, and any other value shows the dp
		// string; only 0 returns true.
		if (ret == 1) {
			ToastHelper
					.showBottomToast(ResourceHelper.getStringById(R.string.dv),
							Toast.LENGTH_SHORT);
		} else if (ret != 0 && ret != 2) {
			ToastHelper.showBottomToast(
					ResourceHelper.getStringById(R.string.dp),
					Toast.LENGTH_SHORT);
		}
		return ret == 0;
	}
	
	/**
	 * Removes the item that findByUrl returns for url; gives false when it returns null or
	 * removeItem fails.
	 */
	public boolean removeBookmark(String url) {
		SnapshotManager snapshotMgr = BrowserEngine.getInstance().getSnapshotManager();
		AccountInfo2 item = snapshotMgr.findByUrl(url);
		return item != null && snapshotMgr.removeItem(item.id);
	}
	
	public boolean addBookmarkFromUrl(String url, String title,
			boolean silent, boolean reportFailure, boolean reportDuplicate) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		// An empty title is replaced by the a3 string resource.
		if (TextUtils.isEmpty(title)) {
			title = ResourceHelper.getStringById(R.string.a3);
		}
		
		// A new key from makeKey(15) is made on every call; it is used as the uid, or for qb URLs
		// as addQbBookmark's title argument.
		String uid = SnapshotStore.makeKey(15);

		int ret;
		if (UrlUtils2.isQbUrl(url)) {
			ret = addQbBookmark(url, uid);
		} else {
			ret = BrowserEngine.getInstance().getSnapshotManager()
					.addLink(title, url, uid, null, true, true);
		}

		// The flags gate separate toasts: reportDuplicate controls the toast for ret 1, and
		// reportFailure controls it for any result other than 0, 1 and 2.
		if (ret == 0) {
			// The success toast is shown only when silent is false.
			if (!silent) {
				ToastHelper.showBottomToast(
						ResourceHelper.getStringById(R.string.dt),
						Toast.LENGTH_SHORT);
			}
		} else if (ret == 1) {
			if (reportDuplicate) {
				ToastHelper
						.showBottomToast(ResourceHelper.getStringById(R.string.dv),
								Toast.LENGTH_SHORT);
			}
		} else if (ret != 2) {
			if (reportFailure) {
				ToastHelper.showBottomToast(
						ResourceHelper.getStringById(R.string.dp),
						Toast.LENGTH_SHORT);
			}
		}
		return ret == 0;
	}

}
