/*
 * Lays out one page of episodes as a grid of checkable buttons under a range label. checkPress
 * rebuilds the label, pageSize / columnCount rows and pageSize buttons. setEpisodes rebuilds the
 * grid when the landscape flag or pageSize has changed. It then resets every button, sets tags,
 * titles and checked states from the EpisodeManager, hides unused rows and buttons, and sets the
 * container height from calcHeight. columnCount and pageSize are static and shared by every
 * instance; setColumnCount changes them, and lastPageSize lets each instance detect the change.
 */
package com.tencent.mtt.browser.episodelist;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.video.episode.EpisodeManager;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

import java.util.ArrayList;

public class EpisodeGridView extends EpisodeItemView2
{
    private Context context;
    private SkinLinearLayout gridContainer;
    private ThemeTextView groupLabel;
    private ArrayList<EpisodeItemView> episodeButtons = new ArrayList<EpisodeItemView>();
    private ArrayList<SkinLinearLayout> rowViews = new ArrayList<SkinLinearLayout>();
    // 行与行之间的间距
    public static final int rowGap = BrowserEngine.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.a6i);
    // grid两边的间距
    public static final int sideMargin = BrowserEngine.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.a6i);
    // 列与列之间的间距
    public static final int columnGap = BrowserEngine.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.a6g);
    public static final int groupLabelHeight = ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_gridview_group_label_height);
    public static final int itemHeight = BrowserEngine.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.video_episode_download_gridview_item_height);
    public static final int labelBottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6_);
    public static final int labelTopMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6g);
    /**
     * Holds the result of isLandscape at the last rebuild, and is compared against it in
     * setEpisodes.
     */
    public boolean nightMode = false;
    /**
     * Static and shared. After setColumnCount, pageSize is always three rows of columnCount.
     */
    public static int columnCount = 3;
    public static int pageSize = columnCount * 3;
    public int lastPageSize = pageSize;
    
    /**
     * Rounds the rows up. For 7 episodes in 3 columns there are 3 rows, giving label + both label
     * margins + 3 × itemHeight + 2 × rowGap + rowGap / 2. A count of zero or less returns 0.
     */
    public static int calcHeight(int episodeCount)
    {
    	int result = 0;
    	
    	if(episodeCount > 0){
	    	int rowCount = episodeCount / columnCount;
	    	
	    	if(episodeCount % columnCount > 0){
	    		rowCount += 1;
	    	}
	
	    	// 获取元素的总共的高度
	    	int contentHeight = groupLabelHeight + labelBottomMargin + labelTopMargin + rowCount * itemHeight; 
	    	// 行与行之间的间距总共是rowCount-1
	    	int cellGaps = (rowCount-1) * rowGap;
	    	// 总共的间距等于元素间距 + 最后一行的间距
	    	int gaps = cellGaps + rowGap / 2;
	    	result = contentHeight + gaps;  
    	}
    	    	
    	return result;
    }
    
    public static void setColumnCount(int count)
    {
        columnCount = count;
        // Tablets always get 3 columns, whatever count is passed.
        if (DeviceUtils2.isTablet())
        {
            columnCount = 3;
        }
        pageSize = columnCount * 3;
    }
    
    public EpisodeGridView(Context context)
    {
        super(context);
        this.context = context;
        gridContainer = new SkinLinearLayout(context);
        groupLabel = new ThemeTextView(context);
        init();
        // -1 is MATCH_PARENT for both dimensions.
        setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
    }

    private void init()
    {    	
        nightMode = BrowserEngine.getInstance().isLandscape();
        gridContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams gridlp = new LinearLayout.LayoutParams(-1, -1);
        // 保持两边的间距相同
        gridlp.leftMargin = sideMargin;
        gridlp.rightMargin = sideMargin;
        gridContainer.setLayoutParams(gridlp);
        this.checkPress();
        this.addView(gridContainer);
    }

    /**
     * The only place rows and buttons are created, so it must run before setEpisodes indexes
     * episodeButtons. The constructor runs it through init. The row count here is pageSize /
     * columnCount, which is 3.
     */
    private void checkPress()
    {
    	episodeButtons.clear();
        rowViews.clear();
        gridContainer.removeAllViews();
        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, groupLabelHeight);
        groupLabel.setTextColorKey("theme_color_setting_item_text");
        groupLabel.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.adz));
        labelLp.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.a6o), labelTopMargin, 0, labelBottomMargin);
        this.gridContainer.addView(groupLabel, labelLp);

        WindowManager wm = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);
        int deviceWidth = wm.getDefaultDisplay().getWidth();
        int deviceHeight = wm.getDefaultDisplay().getHeight();
        int gridWidth;
        // On tablets the grid is 35% of the longer screen side, so 2000×1200 gives 700. Phones use
        // the full width.
        if (DeviceUtils2.isTablet())
        {
            if (deviceWidth > deviceHeight)
            {
                gridWidth = (int) ((float)deviceWidth * 0.35f);
            }
            else
            {
                gridWidth = (int) ((float)deviceHeight * 0.35f);
            }
        }
        else
        {
            gridWidth = deviceWidth;
        }
        BrowserEngine.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.video_episode_download_gridview_item_width);
        // For example, a 1080 width with columnGap 20, sideMargin 30 and 3 columns gives (1080 −
        // 40 − 60) / 3 = 326.
        int middleColumnWidth = (gridWidth - (columnCount - 1) * columnGap - sideMargin*2) / columnCount;
        
        for (int i = 0; i < pageSize / columnCount; i++)
        {
            // 注意：最后一行的间距是rowGap/2
            SkinLinearLayout ll = new SkinLinearLayout(context);
            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight,1);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            // Index 2 is the last of the three rows. Its half gap matches the rowGap / 2 term in
            // calcHeight.
            if(i==2){
            	rlp.bottomMargin = rowGap / 2;
            }
            else{
            	rlp.bottomMargin = rowGap;
            }
            rowViews.add(ll);
            gridContainer.addView(ll, rlp);
        }
        
        for (int i = 0; i < pageSize; i++)
        {
        	EpisodeItemView item = null;

            item = new EpisodeItemView(i, middleColumnWidth, columnCount);
            // 第一个和最后一个布局对齐排列
            LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                    ,LinearLayout.LayoutParams.MATCH_PARENT,1);
        	// The first column gets the full gap on its left, the middle column half a gap on each
        	// side, and the third column the full gap on its right. Any column index of 3 or more
        	// gets no margin.
        	if(i % columnCount == 0){
        	    llp.leftMargin = columnGap;
        	}
        	else if(i % columnCount == 1){
        	    llp.leftMargin = columnGap/2;
        	    llp.rightMargin = columnGap/2;
        	}
        	else if(i % columnCount == 2) {
        	    llp.rightMargin = columnGap;
        	}
        	// i / columnCount picks the row. For example, with 3 columns button 4 goes in row 1.
        	rowViews.get(i/columnCount).addView(item, llp);
            episodeButtons.add(item);
            item.setOnClickListener(this);
        }
    }

    public void setEpisodes(ArrayList<H5VideoEpisodeInfo> episodes1)
    {
    	if(nightMode != BrowserEngine.getInstance().isLandscape() || lastPageSize !=pageSize)
    	{
    	    nightMode = BrowserEngine.getInstance().isLandscape();
    	    lastPageSize = pageSize;
    		checkPress();
    	}
    	resetButtons();
    	EpisodeManager episodeMgr = BrowserEngine.getInstance().getEpisodeManager();
        // Episodes past pageSize are not shown.
        for(int i = 0; i < episodes1.size() && i < pageSize; i++)
        {
        	H5VideoEpisodeInfo episode = episodes1.get(i);
            EpisodeItemView item = episodeButtons.get(i);
            item.setTag(episode);
            // refreshPending is consumed by the first current episode bound, so only one button is
            // checked this way.
            if (episode.mIsCurrentEpisode && episodeMgr.refreshPending)
            {
                item.setChecked(true);
                episodeMgr.refreshPending = false;
                if (!isDownloadable(episode))
                    notifyEpisodeCleared();
            }
            String titleText = episode.mSubId + "";
            // An episode that cannot be downloaded is disabled and unchecked, even if it was just
            // checked above.
            if(!isDownloadable(episode)){
				item.setTitleColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a4));
                item.setEnabled(false);
                item.setChecked(false);
            }
            item.setTitle(titleText);
            // A current episode that is still checked is registered with the manager. Otherwise a
            // button is checked when the manager already lists the episode and it is not
            // downloading.
            if (episode.mIsCurrentEpisode && item.isChecked())
            {
                episodeMgr.addEpisode(episode);
                notifyEpisodeCleared();
            }
            else if ((episodeMgr.indexOf(episode) != -1) && !episodeMgr.isDownloading(episode))
                item.setChecked(true);
            item.updateCheckIcon();
        }
        // The label shows the first-to-last subId range, or the single subId when there is one
        // episode.
        if(episodes1.size() > 1){
        	groupLabel.setText(episodes1.get(0).mSubId + "-" + episodes1.get(episodes1.size()-1).mSubId );
        }
        else if(episodes1.size() >= 1){
        	groupLabel.setText(episodes1.get(0).mSubId + "");
        }

        int rowCount = episodes1.size() / columnCount;
        if(episodes1.size() % columnCount > 0){
        	rowCount++;
        }
        for(int i=0; i < rowViews.size(); i++){
        	rowViews.get(i).setVisibility(View.VISIBLE);
        	// The last visible row gets the half gap that calcHeight counts.
        	LinearLayout.LayoutParams rowLp = (LinearLayout.LayoutParams) rowViews.get(i).getLayoutParams();
        	// The last visible row, or the final row, gets the half gap that calcHeight counts.
        	rowLp.bottomMargin = (i == rowCount - 1 || i == rowViews.size() - 1) ? rowGap / 2 : rowGap;
        	rowViews.get(i).setLayoutParams(rowLp);
        }
        for(int i=0; i<episodeButtons.size(); i++){
        	episodeButtons.get(i).setVisibility(View.VISIBLE);
        }
        // Rows beyond those needed are GONE. For example, 4 episodes in 3 columns show 2 rows.
        for(int i= rowCount; i< 3; i++){
        	this.rowViews.get(i).setVisibility(View.GONE);
        }
        // Unused buttons are INVISIBLE rather than GONE, so the filled buttons keep their column
        // positions.
        for(int i = episodes1.size(); i< this.pageSize; i++){
        	this.episodeButtons.get(i).setVisibility(View.INVISIBLE);
        }                
        RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) this.gridContainer
				.getLayoutParams();
		// The height matches the row margins set above, so the container wraps exactly the visible
		// rows.
		rlp.height = calcHeight(episodes1.size());
		this.gridContainer.setLayoutParams(rlp);
    }


    public void resetButtons()
    {    	
        // Clears the check state and re-enables each button before setEpisodes applies new state
        // to the reused views.
        for (int i = 0; i < episodeButtons.size() && i < pageSize; i++)
        {
            episodeButtons.get(i).uncheck();
			episodeButtons.get(i).setEnabled(true);		
			episodeButtons.get(i).setChecked(false);
        }
    }

    @Override
    public void onClick(View v)
    {
    	// Clicks on disabled buttons are ignored.
    	if(v.isEnabled()){
	         super.onClick(v);
	         EpisodeItemView item = (EpisodeItemView) v;
	         item.updateCheckIcon();
    	}
    }

}
