/*
 * A three-row grid of six NavLinkView cells filled from loadSites: the homepage config tabs once
 * they have loaded, otherwise up to six top bookmark items. bindItems binds site i to cell i,
 * shows one to three rows based on the count and, when a cell changed, schedules favicon
 * preloading. cachedIconUrls records URLs whose favicon is saved on disk. applyIconChanges diffs
 * that set against a target URL set, then saves new favicons and deletes stale ones. That work
 * runs on RoutineDaemon2, or on a new thread if posting fails, so the set is shared across
 * threads.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.cache.HomepageConfig;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FrequentVisitView extends SkinLinearLayout  {
	protected static int MARGIN_SIZE = 
		ResourceHelper.getDimensionPixelSize(R.dimen.c1);
	protected static String TITLE_TEXT = 
		ResourceHelper.getStringById(R.string.a5k);
	
	/**
	 * Height of each row and of the title view.
	 */
	protected static final int ROW_HEIGHT = 
		ResourceHelper.getDimensionPixelSize(R.dimen.c2);

	private SkinLinearLayout firstRow;
	private SkinLinearLayout secondRow;
	private SkinLinearLayout thirdRow;
	private ThemeTextView titleView;
	/**
	 * Six cells in grid order: indexes 0 and 1 are in the first row, 2 and 3 in the second, 4 and
	 * 5 in the third.
	 */
	private ArrayList<NavLinkView> items = new ArrayList<NavLinkView>();
	private List<HistoryItem> sites = null;
	/**
	 * Synchronized because background tasks add to it and remove from it.
	 */
	Set<String> cachedIconUrls = Collections.synchronizedSet(new HashSet<String>());
	
	/**
	 * Set after the one-time scan of favicons on disk and never reset, so each view runs that scan
	 * at most once.
	 */
	boolean sitesLoaded = false;

	public FrequentVisitView(Context context) {
		super(context);
		setFocusable(true);
		initViews(context);
	}
	
	// Old-only urls map to 2 (delete), new-only urls map to 1 (add)
	private HashMap<String, Integer> diffUrlSets(Set<String> oldSet, Set<String> newSet) {
		// Returns null only when both sets are null. Empty URLs are skipped. Example: old {a, b}
		// and new {b, c} give {a=2, c=1}.
		HashMap<String, Integer> diffSet = null;
		
		if (oldSet != null || newSet != null) {
			diffSet = new HashMap<String, Integer>();
			
			if (oldSet != null) {
				// A synchronized set must be locked by hand while it is iterated.
				synchronized (oldSet) {
					for (String oldUrl : oldSet) {
						if (!StringUtils.isEmpty(oldUrl)) {
							diffSet.put(oldUrl, 2);
						}
					}
				}
			}
			
			if (newSet != null) {
				for (String newUrl : newSet) {
					if (!StringUtils.isEmpty(newUrl)) {
						if (diffSet.containsKey(newUrl)) {
							diffSet.remove(newUrl);
						}
						else {
							diffSet.put(newUrl, 1);
						}
					}
				}
			}
		}
		
		return diffSet;
	}
	
	private void applyStyle(int style) {
		// Only cells 0 and 1 are toggled. They share the first row with the title.
		int count = Math.min(2, items.size());
		
		// Style 0 shows the first two cells and hides the title. Any other value, such as 8, shows
		// the title in their place.
		if (style == 0) {
			titleView.setVisibility(View.GONE);
			
			for (int i=0; i<count; i++) {
				NavLinkView view = items.get(i);
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
			}
		}
		else {
			titleView.setVisibility(View.VISIBLE);
			
			for (int i=0; i<count; i++) {
				NavLinkView view = items.get(i);
				if (view != null) {
					view.setVisibility(View.GONE);
				}
			}
		}
		
	}
	
	/**
	 * State 1 fetches the page's icon from WebIconDatabase. The icon is dropped when
	 * BitmapUtils.isTransparent(icon, 25) returns true. The URL is recorded and the file saved
	 * only when an icon remains, so a missing icon is tried again on the next diff. State 2
	 * forgets the URL and deletes its file. Any other state does nothing.
	 */
	private void updateIconCache(int state, String url) {
		if (state == 1) {
			Bitmap iconBitmap = com.tencent.mtt.browser.x5.x5webview.WebIconDatabase.getInstance().getIconForPageUrl(url);
			
			if (iconBitmap != null && BitmapUtils.isTransparent(iconBitmap, 25)) {
				iconBitmap = null;
			}
			
			if (iconBitmap != null) {
				cachedIconUrls.add(url);
				BrowserFileHelper.saveFavicon(url, iconBitmap, "");
			}
		}
		else if (state == 2){
			cachedIconUrls.remove(url);
			BrowserFileHelper.deleteFavicon(url, "");
		}
	}
	
	private void initViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(ResourceHelper
				.getColor(com.tencent.mtt.R.color.theme_home_nav_frequent_visit_bkg_normal));

		final int itemHeight = ROW_HEIGHT;

		// ====================================
		// 添加标题
		titleView = new ThemeTextView(context);
		titleView.setText(TITLE_TEXT);
		titleView.setTextSize(ResourceHelper
				.getDimensionPixelOffset(R.dimen.hj));
		titleView.setTextColorKey("theme_home_nav_fold_title_desc_text_normal");
		titleView.setClickable(false);
		titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams textViewlayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, itemHeight);
		textViewlayoutParams.setMargins(
				ResourceHelper.getDimensionPixelSize(R.dimen.cd), 0, 0, 0);
		titleView.setLayoutParams(textViewlayoutParams);

		// ====================================
		// 第一行
		firstRow = new SkinLinearLayout(context);
		addView(firstRow, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, itemHeight));
		firstRow.addView(titleView);

		// ====================================
		// 第二行
		secondRow = new SkinLinearLayout(context);
		addView(secondRow, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, itemHeight));

		// ====================================
		// 第三行
		thirdRow = new SkinLinearLayout(context);
		addView(thirdRow, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, itemHeight));

		// ====================================
		// 六个item
		NavLinkView item = null;
		LinearLayout.LayoutParams itemlayoutParam = null;
		// Cells with even indexes are on the left and get a right divider and dividerStartX. Odd
		// cells get dividerEndInset. Cells in the second and third rows also get a top divider.
		for (int i = 0; i < 6; i++) {
			item = new NavLinkView(getContext(), this);
			item.setFocusable(true);
			itemlayoutParam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			itemlayoutParam.weight = 1;
			item.setLayoutParams(itemlayoutParam);

			// 根据index值的不同预置不同的分割线类型
			if (i < 2) {
				if (i != 1) {
					item.hasRightDivider = true;
				}
				firstRow.addView(item);
			} else if (i < 4) {
				if (i != 3) {
					item.hasRightDivider = true;
				}
				item.hasTopDivider = true;
				secondRow.addView(item);
			} else {
				if (i != 5) {
					item.hasRightDivider = true;
				}
				item.hasTopDivider = true;
				thirdRow.addView(item);
			}
			
			if (i % 2 == 0) {
				item.dividerStartX = FolderTitleBar.PADDING;
			}
			else {
				item.dividerEndInset = FolderTitleBar.PADDING;
			}

			items.add(item);
		}
		
		// The grid starts with the title showing and the first two cells hidden.
		this.applyStyle(8);
	}
	
	private void postTask(Runnable runnable) {
		try {
			RoutineDaemon2.getInstance().post(runnable);
		}
		catch (Exception e) {
			// If posting fails, the task runs on a new thread.
			new Thread(runnable).start();
		}
	}
	
	/**
	 * Gathers the non-empty uid of each site and hands them to preloadIcons. Nothing happens for a
	 * null list.
	 */
	private void collectIconUrls(List<HistoryItem> sites) {
		if(sites != null) {
			Set<String> iconUrls = new HashSet<String>();
			
			for (HistoryItem bookmarkItem : sites) {
				if (bookmarkItem == null) {
					continue;
				}
				
				String originalUrl = bookmarkItem.uid;
				
				if (!StringUtils.isEmpty(originalUrl)) {
					iconUrls.add(originalUrl);
				}
			}
			
			preloadIcons(iconUrls);
		}
	}
	
	/**
	 * delay=true posts the scan to a background task, and false runs it on the calling thread. A
	 * URL is recorded when BrowserFileHelper.hasFavicon(uid, hash) is true. sitesLoaded is set
	 * even when loadSites returns null.
	 */
	private void loadCachedUrls(boolean delay) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (!sitesLoaded) {
					List<HistoryItem> sites = loadSites();
					
					if (sites != null) {
						for (HistoryItem bookmarkItem : sites) {
							if (bookmarkItem == null) {
								continue;
							}
							
							String originalUrl = bookmarkItem.uid;
							String pipeUrl = bookmarkItem.hash;
							
							if (!StringUtils.isEmpty(originalUrl)) {
								if (BrowserFileHelper.hasFavicon(originalUrl, pipeUrl)) {
									cachedIconUrls.add(originalUrl);
								}
							}
						}
					}
					
					sitesLoaded = true;
				}
			}
		};
		
		if (delay) {
			postTask(task);
		}
		else {
			System.currentTimeMillis();
			
			task.run();
		}
	}
	
	/**
	 * Does nothing until EngineConfig exists and is ready. The set is copied so that the posted
	 * task does not see later changes made by the caller.
	 */
	private void preloadIcons(final Set<String> iconUrls) {
		if (EngineConfig.getInstance() == null) {
			return;
		}
		
		if (EngineConfig.getInstance().isReady()) {
			final Set<String> finalIconUrls = new HashSet<String>(iconUrls);
			
			Runnable task = new Runnable() {
				@Override
				public void run() {
					applyIconChanges(finalIconUrls);
				}
			};
			
			postTask(task);
		}
	}
	
	/**
	 * A site that is not bookmarked is returned as is. For a bookmarked site, the result is the
	 * last loaded site whose URL matches no cell's item, ignoring case, or null if every one is
	 * shown. Example: sites [A, B, C] with cells showing A and B gives C.
	 */
	public HistoryItem findUniqueSite(HistoryItem site) {
		HistoryItem otherUniqueSite = null;
		
		if (items == null) {
			return null;
		}
		
		loadCachedUrls(false);
		
		boolean bBookmarked = BrowserEngine.getInstance().getBookmarkHelper().isBookmarked(site);
		
		if (bBookmarked) {
			List<HistoryItem> sites = loadSites();
			
			int sitesSize = sites != null ? sites.size() : 0;
			int itemsSize = items.size();
			
			// The last site that is not shown by any item wins
			for (int j=0; j<sitesSize; j++) {
				HistoryItem bookmarkItem = sites.get(j);
				boolean bItemFound = false;
				
				for (int i=0; i<itemsSize; i++) {
					HistoryItem item = items.get(i).item;
					
					if (item != null && bookmarkItem.url.equalsIgnoreCase(item.url)) {
						bItemFound = true;
						break;
					}
				}
				
				if (!bItemFound) {
					otherUniqueSite = bookmarkItem;
				}
			}
			
			// The loaded sites are also queued for favicon preloading.
			collectIconUrls(sites);
		}
		else {
			otherUniqueSite = site;
		}
		
		return otherUniqueSite;
	}
	
	/**
	 * Views are rebuilt only when the cell list is empty. Otherwise initViews would add a second
	 * set of rows.
	 */
	public void ensureViews() {
		if (items == null || items.size() <= 0) {
			initViews(this.getContext());
		}
	}
	
	/**
	 * The parameter is the target set. URLs cached but absent from it are deleted (2), and target
	 * URLs not cached yet are fetched and saved (1). Example: cached {a, b} and target {b, c}
	 * delete a and save c. The disk scan runs first so the diff starts from what is on disk.
	 */
	void applyIconChanges(Set<String> oldIconUrls) {
		loadCachedUrls(false);
		
		HashMap<String, Integer> diffSet = diffUrlSets(cachedIconUrls, oldIconUrls);
		
		if (diffSet != null && diffSet.size() > 0) {
			String url = null;
			int state = 0;
			
			for (Map.Entry<String, Integer> entry : diffSet.entrySet()) {
				if (entry != null) {
					url = entry.getKey();
					state = entry.getValue();
					
					updateIconCache(state, url);
				}
			}
		}
	}
	
	/**
	 * The key is site.uid, falling back to site.url. Any site without a usable icon gets
	 * NavLinkView.defaultIcon.
	 */
	public Bitmap loadIcon(HistoryItem site) {
		Bitmap iconBitmap = null;
		
		if (site == null) {
			iconBitmap = NavLinkView.defaultIcon;
		}
		else {
			String url = site.uid;
			
			if (TextUtils.isEmpty(url)) {
				url = site.url;
			}
			
			if (TextUtils.isEmpty(url)) {
				iconBitmap = NavLinkView.defaultIcon;
			}
			else {
				// Novel URLs share one static bitmap, which is rebuilt when it is missing or
				// recycled.
				if (url.startsWith("qb://ext/novel")) {
					if (NavLinkView.iconCache == null || NavLinkView.iconCache.isRecycled()) {
						Bitmap defIcon = ResourceHelper.getSizedBitmap(
								com.tencent.mtt.R.drawable.novel_launcher_icon, NavLinkView.iconSize, NavLinkView.iconSize);
				        NavLinkView.iconCache = defIcon;
					}
			        
			        iconBitmap = NavLinkView.iconCache;
				}
				else {
					try {
						NavIconCache iconManager = BrowserEngine.getInstance().getHomepageDataManager();
						iconBitmap = iconManager.loadIconBitmap(url, true);
						
						// A favicon on disk is tried only when the icon manager has no bitmap and
						// is not ready yet.
						if (iconBitmap == null && !iconManager.isReady) {
							iconBitmap = BrowserFileHelper.loadFavicon(url, site.hash);
						}
					}
					catch (Exception e) {
						
					}
					catch (OutOfMemoryError e) {
						
					}
					
					if (iconBitmap == null) {
						iconBitmap = NavLinkView.defaultIcon;
					}
				}
			}
		}
		
		return iconBitmap;
	}
	
	/**
	 * Cells past the end of the site list are bound to null. Returns true when any cell's bindItem
	 * returned true. Only then are icons preloaded and a layout requested.
	 */
	public boolean bindItems() {
		List<HistoryItem> sites = loadSites();
		
		final int size = sites != null ? sites.size() : 0;
		
		final List<HistoryItem> sitesFinal = sites;
		this.sites = sitesFinal;
		
		this.ensureViews();
		
		boolean bNeedLayout = false;
		final int itemCnt = items.size();
		
    	Set<String> iconUrls = new HashSet<String>();
		
		String url = null;
		
    	for (int i=0; i<itemCnt; i++) {
    		NavLinkView item = items.get(i);
    		boolean bTemp = false;
    		
    		if (i < size) {
    			HistoryItem site = sites.get(i);
    	    	bTemp = item.bindItem(site);
    	    	
    	    	if (site != null) {
    	    		url = site.uid;
    	    		
    	    		if (!StringUtils.isEmpty(url)) {
    	    			iconUrls.add(url);
    	    		}
    	    	}
    		}
    		else {
    			bTemp = item.bindItem((HistoryItem) null);
    		}

    		bNeedLayout |= bTemp;
    	}
    	
    	// Visible rows: 0 sites shows only the first row with the title (style 8), 1-2 show one
    	// row, 3-4 show two and 5 or more show three. Example: 3 sites shows rows one and two,
    	// with cells 3 to 5 bound to null.
    	if (size == 0) {
    		firstRow.setVisibility(View.VISIBLE);
    		secondRow.setVisibility(View.GONE);
    		thirdRow.setVisibility(View.GONE);
    		
    		this.applyStyle(8);
    	}
    	else if (size <= 2) {
            firstRow.setVisibility(View.VISIBLE);
            secondRow.setVisibility(View.GONE);
            thirdRow.setVisibility(View.GONE);
            
            this.applyStyle(0);
        }
        else if (size > 2 && size <= 4) {
        	firstRow.setVisibility(View.VISIBLE);
            secondRow.setVisibility(View.VISIBLE);
            thirdRow.setVisibility(View.GONE);
            
            this.applyStyle(0);
        }
        else {
        	firstRow.setVisibility(View.VISIBLE);
            secondRow.setVisibility(View.VISIBLE);
            thirdRow.setVisibility(View.VISIBLE);
            
            this.applyStyle(0);
        }
        
        if (bNeedLayout) {
        	preloadIcons(iconUrls);
        	
        	requestLayout();
        }
    	
    	return bNeedLayout;
	}
	
	@Override
	public void switchSkin() {
		super.switchSkin();
		
		// Set after super.switchSkin so that this background colour is the one that stays.
		this.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_home_nav_frequent_visit_bkg_normal));
	}

	/**
	 * Returns the list from the last bindItems() call, or null before the first one.
	 */
	public List<HistoryItem> getItems() {
		return sites;
	}
	
	/**
	 * The config tabs are returned once the config is loaded, otherwise up to six top items from
	 * the bookmark helper.
	 */
	public List<HistoryItem> loadSites() {
		return HomepageConfig.getInstance().isLoaded() ?
				HomepageConfig.getInstance().tabs :
				BrowserEngine.getInstance().getBookmarkHelper().getTopItems(6);
	}

	/**
	 * Runs on the calling thread, reached through FrequentVisitPage.onHidden. It brings the saved
	 * favicons into line with the current sites' uids and does nothing when loadSites returns
	 * null.
	 */
	public void syncIcons() {
		Set<String> iconUrls = new HashSet<String>();
		String url = null;
		List<HistoryItem> sites = loadSites();
		
		if (sites != null) {
	    	for (HistoryItem site : sites) {
	    		if (site == null) {
	    			continue;
	    		}
	    		url = site.uid;
	    		
	    		if (!StringUtils.isEmpty(url)) {
	    			iconUrls.add(url);
	    		}
	    	}
    	
			try {
				applyIconChanges(iconUrls);
			}
			catch (Exception e) {
				
			}
		}
	}

}
