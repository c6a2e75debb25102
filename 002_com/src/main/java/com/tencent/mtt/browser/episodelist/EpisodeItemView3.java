/*
 * One row of the episode list: a checkable card holding a title and a selection icon. setEpisode
 * resets the card and decides whether to grey it out. That choice depends on whether this is the
 * current episode, on the manager's pending refresh, on an existing download task for the source
 * URL, and on downloadability. It then picks the title, sets the checked state from the
 * EpisodeManager, and refreshes the icon. onClick passes clicks on to the parent handler and then
 * updates the icon.
 */
package com.tencent.mtt.browser.episodelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.video.episode.EpisodeManager;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

public class EpisodeItemView3 extends EpisodeItemView2
{
	private static final int indicatorWidth = ResourceHelper.getDimensionPixelSize(R.dimen.kn);
	private static final int indicatorHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ko);
	public static final int topMargin = BrowserEngine.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.a6i);
	public static final int itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_list_item_height);
	public static final int sideMargin = BrowserEngine.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.a6i);
	/**
	 * The adapter uses this for every row height and offset. It must equal the card's top margin
	 * plus its height, with no bottom margin, as set in initViews.
	 */
	public static final int totalHeight = topMargin + itemHeight;
	/**
	 * Carries the bound episode as its tag, and is the view this item listens to for clicks.
	 */
	private CheckableRelativeLayout itemCard;
	private ThemeTextView titleLabel;

	public EpisodeItemView3(Context context)
	{
		super(context);
		itemCard = new CheckableRelativeLayout(getContext());
        titleLabel = new ThemeTextView(getContext());
		setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		initViews();		
	}

	/**
	 * The icon shows the selected drawable only while the card's isChecked() returns true; otherwise
	 * the icon is cleared.
	 */
	private void toggleSelect(View v)
	{
		if(v instanceof CheckableRelativeLayout){
			CheckableRelativeLayout item = (CheckableRelativeLayout)v;
			if(item.isChecked()){
				selectIcon.setImageDrawable(ResourceHelper.getDrawable(
						com.tencent.mtt.R.drawable.theme_item_selected_normal));							
			}else{
				selectIcon.setImageDrawable(null);
			}
		}
	}
	
	private void initViews()
	{
		RelativeLayout.LayoutParams selectedIc = new RelativeLayout.LayoutParams(indicatorWidth, indicatorHeight);
		selectedIc.rightMargin = (ResourceHelper.getDimensionPixelSize(R.dimen.a6o));
        selectIcon.setClickable(false);
        // In night mode the icon alpha is set to 102 of 255.
        if(BrowserEngine.getInstance().getLoader().isNightMode())
        {
        	selectIcon.setAlpha(102);
        }
		RelativeLayout.LayoutParams tLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        titleLabel.setSingleLine();
        titleLabel.setGravity(Gravity.CENTER_VERTICAL);
        titleLabel.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
        titleLabel.setClickable(false);
        titleLabel.setBackgroundColor(0);
        tLp.leftMargin = (ResourceHelper.getDimensionPixelSize(R.dimen.a6o));
        // The right margin reserves the indicator's width, so the title does not run under the
        // icon.
        tLp.rightMargin = (ResourceHelper.getDimensionPixelSize(R.dimen.a6k)) + indicatorWidth;
	   titleLabel.setTextColorKey("theme_color_setting_item_text");
        RelativeLayout.LayoutParams iLp = new RelativeLayout.LayoutParams(-1, itemHeight);
        itemCard.addView(titleLabel, tLp);
        selectedIc.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        selectedIc.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        itemCard.addView(selectIcon, selectedIc);
        itemCard.setBackgroundNormalPressIds("theme_item_bg_normal", ViewBackgroundHelper.NONE,
                "theme_setting_item_bkg_pressed", ViewBackgroundHelper.NONE);
        itemCard.setOnClickListener(this);
        itemCard.setClickable(true);
        // There is no bottom margin, so the row is exactly topMargin + itemHeight, which equals
        // totalHeight.
        iLp.setMargins(sideMargin, topMargin, sideMargin, 0);
        addView(itemCard, iLp);
	}

	/**
	 * Disables and unchecks the card and switches the title to a muted colour key.
	 */
	private void greyOut(){
		titleLabel.setTextColorKey("theme_common_color_a4");
		itemCard.setEnabled(false);
		itemCard.setChecked(false);
	}

	public void setEpisode(H5VideoEpisodeInfo episode)
	{
	    // Rows are reused by the adapter, so the card is re-enabled and the title colour reset
	    // before this episode's state is applied. A null episode returns here and keeps the
	    // previous title.
	    itemCard.setTag(episode);
	    itemCard.setClickable(true);
	    itemCard.setEnabled(true);
	    titleLabel.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_item_text));
        if (episode == null)
            return;
        EpisodeManager episodeMgr = BrowserEngine.getInstance().getEpisodeManager();
        if (episode.mIsCurrentEpisode)
        {
            // A task found for the manager's sourceUrl means a download already exists, and the
            // row is greyed.
            DownloadTask2 task = BrowserEngine.getInstance().getPluginManager().getTaskByUrl(episodeMgr.sourceUrl);
            // refreshPending is consumed once. The first current episode bound is checked and then
            // either added to the manager or greyed.
            if (episodeMgr.refreshPending)
            {
                itemCard.setChecked(true);
                episodeMgr.refreshPending = false;
                if (task != null) {
                    notifyEpisodeCleared();
                    greyOut();
                }
                else if(episode.hasEpisodes()){
                	if(isDownloadable(episode)){
                	    episodeMgr.addEpisode(episode);
                	    notifyEpisodeCleared();
                    }
                	else{
                	    notifyEpisodeCleared();
                	    greyOut();
                	}
                }
                else  if(!episode.hasEpisodes()){
                	// An episode with no episode list is added unless the URL has changed and it
                	// cannot be downloaded.
                	if(!episodeMgr.urlChanged || isDownloadable(episode)){
                	    episodeMgr.addEpisode(episode);
                	    notifyEpisodeCleared();
                	}
                	else{
                	    notifyEpisodeCleared();
                	    greyOut();
                	}
                }                
            }
            else
            {
                if (task != null) {
                    greyOut();
                }
                else if (!isDownloadable(episode)) {
                    greyOut();
                }
            }
        }
        else
        {
            // Other episodes of drama type 1 are greyed when they cannot be downloaded. Other
            // drama types are greyed only if the URL has also changed.
            if ((episode.mDramaType ==1) && !isDownloadable(episode)) {
                greyOut();
            }
            else if((episode.mDramaType !=1) &&(episodeMgr.urlChanged) && (!isDownloadable(episode))){
                greyOut();
            }
        }
        // The title is mTitle when present and the subId otherwise. mDramaName replaces it when
        // the drama type is not 1 or mListItemShowType is 0.
        String titleText = "";
        if (!TextUtils.isEmpty(episode.mTitle))
            titleText = episode.mTitle;
        else
            titleText = episode.mSubId + "";
        if(episode.mDramaType != 1){
            titleText = episode.mDramaName;
        }
        if(episode.mListItemShowType == 0){
            titleText = episode.mDramaName;
        }
        titleLabel.setEllipsize(TextUtils.TruncateAt.END);
        titleLabel.setText(titleText);
        // The checked state is recomputed here, so any earlier check lasts only if the manager
        // lists the episode and it is not downloading.
        if ((episodeMgr.indexOf(episode) != -1) && !episodeMgr.isDownloading(episode))
        {
            itemCard.setChecked(true);
        } else {
        	itemCard.setChecked(false);
        }
        // Runs after the checked state is final, so the icon matches it.
        toggleSelect(itemCard);
        forceLayout();
        invalidate();

	}

	@Override
	public void onClick(View v)
	{
		CheckableRelativeLayout item = (CheckableRelativeLayout)v;
		// Clicks on a card that is not clickable are ignored.
		if(item.isClickable()){
	         super.onClick(v);
	         toggleSelect(v);
		}
	}

}
