/*
 * Feeds an EditableListView with GeoVideoInfo rows in one of two modes. Home mode, after
 * setRadarInfo, builds a pinned location header from the RadarInfo and lists its top-level videos
 * under it. Detail mode, after setVideoGroup, lists one group's videos with no header. Data must
 * be set and loadVideos called before the list asks for counts. Whether header is null is what
 * shifts every position by one in the count, height, view-type and bind methods. Tapping a row
 * opens the video according to its type, and showGroups asks the owning RadarWindow to push the
 * group list.
 */
package com.tencent.mtt.browser.video.radar;

import MTT.GeoVideoInfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.video.sniff.SniffTask;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.video.export.H5VideoInfo;

import java.util.ArrayList;

public class GeoVideoAdapter extends EditableAdapter {

    private Context context;
    private RadarInfo data;
    /**
     * Set only by setVideoGroup; read by loadVideos in detail mode.
     */
    private RadarInfo.VideoGroup group;
    /**
     * Rows actually shown, after filtering; row position p maps to videos index p-1 when a header
     * exists.
     */
    private ArrayList<GeoVideoInfo> videos = new ArrayList<GeoVideoInfo>();
    /**
     * Null means no header row (detail mode, or before loadVideos); non-null adds one pinned row
     * at position 0.
     */
    private HeaderInfo header = null;
    private int itemHeight = ResourceHelper
            .getDimensionPixelSize(R.dimen.video_favorite_item_height);
    private RadarWindow listener = null;

    private EditableListView recyclerView;
    /**
     * Read once when the header view is created, so a later change does not reach an existing
     * LocationBarView.
     */
    private boolean hasNewVideos = false;
    /**
     * Turned on by setVideoGroup and never turned off here, so it decides which branch loadVideos
     * takes.
     */
    private boolean inDetailMode = false;
    /**
     * Passed to every VideoItemView.bind call.
     */
    public boolean selectable = false;

    public GeoVideoAdapter(Context ctx, RadarWindow listener, EditableListView editablerecyclerview) {
        super(editablerecyclerview);
        context = ctx;

        this.listener = listener;
        recyclerView = editablerecyclerview;
    }

    @Override
    public EditableItemBase createItemHolder(ViewGroup parent,
                                             int viewType) {
        EditableItemBase holder = new EditableItemBase();

        QBFrameLayout contentView = null;
        switch (viewType) {
            // View type for ordinary video rows, as returned by getItemViewType.
            case 73729:
                contentView = new VideoItemView(context, recyclerView, itemHeight);
                break;
            case 73730:
                // The header row stays pinned while the list scrolls.
                holder.setPinned(true);
                // header.height is read here; getItemViewType returns this type only when header
                // is non-null.
                contentView = new LocationBarView(this, context, recyclerView,
                        header.height, hasNewVideos);
                break;
            default:
                break;
        }

        holder.contentView = contentView;

        return holder;
    }


    /**
     * Keeps only items with non-null picUrl and url; for example 5 items with one missing url give
     * 4 rows. In home mode header.count is taken from data.videos before this filter, so it can
     * exceed the rows shown.
     */
    public void loadVideos() {
        if (inDetailMode) {
            header = null;
            ArrayList<GeoVideoInfo> items = group.videos;
            for (int i = 0; i < items.size(); i++) {
                GeoVideoInfo item = items.get(i);
                if (item != null && item.picUrl != null && item.url != null) {
                    videos.add(item);
                }
            }
        } else {
            header = new HeaderInfo();
            header.title = data.title;
            header.count = data.videos == null ? 0 : data.videos.size();
            header.expanded = data.expandable;
            if (header.expanded) {
                // Set only when the header is expandable and at least one group exists.
                hasNewVideos = data.groups != null && data.groups.size() > 0;
            } else {
                hasNewVideos = false;
            }

            ArrayList<GeoVideoInfo> items = data.videos;
            for (int i = 0; items != null && i < items.size(); i++) {
                GeoVideoInfo item = items.get(i);
                if (item != null && item.picUrl != null && item.url != null) {
                    videos.add(item);
                }
            }
        }
    }

    /**
     * Must come before loadVideos, which checks the mode flag.
     */
    public void setVideoGroup(RadarInfo.VideoGroup item) {
        inDetailMode = true;
        group = item;
    }

