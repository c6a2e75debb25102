/*
 * The followed-shows page. It reuses VideoSidePage but draws VideoFollowCard rows, reads the
 * favourites cursor, and uses item type 2 and page type 7. Clearing walks every listed row and
 * toggles following off for rows still marked favourite.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.database.Cursor;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;

/** The shows the user follows (page type 7); clearing it stops following them. */
public class VideoFollowPage extends VideoSidePage {
    public VideoFollowPage(Context context, RadarController host) {
        super(context, host);
        title = ResourceHelper.getStringById(R.string.video_home_favorite);
    }

    @Override
    VideoItemView2 createItemView(Context context, EditableListView listView) {
        return new VideoFollowCard(context, listView);
    }

    @Override
    protected Cursor loadCursor() {
        return BrowserEngine.getInstance().getVideoDataManager().getFavoriteVideos();
    }

    @Override
    byte getItemType() {
        // 2 marks followed-show rows, while the history page uses 1.
        return 2;
    }

    @Override
    public int getPageType() {
        return 7;
    }

    /** Following a followed show again stops following it. */
    @Override
    public void onDeleteItems() {
        // Walks all rows, not just chosen ones. A row is touched only if it has history info whose
        // visit info is still marked favourite.
        for (int i = 0; i < contentHolder.getItemCount(); i++) {
            HistoryItem item = ((VideoListAdapter) contentHolder).getItem4(i);
            if (item != null && item.historyInfo != null && item.historyInfo.mVisiInfo.isFavorite()) {
                BrowserEngine.getInstance().getVideoDataManager().chaseVideo(item.historyInfo.mDramaInfo, null);
            }
        }
        // Runs the page's visibility handler as if just shown, the same step the history page
        // takes after deleting.
        onVisibilityChanged(true);
    }

    @Override
    String getClearMessage() {
        return ResourceHelper.getStringById(R.string.video_favorite_hot_hint);
    }
}
