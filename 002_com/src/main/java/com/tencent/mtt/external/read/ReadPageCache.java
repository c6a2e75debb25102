/*
 * Builds and keeps the list of article entries for one reading page, each with a layout height
 * measured ahead of display. shouldRefresh pulls the next batch of ids from dataManager under
 * lock, turns each into a ReadItemInfo sized by applyPageLayout using the shared text widget,
 * places pinned articles at their channelId slots and updates indexById, currentId and lastPageId.
 * onPageLoad writes up to 15 entries to a file keyed by the address and subtype, and
 * prepareCurrent reads them back in the same order, so both must agree on the format.
 */
package com.tencent.mtt.external.read;

import android.text.TextUtils;
import android.widget.LinearLayout;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.news.article.NewsCardAdapter;
import com.tencent.mtt.external.news.article.ReadFocusHeaderView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ReadPageCache extends SummaryController {

	/**
	 * Upper bound on entries written by onPageLoad and read back by prepareCurrent.
	 */
	private final int maxCacheSize = 15;
	/**
	 * Pinned articles still waiting to be placed, each at the entries position given by its
	 * channelId; loaded on a reset refresh and null before the first one.
	 */
	private ArrayList<ReadArticleInfo> pinnedItems = null;

	public ReadPageCache(ReadInstance ins) {
		super(ins);
		startWorker();
	}
	
	/**
	 * Returns null for a null article; otherwise wraps it, marks it selected and lays it out,
	 * whereas createPageById leaves selected unset.
	 */
	private ReadItemInfo createPage(ReadArticleInfo info, int position, boolean doLayout, int subtype) {
		ReadItemInfo _info = new ReadItemInfo();
		if (info == null) { _info = null; }
		else {
			_info.article = info;
			_info.selected = true;
			applyPageLayout(_info, info, position, doLayout, subtype);
		}
		return _info;
	}
	
	/**
	 * Looks the article up by its id as a string under currentKey; an unknown id yields null,
	 * which every caller skips.
	 */
	private ReadItemInfo createPageById(Long timestamp, int position, boolean doLayout, int subtype) {
		ReadItemInfo _info = new ReadItemInfo();

		//一条新闻对应一篇文章
		//这里要把 info封装一下 
		ReadArticleInfo readArticleInfo = findPageInfo(timestamp + "",currentKey);
		if(readArticleInfo == null){
			_info = null;
		}else{
			_info.article = readArticleInfo;
			applyPageLayout(_info, readArticleInfo, position, doLayout, subtype);
		}
		return _info;
	}
	
	/**
	 * Adds only when no entry has the same articleId, compared case-insensitively; a null article
	 * or an out-of-range position throws and is caught, leaving entries unchanged.
	 */
	private void insertPage(ReadItemInfo info, int position) {
		try {
			boolean available = false;
			for(ReadItemInfo _info : entries) {
				if (_info.article.articleId.equalsIgnoreCase(info.article.articleId)) {
					available = true;
					break;
				}
			}
			if (!available) { entries.add(position, info); }
		} catch (Exception e) {}
	}

	/**
	 * Width is the screen width less two side paddings and two inner paddings, less an image
	 * column when extraInfo is set; for example 1080 - 2*30 - 2*20 = 980 without an image. Only
	 * offset and size are written, so callers set index first.
	 */
	private void measureTitleOnly(ReadItemInfo info, ReadArticleInfo itemInfo) {
		boolean isLargeScreen = ReadManager.isLargeScreen();
		int pageWidth = BrowserEngine.getInstance().getWidth2() - NewsCardAdapter.SIDE_PADDING * 2 - NewsCardAdapter.INNER_HORIZONTAL_PADDING * 2;
		if (!TextUtils.isEmpty(itemInfo.extraInfo)) {
			pageWidth -= (NewsCardAdapter.CENTER_IMAGE_WIDTH + NewsCardAdapter.IMAGE_RIGHT_MARGIN);
		}
		
		// The layout params are applied before measuring so the widget wraps text at pageWidth.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		widget.setLayoutParams(lp);

		if (isLargeScreen) { 
			widget.setTextSize(NewsCardAdapter.LARGE_TITLE_TEXT_SIZE); 
		} else {
			widget.setTextSize(NewsCardAdapter.TITLE_TEXT_SIZE);
		}
		
		widget.setEllipsize(TextUtils.TruncateAt.END);
		widget.setMaxLines(2);
		widget.setLineSpacing(NewsCardAdapter.TITLE_LINE_SPACING, 1.0f);
		widget.setText(itemInfo.coverImage);
		widget.measureHeight(pageWidth);
		// Stores the measured line count of the title, not a height.
		info.offset = widget.getLineCount();
		info.size = 0;
	}
	
	/**
	 * Sums a height into pos: title bottom margin, title height at up to 3 lines, abstract height
	 * at up to 2 lines, abstract bottom margin, one header text line plus 3, two vertical margins
	 * and 1, plus UNREAD_TOP_GAP for an unshown text-only first row; the sum becomes index.
	 */
	private void measureTitleAndBody(ReadItemInfo info, ReadArticleInfo itemInfo, int postion) {
		boolean isLargeScreen = ReadManager.isLargeScreen();
		int pageWidth = 0;
		int pos = 0;

		pageWidth = BrowserEngine.getInstance().getWidth2() - NewsCardAdapter.HORIZONTAL_MARGIN * 2;
		if (!TextUtils.isEmpty(itemInfo.extraInfo)) {
			if (isLargeScreen) {
				pageWidth -= (NewsCardAdapter.TEXT_RIGHT_MARGIN + NewsCardAdapter.LARGE_IMAGE_WIDTH);
			} else {
				pageWidth -= (NewsCardAdapter.TEXT_RIGHT_MARGIN + NewsCardAdapter.SMALL_IMAGE_WIDTH);
			}
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		widget.setLayoutParams(lp);
		
		if (isLargeScreen) { 
			widget.setTextSize(NewsCardAdapter.LARGE_TITLE_TEXT_SIZE); 
		} else {
			widget.setTextSize(NewsCardAdapter.TITLE_TEXT_SIZE);
		}
		
		// title
		if (ReadManager.getInstance().isSmallScreen()) { pos += NewsCardAdapter.LARGE_TITLE_BOTTOM_MARGIN; }
		else { pos += NewsCardAdapter.TITLE_BOTTOM_MARGIN; }

		widget.setMaxLines(3);
		widget.setEllipsize(TextUtils.TruncateAt.END);
		widget.setLineSpacing(NewsCardAdapter.TITLE_LINE_SPACING, 1.0f);
		widget.setText(itemInfo.coverImage);
		pos += widget.measureHeight(pageWidth);
		
		if (isLargeScreen) {
			widget.setTextSize(NewsCardAdapter.LARGE_ABSTRACT_TEXT_SIZE);
		} else {
			widget.setTextSize(NewsCardAdapter.ABSTRACT_TEXT_SIZE);
		}
		
		widget.setMaxLines(2);
		widget.setEllipsize(TextUtils.TruncateAt.END);
		widget.setLineSpacing(NewsCardAdapter.ABSTRACT_LINE_SPACING, 1.0f);
		widget.setText(itemInfo.tagName);
		pos += widget.measureHeight(pageWidth);

		if (ReadManager.getInstance().isSmallScreen()) { pos += NewsCardAdapter.LARGE_ABSTRACT_BOTTOM_MARGIN; }
		else { pos += NewsCardAdapter.ABSTRACT_BOTTOM_MARGIN; }

		pos += (StringUtils.getStringHeight(ReadFocusHeaderView.headerTextSize) + 3);
				
		pos += NewsCardAdapter.VERTICAL_MARGIN * 2;
		pos += 1;

		boolean firstRow = false;
		// Only a text-only row at position 0 on a page not yet shown counts as the first row.
		if (postion == 0 && TextUtils.isEmpty(itemInfo.extraInfo) && !params.shown) { firstRow = true; }
		if (firstRow) { pos += NewsCardAdapter.UNREAD_TOP_GAP; }
		info.index = pos;
		// 3 and 2 match the title and abstract max lines used above.
		info.offset = 3;
		info.size = 2;
	}
	
	/**
	 * Subtypes 1 and 3 differ only for a first row with extraInfo: subtype 3 gets ITEM_SPACING
	 * plus BOTTOM_PADDING with 3 and 2, subtype 1 gets imageItemHeight plus BOTTOM_PADDING once
	 * shown and not auto-playing, else LARGE_ITEM_SPACING, with 2 and 2.
	 */
	private void applyPageLayout(ReadItemInfo info, ReadArticleInfo itemInfo, int postion, boolean doLayout, int subtype) {
		// the item height depends on the subtype, the position and whether the article has an image
		if (itemInfo != null && doLayout) {
			if (subtype == 3) {
				if (postion == 0) {
					if (TextUtils.isEmpty(itemInfo.extraInfo)) {
						// A shown page adds BOTTOM_PADDING, an unshown one UNREAD_TOP_GAP;
						// measureTitleOnly then fills offset and size but keeps this index.
						if (params.shown) { info.index = NewsCardAdapter.textItemHeight + NewsCardAdapter.BOTTOM_PADDING; } 
						else { info.index = NewsCardAdapter.textItemHeight + NewsCardAdapter.UNREAD_TOP_GAP; }
						measureTitleOnly(info, itemInfo);
					} else {
						info.index = NewsCardAdapter.ITEM_SPACING + NewsCardAdapter.BOTTOM_PADDING;
						info.offset = 3;
						info.size = 2;
					}
				} else {
					if (TextUtils.isEmpty(itemInfo.extraInfo)) {
						info.index = NewsCardAdapter.textItemHeight;
					} else {
						info.index = NewsCardAdapter.imageItemHeight;
					}
					measureTitleOnly(info, itemInfo);
				}
			}else if(subtype == 2){
				// An image first row gets a fixed height, and offset and size are not set for it;
				// every other row is measured with its preview text.
				if ((postion == 0 && !TextUtils.isEmpty(itemInfo.extraInfo))) {
					info.index = NewsCardAdapter.ITEM_SPACING + NewsCardAdapter.BOTTOM_PADDING;
				} else {
					measureWithPreview(info, itemInfo, postion);
				}
			}
			else {
				if (subtype == 1) {
					if (postion == 0) {
						if (TextUtils.isEmpty(itemInfo.extraInfo)) {
							if (params.shown) { info.index = NewsCardAdapter.textItemHeight + NewsCardAdapter.BOTTOM_PADDING; } 
							else { info.index = NewsCardAdapter.textItemHeight + NewsCardAdapter.UNREAD_TOP_GAP; }
							measureTitleOnly(info, itemInfo);
						} else {
							if (params.shown && !params.autoPlay) {
								info.index = NewsCardAdapter.imageItemHeight + NewsCardAdapter.BOTTOM_PADDING;
							} else {
								info.index = NewsCardAdapter.LARGE_ITEM_SPACING;
							}
							info.offset = 2;
							info.size = 2;
						}
					} else {
						if (TextUtils.isEmpty(itemInfo.extraInfo)) {
							info.index = NewsCardAdapter.textItemHeight;
						} else {
							info.index = NewsCardAdapter.imageItemHeight;
						}
						measureTitleOnly(info, itemInfo);
					}
				} else {
					// Any other subtype measures title and abstract, except an image first row,
					// which gets a fixed ITEM_SPACING.
					if (postion == 0 && !TextUtils.isEmpty(itemInfo.extraInfo)) {
						info.index = NewsCardAdapter.ITEM_SPACING;
						info.offset = 3;
						info.size = 2;
					} else {
						measureTitleAndBody(info, itemInfo, postion);
					}
				}
			}
		} else { info.index = 0; }
	}

	/**
	 * Measures title (up to 2 lines) and preview text (up to 8 lines) plus margins, header line,
	 * side gaps and padding. A text-only row uses that sum as index; a row with extraInfo uses
	 * previewImageItemHeight, plus one title line when the title wraps, e.g. a 96-high two-line
	 * title gives pos1 48 and index previewImageItemHeight + 48.
	 */
	private void measureWithPreview(ReadItemInfo info, ReadArticleInfo itemInfo, int position) {
		int pos = 0;
		int titleLine = 0;
		int pageWidth = 0;
		int pos1=0;
		
		boolean isLargeScreen=ReadManager.isLargeScreen();
		pageWidth=BrowserEngine.getInstance().getWidth2()-NewsCardAdapter.SIDE_PADDING*2-NewsCardAdapter.INNER_HORIZONTAL_PADDING*2;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		widget.setLayoutParams(lp);
		if (isLargeScreen) { 
			widget.setTextSize(NewsCardAdapter.LARGE_TITLE_TEXT_SIZE); 
		} else {
			widget.setTextSize(NewsCardAdapter.TITLE_TEXT_SIZE);
		}
		widget.setMaxLines(2);
		widget.setEllipsize(TextUtils.TruncateAt.END);
		widget.setLineSpacing(NewsCardAdapter.TITLE_LINE_SPACING, 1.0f);
		widget.setText(itemInfo.coverImage);
		pos += widget.measureHeight(pageWidth);
		
		titleLine = widget.getLineCount();
		// Guards the division when the title measured no lines, leaving pos1 at 0.
		if (titleLine > 0) {
			pos1 = pos / titleLine;
		}
		
		if (ReadManager.getInstance().isSmallScreen()) { pos += NewsCardAdapter.LARGE_TITLE_BOTTOM_MARGIN; }
		else { pos += NewsCardAdapter.TITLE_BOTTOM_MARGIN; }
        
        if (isLargeScreen) { 
			widget.setTextSize(NewsCardAdapter.LARGE_JOKE_ABSTRACT_TEXT_SIZE); 
		} else {
			widget.setTextSize(NewsCardAdapter.JOKE_ABSTRACT_TEXT_SIZE);
		}
		widget.setMaxLines(8);
		widget.setEllipsize(TextUtils.TruncateAt.END);
		widget.setLineSpacing(NewsCardAdapter.JOKE_LINE_SPACING, 1.0f);
		widget.setText(itemInfo.tagName);
		pos += widget.measureHeight(pageWidth);
		
		if (ReadManager.getInstance().isSmallScreen()) { pos += NewsCardAdapter.LARGE_ABSTRACT_BOTTOM_MARGIN; }
		else { pos += NewsCardAdapter.ABSTRACT_BOTTOM_MARGIN; }
		
		
		pos += (StringUtils.getStringHeight(ReadFocusHeaderView.headerTextSize) + 3);
		
		pos += NewsCardAdapter.SIDE_GAP * 2;
		
		boolean firstRow = false;
		if (position == 0 && TextUtils.isEmpty(itemInfo.extraInfo) && !params.shown) { firstRow = true; }
		if (firstRow) { pos += NewsCardAdapter.UNREAD_TOP_GAP; }
		pos += NewsCardAdapter.BOTTOM_PADDING * 2;
		if (TextUtils.isEmpty(itemInfo.extraInfo)) {
			info.index = pos;
		} else {
			info.index = NewsCardAdapter.previewImageItemHeight;
			if (titleLine >1) {
				info.index += pos1;
			}
		}
		// 2 and 8 match the title and preview max lines used above.
		info.offset = 2;
		info.size = 8;
	}
	
	/**
	 * Every page is laid out as position 1, so none gets first-row treatment; ids not found are
	 * skipped.
	 */
	private void appendItems(ArrayList<Long> temp, boolean doLayout) {
		for(int i = 0; i < temp.size(); i++) {
			ReadItemInfo _info = createPageById(Long.valueOf(temp.get(i)), 1, doLayout, params.subtype);
			if (_info != null) {this.addEntry(_info);}
		}
	}
	
	/**
	 * On a reset, the first id with a non-empty image url is placed before the others. For
	 * example, with pos 0 and ids a, b, c where only c has an image, the order becomes c, a, b,
	 * laid out at positions 0, 1 and 2.
	 */
	private void insertItems(boolean inverse, int pos, ArrayList<Long> temp, boolean doLayout) {
		int source = -1;
		
		// on a reset, the first article that has an image is put first
		if (inverse) {
			for(int i = 0; i < temp.size(); i++) {
				String imageUrl = dataManager.getImageUrl(temp.get(i)+"", params.shown);
				if(!TextUtils.isEmpty(imageUrl)){
					source = i;
					break;
				}				
			}
		}
		
		// source 0 means the first id already has an image, so the plain loop below keeps the
		// order unchanged.
		if (source > 0) {
			ReadItemInfo _info = createPageById(temp.get(source), 0, doLayout, params.subtype);
			// The moved page is always laid out as position 0, whatever pos was, while pos still
			// advances for the pages after it.
			if (_info != null) {this.addEntry(_info); pos++;}
			for (int i=0; i< temp.size(); i++) {
				
				if (i != source) {
					_info = createPageById(Long.valueOf(temp.get(i)), pos, doLayout, params.subtype);
					if (_info != null) { 
						addEntry(_info); 
						pos++;
					}
				}
			}
		} else {
			for(int i = 0; i < temp.size(); i++) {
				ReadItemInfo _info = createPageById(Long.valueOf(temp.get(i)), pos, doLayout, params.subtype);
				if (_info != null) { 
					addEntry(_info); 
					pos++;
				}
			}
		}
	}

	/**
	 * Maps each entry's timestamp to its index from pos to the end; earlier indexes are left as
	 * they were, and getReadCount reads this map.
	 */
	private void rebuildIndex(int pos) {
		int count = entries.size();
		for(int i = pos; i < count; i++) {
			long timestamp = entries.get(i).article.timestamp;
			indexById.put(timestamp, i);
		}
	}
	
	/**
	 * Inserts each pending pinned article whose channelId is below the current entry count, then
	 * drops as many items from the head of pinnedItems as were eligible. For example, with 10
	 * entries and channelIds 0 and 12, the first goes to index 0 and the second waits until a
	 * later refresh grows entries past 12.
	 */
	private void refreshPinned(boolean doLayout) {
		int count = 0;
		for(ReadArticleInfo info : pinnedItems) {
			if (info.channelId < entries.size()) {
				count++;
				ReadItemInfo _info = createPage(info, info.channelId, doLayout, params.subtype);
				if (_info != null) { insertPage(_info, info.channelId); }
			}
		}
		
		ArrayList<ReadArticleInfo> temp = new ArrayList<ReadArticleInfo>();
		for(int i = 0; i < count; i++) { temp.add(pinnedItems.get(i)); }
		for(ReadArticleInfo info : temp) { pinnedItems.remove(info); }
	}
	
	@Override
	protected boolean shouldRefresh(boolean doLayout, boolean reset) {
		synchronized (lock) {
			if (reset) {
				clear();
				if (pinnedItems != null) { pinnedItems.clear(); }
				pinnedItems = dataManager.getPinnedItems(currentKey);
			}
			
			// Fetching continues after currentId, which the end of this method moves to the last
			// fetched id.
			Long timestamp = currentId;
			ArrayList<Long> temp = null;
			
			// Weibo-type keys ask for 40 ids with layout and 30 without; other keys ask for
			// ReadUrlHelper.maxLoadCount.
			if (!dataManager.isNotWeiboType(currentKey)) {
				temp = dataManager.getNextIds(currentKey, timestamp, doLayout ? 40 : 30, params.shown);
			} else {
				temp = dataManager.getNextIds(currentKey, timestamp, ReadUrlHelper.maxLoadCount, params.shown);
			}
			
			boolean ret = false;
			// A null list returns false with nothing changed; an empty list still runs the steps
			// below and returns true.
			if (temp == null) { return ret; }
			else {
				int count = temp.size();
				int startpos = entries.size(), position = startpos;
			
				if (pinnedItems == null || pinnedItems.size() <= 0) { insertItems(reset, position, temp, doLayout); }
				else {
					ArrayList<Long> refreshList = new ArrayList<Long>();
					
					// Drops fetched ids that match a pinned article's timestamp, so refreshPinned
					// places that article instead and it is not listed twice.
					for(Long timestamp_value : temp) {
						boolean found = false;
						if (pinnedItems != null && pinnedItems.size() > 0) {
							for(ReadArticleInfo itemInfo : pinnedItems) {
								if (itemInfo.timestamp == timestamp_value.longValue()) { found = true; break; }
							}
						}
						if (!found) { refreshList.add(timestamp_value); }
					}
					
					// 如果第一条是置顶文章，那么刷新的新数据从第二条开始插入，这样才能保证置顶文章排在第一位
					if(reset && pinnedItems.get(0).channelId == 0){
						appendItems(refreshList, doLayout);
						refreshPinned(doLayout);
					}else{
						insertItems(reset, position, refreshList, doLayout);
						refreshPinned(doLayout);
					}
				}
				
				// Marks every fetched id, the pinned ones filtered out above included.
				dataManager.markIds(temp, 1, params.shown);
				// position is the entry count before this batch, so only the new tail is
				// re-indexed and re-measured.
				rebuildIndex(position);
				recalculateOffsets(position);
				if (temp.size() - 1 >= 0) { this.currentId = temp.get(temp.size() - 1); }
				if (reset && temp.size() > 0) {
					long firstId = temp.get(0).longValue();
					// lastPageId is recomputed only on a reset, from the first fetched id.
					lastPageId = dataManager.getNextSummaryTime(firstId, currentKey);
				}
				
				if (entries.size() < 0) {
					ret = false;
				} else {
					if (true) {
						reloadCurrent();
						ret = true;
					}
				}
			}
			
			return ret;
		}
	}


	@Override
	public int getReadCount(String url) {
		Long timestamp = StringUtils.parseLong(url, 0);
		int checkPos = -1;
		Integer integer = this.indexById.get(timestamp);
		if (integer != null) {
			checkPos = integer;
		}
		return checkPos;
	}

	@Override
	public void onStateChanged(boolean background) {
		boolean doLayout = params.shown;
		if (doLayout) {
			dataManager.requestList(0, currentKey, 0L, ReadUrlHelper.maxLoadCount, getLastPageId(), background, params.instanceId, doLayout, params.autoPlay);
		} else {
			dataManager.requestList(0, currentKey, 0L, ReadUrlHelper.maxLoadCount, dataManager.getSummaryId(currentKey, true).longValue(), background, params.instanceId, doLayout, params.autoPlay);
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		boolean doLayout = params.shown;
		dataManager.addCellListener(this);
		if (doLayout) {
			dataManager.requestPage(currentKey, getLastPageId(), ReadUrlHelper.maxLoadCount, params.instanceId, doLayout, params.autoPlay, false);
		} else {
			dataManager.requestPage(currentKey, dataManager.getSummaryId(currentKey, true).longValue(), ReadUrlHelper.maxLoadCount, params.instanceId, doLayout, params.autoPlay, false);
		}
	}

	@Override
	public void onPageUpdated(String url) {
		Long timestamp = StringUtils.parseLong(url, 0);
		boolean doLayout = params.shown;
		updateRemote(timestamp.longValue(), ReadUrlHelper.maxLoadCount, false, doLayout);
	}

	@Override
	public void onListLoaded(int prevLastOffset, boolean hasMore, ArrayList<Long> articles, PictureLoadOptions opts,ArrayList<RelatedItem> related, int totalSize) {
	
	}
	
	@Override
	protected void onPageLoad(String url) {
		long time1 = System.currentTimeMillis();
		if (entries != null && entries.size() > 0) {
			DataOutputStream output = null;
			File file = BrowserFileHelper.getDataSubFileLegacy(ReadManager.readPageKey(url, params.subtype, false));
			try {
				int count = 0;
				if (!file.exists()) {
					file.createNewFile();
				}
				
				// The write order here must match the read order in prepareCurrent.
				output = new DataOutputStream(FileUtils.openOutputStream(file));
				count = Math.min(entries.size(), maxCacheSize);
				output.writeLong(lastPageId);
				output.writeInt(count);
				
				for(int i = 0; i < count; i++) { writeEntry(entries.get(i), output); }
			} catch (IOException e) {
			} finally {
				if (output != null) { try { output.close(); } catch (Exception e) {} }
			}
		}
	}

	@Override
	protected void prepareCurrent(String url) {
		long time1 = System.currentTimeMillis();
		File file = BrowserFileHelper.getDataSubFileLegacy(ReadManager.readPageKey(url, params.subtype, false));
		if (file == null || !file.exists()) {
			file = BrowserFileHelper.getDataSubFileLegacy(ReadManager.readPageKey(url, params.subtype, true));
		}
		if (file != null && file.exists()) {
			DataInputStream input = null;
			try {
				input = new DataInputStream(FileUtils.openInputStream(file));
				lastPageId = input.readLong();
				int amount = input.readInt();
				
				for(int i = 0; i < amount && i < maxCacheSize; i++) {
					ReadItemInfo _info = readEntry(input);
					// the cache is dropped when its first article is no longer known
					if(i == 0 && findPageInfo(_info.article.articleId,currentKey)==null){
						lastPageId = 0L;
						break;
					}
					// Entries read back with selected false move currentId, so the last such entry
					// in the file decides where the next fetch starts.
					if (!_info.selected) {currentId = StringUtils.parseLong(_info.article.articleId, 0);}
					entries.add(_info);
					indexById.put(StringUtils.parseLong(_info.article.articleId, 0), entries.size() - 1);
				}
			} catch(Exception e) {
				// A truncated or unreadable file throws here, and clear() discards whatever was
				// loaded.
				clear();
			} finally {
				if (input != null) { try{ input.close(); } catch (IOException e) {} }
			}
		}
	}
	
}
