/*
 * Callbacks for a loaded id list and for changed items, each carrying the previous last offset and
 * the picture load options.
 */
package com.tencent.mtt.external.read;

import java.util.ArrayList;
import java.util.List;

public interface PageLoadListener {
	public void onListLoaded(int prevLastOffset, boolean hasMore, 
							 ArrayList<Long> articles, PictureLoadOptions opts, 
							 ArrayList<RelatedItem> related, int totalSize);
	public void onItemsChanged(int prevLastOffset, int currentOffset, ReadFlags flags,
							   PictureLoadOptions opts, List<ReadArticleInfo> articles, int refreshType);
}
