/*
 * Holds one row of the video home and list pages. A row is either a header, placeholder or
 * shortcut marked only by viewType, title and height, or a watched-video entry filled from an
 * H5VideoHistoryInfo by bindHistoryInfo. Pages build these rows in display order, and
 * VideoListAdapter passes each one to an item view's bindData.
 */
package com.tencent.mtt.browser.video.radar;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.video.browser.export.data.H5VideoHistoryInfo;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;

/**
 *  历史item
 */
public class HistoryItem {
	
	public String title;
	/**
	 * Default row height; every builder in these pages overwrites it with its own dimension.
	 */
	protected int itemHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.a84);
	/**
	 * -1 means no type assigned yet; builders set the type that bindView switches on.
	 */
	public byte viewType = -1;
	public int totalEpisodes;
	public int totalTime = 0;
	public int playedTime = 0;
	public int maxSubId = 0;
	public int currentSubId = 0;
	public int setNum;
	public int maxSetNum;
	public String coverUrl = "";
	public boolean hasEpisodes = false;
	public int listShowType = -1;
	public int dramaType = 0;
	public int srcId = 0;
	/**
	 * Falls back to 1 when no history info, or no visibility info inside it, is bound.
	 */
	public int getMaxVideoSubId()
	{
		return this.historyInfo != null && this.historyInfo.mVisiInfo != null ? this.historyInfo.mVisiInfo.mMaxVideoSubId : 1;
	}
	public H5VideoHistoryInfo historyInfo;
	/**
	 * A null info leaves every field unchanged. Otherwise mDramaInfo, mCurrentEpisodeInfo and
	 * mVisiInfo are dereferenced without checks, so a bound info needs all three present.
	 */
	public void bindHistoryInfo(H5VideoHistoryInfo info){
		if(info == null){
			return;
		}
		historyInfo = info;
		title = info.mDramaInfo.mDramaName;
		hasEpisodes = info.mDramaInfo.hasEpisodes();
		totalEpisodes = info.mCurrentEpisodeInfo.mTotalCount;
		maxSubId = info.mCurrentEpisodeInfo.mMaxSubId;
		currentSubId = info.mCurrentEpisodeInfo.mCurrentSubId;
		setNum = info.mCurrentEpisodeInfo.mSetNum;
		totalTime = info.mCurrentEpisodeInfo.mTotalTime;
		playedTime = info.mCurrentEpisodeInfo.mPlayedTime;
		coverUrl =  info.mVisiInfo.mDramaCoverUrl;
		listShowType = info.mDramaInfo.mListItemShowType;
		maxSetNum = info.mCurrentEpisodeInfo.mMaxSetNum;
		dramaType = info.mDramaInfo.mDramaType;
		// Source id is derived from the drama id, not copied from the info.
		srcId = VideoDbUtils.getSrcFromDramaId(info.mDramaInfo.mDramaId);
	}
}