    public void setRadarInfo(RadarInfo radarInfo) {
        data = radarInfo;
    }

    @Override
    public void onBindCell(EditableItemBase holder,
                           final int position, int sub) {
        super.onBindCell(holder, position, sub);

        int type = getItemViewType(position);
        switch (type) {
            default:
                break;
            case 73729:
                if (holder.contentView != null
                        && holder.contentView instanceof VideoItemView) {
                    VideoItemView video_item = (VideoItemView) holder.contentView;
                    int index = position;
                    if (header != null) {
                        // Skips the header row: with a header, position 1 binds videos[0].
                        index = position - 1;
                    }

                    video_item.bind(videos.get(index), this.selectable);
                    video_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Recomputed from the captured position at click time. A position past
                            // the end is clamped to the last item: with a header, 3 videos and
                            // position 4, index 3 becomes 2.
                            int index = position;
                            if (header != null) index -= 1;

                            if (index >= videos.size()) {
                                index = videos.size() - 1;
                            }

                                GeoVideoInfo info = videos.get(index);

                                // Type 3 opens the url as a page, type 1 passes it as a video url
                                // to handleVideoInfo, and type 2 treats it as a web page url. Any
                                // other type opens nothing but still reports the stat below.
                                if (info.type ==  3) {
                                    BrowserEngine.getInstance().openUrlWithType(info.url, (byte)1, 33);
                                } else if (info.type ==  1) {
                                    H5VideoInfo h5VideoInfo = new H5VideoInfo();
                                    h5VideoInfo.mWebTitle = info.title;

                                    h5VideoInfo.mVideoUrl = info.url;
                                    BrowserEngine.getInstance().handleVideoInfo(h5VideoInfo);

                                } else if (info.type ==  2) {
                                    H5VideoInfo h5VideoInfo = new H5VideoInfo();
                                    h5VideoInfo.mWebTitle = info.title;
                                    h5VideoInfo.mWebUrl = info.url;

                                    // Sniffable domains go to the video handler; any other url
                                    // closes the top activity and is opened as a page.
                                    if (SniffTask.isSniffDomain(h5VideoInfo.mWebUrl)) {
                                        BrowserEngine.getInstance().handleVideoInfo(h5VideoInfo);
                                    } else {
                                        FunctionWindowManager.getInstance().finishTopActivity();
                                        BrowserEngine.getInstance().openUrlWithType(h5VideoInfo.mWebUrl, (byte)1, 33);
                                    }

                                }

                            // Reported after every row tap, whatever the type.
                            StatManager3.getInstance().reportBehaviorOnce("N324");

                        }
                    });
                }
                break;
            case 73730:
                if (holder.contentView != null
                        && holder.contentView instanceof LocationBarView) {
                    LocationBarView lv = (LocationBarView) holder.contentView;
                    // The header view is not clickable; it is refreshed from the current header
                    // title, count and expanded flag.
                    lv.setClickable(false);
                    lv.updateLocation(header.expanded, header.title, header.count);
                }
                break;

        }

    }

    @Override
    public int getBaseType(int position) {
        // Position 0 gets its own list style only when a header exists.
        if (header != null && position == 0)
            return 0;
        return 2147483543;
    }

    @Override
    public int getItemCount() {

        // With a header and 4 videos this gives 5.
        return videos.size() + (header != null ? 1 : 0);
    }

    @Override
    public int getItemHeight(int position) {
        if (header != null) {
            // Header row height for position 0, the common item height for all others.
            return position == 0 ? header.height : itemHeight;
        }
        return itemHeight;
    }

    @Override
    public int getTotalHeight() {
        // For example, header height plus 4 times itemHeight for 4 videos.
        return (header != null ? header.height : 0) + videos.size() * itemHeight;
    }

    @Override
    public int getItemViewType(int position) {
        if (header != null && position == 0)
            return 73730;

        return 73729;
    }

    public void showGroups() {
        if (listener != null) {
            // Passes data.groups, which only setRadarInfo provides.
            listener.showGroupList(data.groups);
        }
    }

    /**
     * Header state built by loadVideos in home mode; its height comes from the location bar
     * dimension resource.
     */
    private class HeaderInfo {
        public int height = ResourceHelper.getDimensionPixelSize(R.dimen.video_location_bar_height);
        public String title = "";
        public int count = 0;
        public boolean expanded = true;
    }

}
