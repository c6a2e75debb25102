/*
 * A page that loads the episode list for the current video and shows it as either a grid or a
 * plain list. The constructor picks a sub id and starts a request through the video data manager.
 * When the manager calls back onReqEpisodesCompleted, and release() has not run, the panel queries
 * a cursor of episodes, may redirect once to the first page, and then replaces the loading view
 * with a recycler view using a grid or list adapter. The shared VideoRequestBoby returned by
 * getReqBody carries the drama id, sub id, web URL and request mode between these steps. The
 * header's title and hint are read from the first cursor row.
 */
package com.tencent.mtt.browser.video.episode2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.FileController;
import com.tencent.mtt.browser.file.FilePage;
import com.tencent.mtt.browser.file.FilePageParam;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataListener;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.data.VideoRequestBoby;
import com.tencent.mtt.video.browser.export.player.IH5VideoEpisoder;

public class EpisodeListPanel extends EpisodeFooterView implements FilePage,
        EpisodeLoadingView.RetryListener, IVideoDataListener{

    private Context context = null;
    private FilePageParam pageParam = null;
    private EditableListView recyclerView = null;
    private EpisodeListLoader adapter = null;
    private Cursor cursor;
    private H5VideoEpisodeInfo episodeInfo;
    private String webUrl;
    private VideoRequestBoby reqBody = null;
    /**
     * When true, initial loads never ask the data manager for network data.
     */
    private boolean localOnly;
    /**
     * Posts requests onto the main thread's queue, so a request always starts after the current
     * call has returned.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private EpisodeLoadingView loadingView;
    /**
     * Stays zero until redirectToFirstPage reads the first row's page number. After that,
     * handleEpisodesResult queries a page range instead of a sub id.
     */
    private int episodePageNo = 0;
    /**
     * Set to false once updateEpisodeInfo sees show type 2, and never set back to true.
     */
    private boolean ascending = true;
    /**
     * Set by release(). Requests that complete afterwards are ignored.
     */
    private boolean destroyed = false;
    private EpisodeDialog viewHolder;
    /**
     * Passed to both adapters. It is -1 when the category's video differs from the current one, or
     * when no episodes are reported.
     */
    private int subId = 0;
    private int listType;
    /**
     * Mirrors the state from onPageState. While it is true, size changes do not reset the list
     * type.
     */
    private boolean selected = false;

    EpisodeInfoListener listener;


    public EpisodeListPanel(Context context, boolean localOnly, H5VideoEpisodeInfo curEpisodeInfo,
                FilePageParam param, EpisodeDialog viewHolder,
                EpisodeInfoListener listener, H5VideoEpisodeInfo category, IH5VideoEpisoder iEpisodeBtnGetter) {
        super(context);
        this.viewHolder = viewHolder;
        this.localOnly = localOnly;
        episodeInfo = curEpisodeInfo;
        this.context = context;
        pageParam = param;
        this.listener = listener;
        if(episodeInfo != null){
            webUrl = episodeInfo.mWebUrl;
        }

        // listType 2 means landscape and 1 means portrait. setListType compares against this value.
        listType = BrowserEngine.getInstance().isLandscape() ? 2 : 1;
        setOrientation(LinearLayout.VERTICAL);


        // With a category and a current episode, the episode's sub id is used only if both share
        // the same video id, and -1 otherwise. With a category but no current episode, subId stays
        // 0. Without a category, it is 0 when the episode getter reports episodes and -1
        // otherwise, and any exception counts as no episodes.
        if(category != null){
            if(episodeInfo != null){
                if(TextUtils.equals(category.mVideoId,episodeInfo.mVideoId)){
                    subId = episodeInfo.mSubId;
                }else{
                    subId = -1;
                }
            }
        }else{
            boolean hasEpisodes = false;
            try{
                if(iEpisodeBtnGetter != null && iEpisodeBtnGetter.getEpisodeInfo() != null){
                    hasEpisodes = iEpisodeBtnGetter.getEpisodeInfo().hasEpisodes();
                }
            } catch (Exception e){
                hasEpisodes = false;
            }

            if(hasEpisodes){
                subId = 0;
            }else{
                subId = -1;
            }
        }

        // Must come last, because it reads localOnly, webUrl and episodeInfo, which are set above.
        loadInitialEpisodes();
    }

    /**
     * Clears the adapter's items and marks the panel destroyed, so a request still in flight is
     * dropped when it completes.
     */
    public void release() {
        if (adapter != null) {
            adapter.clearItems();
        }

        destroyed = true;
    }

    /**
     * With an open, non-empty cursor, the title becomes the drama name from the first row. The
     * hint shows a total when mMaxSubId equals mTotalCount, and otherwise the latest number
     * reached. Show type 2 uses period wording with mMaxSetNum, and other types use episode
     * wording with mMaxSubId. With no rows, the dialog's title string is shown and the hint is
     * hidden but keeps its space.
     */
    @Override
    public void updateHeader() {
        String eposodeTitle = ResourceHelper.getStringById(com.android.browserirob.R.string.video_episode_dlg_title);
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
            viewHolder.hintView.setVisibility(View.VISIBLE);
            // Moves the shared cursor to row 0. The grid adapter repositions it itself for each
            // row it binds.
            cursor.moveToFirst();
            H5VideoEpisodeInfo info = BrowserEngine.getInstance().getVideoDataManager().cursorToEpisodeInfo(cursor);
            String hint;
            if (info.mListItemShowType == 2) {
                if (info.mMaxSubId == info.mTotalCount)
                    hint = " — " + ResourceHelper.getString(com.android.browserirob.R.string.video_history_total_period, info.mTotalCount);
                else
                    hint = " — " + ResourceHelper.getString(com.android.browserirob.R.string.video_episode_refresh_period, info.mMaxSetNum);
            } else {
                if (info.mMaxSubId == info.mTotalCount)
                    hint = " — " + ResourceHelper.getString(com.android.browserirob.R.string.video_history_total_episode, info.mTotalCount);
                else
                    hint = " — " + ResourceHelper.getString(com.android.browserirob.R.string.video_episode_refresh_episode, info.mMaxSubId);
            }
            viewHolder.hintView.setText(hint);
            eposodeTitle = info.mDramaName;
        } else {
            viewHolder.hintView.setVisibility(View.INVISIBLE);
        }
        viewHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
        viewHolder.titleView.setText(eposodeTitle);
        viewHolder.categoryBar.forceLayout();
        viewHolder.categoryBar.invalidate();
    }

    public void updateFileCount(int count) {
    }

    /**
     * Type 1 (grid) and type 2 (list) set different left margins. Any other value leaves the
     * margin unchanged but still reapplies the layout params.
     */
    public void setTitleMargin(int type) {
        LinearLayout.LayoutParams titleLp = (LinearLayout.LayoutParams) viewHolder.titleView.getLayoutParams();
        if (type == 1) {
            titleLp.leftMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.video_episode_gridview_category_margin);
            viewHolder.categoryBar.forceLayout();
        } else if (type == 2) {
            titleLp.leftMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.video_episode_list_item_playing_btn_width);
            viewHolder.categoryBar.forceLayout();
        }
        viewHolder.titleView.setLayoutParams(titleLp);
    }

    /**
     * Acts only on an actual change. Because onReload is empty here, the only effect is the stored
     * type.
     */
    public void setListType(int type) {
        if (listType != type) {
            listType = type;
            onReload();
        }
    }

    /**
     * Returns true when the caller should stop: when no first item is found, or when the first
     * item is not on page 1. In the second case it requests that page again without network, in
     * mode 1, using the first item's web URL. Returns false only when the first item is already on
     * page 1. Whenever an item is found, episodePageNo is updated, so the next completion takes
     * the page-range branch.
     */
    private boolean redirectToFirstPage(Cursor cursor) {
        H5VideoEpisodeInfo firstInfo = BrowserEngine.getInstance().getVideoDataManager().getFirstItemInfo(cursor);
        if (firstInfo == null) return true;
        episodePageNo = firstInfo.mEpisodePageNo;
        if (episodePageNo == 1) return false;
        webUrl = firstInfo.mWebUrl;
        getReqBody().mReqMode = 1;
        requestEpisodes(false);
        return true;
    }

    /**
     * Shows the loading state at once but posts the data request to the main handler. Without a
     * data manager, the retry state is shown instead.
     */
    private void requestEpisodes(boolean allowNetWork){
        final IVideoDataManager dataManager = BrowserEngine.getInstance().getVideoDataManager();
        if (dataManager != null) {
            final boolean refresh = allowNetWork;
            showLoading();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dataManager.requestEpisodes(EpisodeListPanel.this,refresh);
                }
            });
        } else {
            loadingView.showRetry();
        }
    }

    /**
     * A failed request, or one with no current episode, shows the retry state.
     */
    private void handleEpisodesResult(boolean result, int state) {
        if (result && episodeInfo != null) {
            updateEpisodeInfo();
            // Example: an episodePageNo of 3 queries pages 2 through 3. Using min and max keeps
            // the range in order.
            if (episodePageNo != 0) {
                int startPageNo = episodePageNo - 1;
                int endPageNo = episodePageNo;
                Cursor startCursor = BrowserEngine.getInstance().getVideoDataManager().getEpisodes(episodeInfo.mDramaId, Math.min(startPageNo, endPageNo), Math.max(startPageNo, endPageNo), ascending);
                showEpisodes(startCursor, episodeInfo);
            } else {
                // Row count rules: fewer than 45 rows may redirect to the first page; otherwise the
                // rows are shown.
                Cursor cursor = BrowserEngine.getInstance().getVideoDataManager().getEpisodes(getReqBody().mDramaId, getReqBody().mRequestSubId, ascending);
                if (cursor != null && cursor.getCount() != 0) {
                    if (cursor.getCount() < 45) {
                        // When redirecting, this cursor is closed, and the result of the new
                        // request decides what is shown.
                        if (redirectToFirstPage(cursor)) {
                            cursor.close();
                            return;
                        }
                    }
                    showEpisodes(cursor, episodeInfo);
                } else {
                    // An empty or missing result shows a toast and then the retry state.
                    Toast.makeText(BrowserEngine.getInstance().getContext(), ResourceHelper.getStringById(com.android.browserirob.R.string.video_database_no_data), Toast.LENGTH_SHORT).show();
                    loadingView.showRetry();
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else {
            loadingView.showRetry();
        }
    }

    /**
     * Mode 0 is set before each initial load, which resets a mode 1 left behind by a redirect. The
     * network is allowed only when the panel is not local-only and the data manager asks for it
     * for this URL and episode.
     */
    private void loadInitialEpisodes() {
        getReqBody().mReqMode = 0;
        boolean allowNetwork = !localOnly && BrowserEngine.getInstance().getVideoDataManager().shouldForceNetWorkReq(webUrl, episodeInfo);
        requestEpisodes(allowNetwork);
    }

    /**
     * removeAllViews also detaches the loading view. The cursor stays open, held by both the
     * adapter and this.cursor, because updateHeader() reads it for the header.
     */
    private void showEpisodes(Cursor cursor, H5VideoEpisodeInfo info) {
        removeAllViews();
        IVideoDataManager dataManager = BrowserEngine.getInstance().getVideoDataManager();
        if (dataManager != null) {
            // Each call makes a new recycler view and adapter, replacing any earlier ones.
            recyclerView = new EditableListView(BrowserEngine.getInstance().getContext(), false, true);
            // Show type 1 uses the grid adapter, passed shouldLoadMore true, and the grid title
            // margin. Every other type uses a selectable list adapter, passed false, with
            // separator lines between items.
            if (info.mListItemShowType == 1) {
                adapter = new EpisodeGridAdapter(subId,context, recyclerView, cursor, getReqBody(), true);
                setTitleMargin(1);
            } else {
                adapter = new EpisodeListAdapter(subId,context, recyclerView, cursor, getReqBody(), false);
                setTitleMargin(2);
                recyclerView.selectable = true;
                recyclerView.setItemInfo(new ScrollbarRecyclerView.ItemInfo(1, ViewBackgroundHelper.NONE,  "video_episode_lite_item_line", 0, 0));
            }

            adapter.setEpisodeListener(listener);
            recyclerView.setAdapter(adapter);
            recyclerView.setBackgroundColor(Color.TRANSPARENT);

            recyclerView.setWatermark(ResourceHelper.getBitmapById(R.drawable.filesystem_watermark_default),
                    ResourceHelper.getStringById(com.android.browserirob.R.string.x4));
            recyclerView.setFastScrollerEnabled(false);
            addView(recyclerView);
            setBackgroundColor(Color.TRANSPARENT);
            this.cursor = cursor;
            updateHeader();
        } else {
            loadingView.showRetry();
        }
    }

    /**
     * The first call creates and adds the loading view, with this panel as its retry listener.
     * Later calls reuse that same view.
     */
    private void showLoading() {
        if (loadingView == null) {
            loadingView = new EpisodeLoadingView(context);
            loadingView.setListener(this);
            addView(loadingView);
        } else {
            loadingView.showLoading();
        }
    }

    @Override
    public void onReload() {
    }

    @Override
    public void onPause() {
        // recyclerView is assigned only in showEpisodes, so it stays null until episodes have
        // been shown.
        if (recyclerView != null) {
            recyclerView.pause(0);
        }
    }

    @Override
    public void onResume() {
        if (recyclerView != null) {
            recyclerView.resume();
        }
    }

    public boolean quickBackHomePage() {
        return false;
    }

    /**
     * If no episode is held, it is looked up by the request's drama id and sub id, and a
     * still-missing episode counts as show type 1. The data manager is then told to make this
     * episode the current one.
     */
    private void updateEpisodeInfo() {
        if (episodeInfo == null) {
            episodeInfo = BrowserEngine.getInstance().getVideoDataManager().getEpisodeInfo(getReqBody().mDramaId, getReqBody().mRequestSubId);
        }
        int itemType = episodeInfo != null ? episodeInfo.mListItemShowType : 1;
        if (itemType == 2) {// type 2 lists are shown in descending order
            ascending = false;
        }

        BrowserEngine.getInstance().getVideoDataManager().updateEpisodeToCurrent(episodeInfo, false);
    }

    /**
     * Restarts with an initial load, keeping the episodePageNo and ascending values from earlier
     * results.
     */
    @Override
    public void onRetry(View view) {
        loadInitialEpisodes();
    }

    /**
     * While the page is not selected, each size change re-derives the list type from the
     * orientation. setListType ignores values that have not changed.
     */
    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        if (!selected) {
            setListType(BrowserEngine.getInstance().isLandscape() ? 2 : 1);
        }
        super.onSizeChanged(xNew, yNew, xOld, yOld);
    }

    @Override
    public void onContentChanged() {
    }

    @Override
    public FileController getController() {
        return null;
    }

    @Override
    public ScrollbarRecyclerView getEditableContainer() {
        return null;
    }

    @Override
    public FilePageParam getPageParam() {
        return pageParam;
    }

    @Override
    public void onDestroy() {
    }

    public void onStop() {
    }

    @Override
    public void onPageState(boolean state, int enterType) {
        // Leaving the page (state false) re-checks the orientation the same way as a size change
        // does.
        selected = state;
        if (!state) {
            setListType(BrowserEngine.getInstance().isLandscape() ? 2 : 1);
        }
    }

    @Override
    public void setController(FileController fileController) {
    }

    @Override
    public void setEditMode(boolean m) {
    }

    // The episode list has no edit mode.
    @Override
    public boolean isEditMode() {
        return false;
    }

    @Override
    public void onPageScrolled(int pageState) {
    }

    // The panel builds its view and starts loading when it is made.
    @Override
    public void createInitialView() {
    }

    @Override
    public void onReqEpisodesCompleted(boolean requestResult, int state) {
        // Drops callbacks that arrive after release().
        if (!destroyed) {
            handleEpisodesResult(requestResult, state);
        }
    }

    /**
     * Created once and seeded from the current episode on first use. webUrl is copied in on every
     * call, so a URL changed by redirectToFirstPage reaches the next request.
     */
    @Override
    public VideoRequestBoby getReqBody() {
        if (reqBody == null) {
            reqBody = new VideoRequestBoby();
            if (episodeInfo != null) {
                webUrl = episodeInfo.mWebUrl;
                reqBody.mRequestSubId = episodeInfo.mSubId;
                reqBody.mDramaId = episodeInfo.mDramaId;
            }
        }
        reqBody.mWebUrl = webUrl;
        return reqBody;
    }

}
