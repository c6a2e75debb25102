/*
 * Pages a drama's episode records into an EditableListView: a Cursor holds the loaded page range
 * startPageNo..endPageNo, and reachedStart and reachedEnd stop fetching at either edge, with
 * ascending deciding which cursor end is which. A fetch posts requestEpisodePage on the
 * main-thread handler, which fills the request body and 20 ms later asks the video data manager
 * for episodes with this loader as listener. onReqEpisodesCompleted then widens the range,
 * re-queries, swaps the cursor and refreshes the list. lastRequestUrl stays non-null while a
 * request is in flight and blocks another; clearItems stops later requests and completions.
 */
package com.tencent.mtt.browser.video.episode2;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.episodelist.EpisodeDownloadWindow;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataListener;
import com.tencent.mtt.video.browser.export.data.VideoRequestBoby;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;

public abstract class EpisodeListLoader extends EditableAdapter implements EpisodeLoadingView.RetryListener, IVideoDataListener {

    public static int sDefaultItemSize = 36;

	protected Handler handler = new Handler(Looper.getMainLooper());

    protected Cursor cursor;
	protected EpisodeInfoListener episodeListener;
    private String webUrl = "";

	/**
	 * Recomputed from the cursor's ends by updatePageState; when set, the matching fetch returns
	 * without a request.
	 */
	protected boolean reachedStart = false;
	protected boolean reachedEnd = false;

    protected EditableListView scroller;
    protected Context context;
    protected String lastRequestUrl = null;
    /**
     * 3 when idle; the posted fetch sets 1 for newer and 2 for older episodes, and a failed
     * partial load shows retry only in mode 2.
     */
    protected int requestMode = 3;
    protected int totalCount = 0;
    int currentSubId;
    private VideoRequestBoby reqBody = null;
    protected boolean ascending = true;
    /**
     * Never reassigned in this class, so the checks in isFirstEpisode and computeHasMore always
     * run.
     */
    private boolean checkEnabled = true;

    /**
     * reqBody.mWebUrl is read directly, so reqBody must be non-null here although getReqBody would
     * create one later.
     */
    public EpisodeListLoader(int currentSubId, Context context, EditableListView scroller, Cursor cursor, VideoRequestBoby reqBody, boolean ascending) {
        super(scroller);
        footerView2 = new EpisodeLoadingView(context);
        this.cursor = cursor;
        this.currentSubId = currentSubId;
        this.scroller = scroller;
        this.context = context;
        this.reqBody = reqBody;
        this.webUrl = reqBody.mWebUrl;
        this.ascending = ascending;

        updatePageState(cursor, reqBody, true);
        adjustScroll(cursor, reqBody);

        setMode(1);
    }

    /**
     * True only for a non-null item with mSubId 1; with checking off it is always true.
     */
    private boolean isFirstEpisode(H5VideoEpisodeInfo first) {
        boolean is_first_episode = true;
        if (checkEnabled) {
            is_first_episode = (first == null ? false : first.mSubId == 1);
        }
        return is_first_episode;
    }

    /**
     * Returns the edge flag for the side that loads further pages, given its current value as
     * state. With a non-null item, a confirmed end of downward data or an mSubId equal to a
     * non-zero mTotalCount forces true, and a true state stays true. Example: 90 items, last
     * mSubId 90, mTotalCount 120 keep the old value; 100 items give true since 100 % 45 is 10. A
     * null item returns state unchanged.
     */
    private boolean computeHasMore(VideoRequestBoby reqBody, boolean state, 
    		H5VideoEpisodeInfo info, int cursorCount) {
    	boolean retState = true;
    	if (checkEnabled) {
    		if (info != null) {
	    		if (reqBody.isConfirmedNoMoreDownData) {
	    			state = true;
	    		}
	    		if (info.mTotalCount != 0) {
	    			state = state || (info.mTotalCount == info.mSubId);
	    		}
	    		// only a full page (a multiple of 45 items) may still have more data
	    		retState = (cursorCount % 45 != 0 ? true : state);
    		} else {
    			retState = state;
    		}
    	}
    	
    	return retState;
    }

	/**
	 * In ascending order the last item sets endPageNo and reachedEnd through computeHasMore and
	 * the first sets startPageNo and reachedStart through isFirstEpisode; in descending order the
	 * last item is tested for episode 1 and the first for further data.
	 */
	private void updatePageState(Cursor cursor, VideoRequestBoby reqBody, boolean checkMore) {
		
		if (ascending) {
            H5VideoEpisodeInfo last = VideoDbUtils.getLastItemInfo(cursor);
            reachedEnd = computeHasMore(reqBody, reachedEnd, last, cursor.getCount());
            updateEndPage(last);

            H5VideoEpisodeInfo first = VideoDbUtils.getFirstItemInfo(cursor);
            reachedStart = isFirstEpisode(first);
            updateStartPage(first);

		} else {
            H5VideoEpisodeInfo last = VideoDbUtils.getLastItemInfo(cursor);
            reachedEnd = isFirstEpisode(last);
            updateStartPage(last);

            H5VideoEpisodeInfo first = VideoDbUtils.getFirstItemInfo(cursor);
            reachedStart = computeHasMore(reqBody, reachedStart, first, cursor.getCount());
            updateEndPage(first);
		}
		
		// Orders the bounds so startPageNo <= endPageNo in either direction, e.g. 3 and 1 become 1
		// and 3.
		int temp = startPageNo;
		startPageNo = Math.min(startPageNo, endPageNo);
		endPageNo = Math.max(temp, endPageNo);

        requestMode = 3;
	}
	
	private void updateStartPage(H5VideoEpisodeInfo info) {
		if (info != null) {
			startPageNo = info.mEpisodePageNo;
		}
	}
	
	private void updateEndPage(H5VideoEpisodeInfo info) {
		if (info != null) {
			endPageNo = info.mEpisodePageNo;
		}
	}
	
	private int startPageNo = 0;
	private int endPageNo = 0;
	
    private void fetchNewerEpisodes() {
        if (reachedEnd) {
            setMode(2);
            return;
        }

        if (lastRequestUrl != null) return;

        final H5VideoEpisodeInfo last = VideoDbUtils.getLastItemInfo(cursor);
        // lastRequestUrl is null here, so the equals check only stops the request when the item's
        // mWebUrl is null too.
        if (last == null || TextUtils.equals(lastRequestUrl, last.mWebUrl)) return;

        lastRequestUrl = last.mWebUrl;
        // Ascending with last mSubId 90 asks for the next page; 100 is not a multiple of 45, so
        // reset sends mode 0 and neither page bound moves on success.
        final boolean reset = ascending && (last.mSubId % 45 != 0);

        // Ascending lists ask with load mode 2, which raises endPageNo on success; descending ones
        // use 1, which lowers startPageNo.
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestMode = 1;
                requestEpisodePage(last.mWebUrl, ascending ? 2 : 1, reset);
            }
        });
    }
    
    /**
     * Unlike the newer side, a blocked call here returns the adapter to mode 1, and the footer
     * shows loading before the request; only descending lists reset, when the first mSubId is not
     * a multiple of 45.
     */
    private void fetchOlderEpisodes() {
        if (reachedStart) {
            setMode(1);
            return;
        }
        if (lastRequestUrl != null) {
            setMode(1);
            return;
        }
        
        final H5VideoEpisodeInfo first = VideoDbUtils.getFirstItemInfo(cursor);
        if (first == null 
    		|| TextUtils.equals(lastRequestUrl, first.mWebUrl)) {
            return;
        }

        lastRequestUrl = first.mWebUrl;
        footerView2.showLoading();

        final boolean reset = ascending ? false 
    		: (first.mSubId % 45 != 0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestMode = 2;
                requestEpisodePage(first.mWebUrl, ascending ? 1 : 2, reset);
            }
        });
    }

    @Override
    public VideoRequestBoby getReqBody() {
        if (reqBody == null) {
            reqBody = new VideoRequestBoby();
        }
        reqBody.mWebUrl = webUrl;
        return reqBody;
    }

    @Override
    public void onLoadMore() {
        loadNewer();
    }

    protected abstract int getPageItemCount();

    protected abstract int getHeaderHeight();

    /**
     * Scrolls toward the current episode once it lies beyond the first two pages of items. nthItem
     * is its 1-based distance from the first item, e.g. first mSubId 1 and current 20 give 20.
     * scrollY starts at minus the height of the items past two pages and the vq margin, then gains
     * the screen space the items below would leave empty, at least vq; only a negative result is
     * applied.
     */
    protected void adjustScroll(Cursor cursor, VideoRequestBoby reqBody) {
        int viewHeight = BrowserEngine.getInstance().getScreenHeight() - getHeaderHeight();

        H5VideoEpisodeInfo first = VideoDbUtils.getFirstItemInfo(cursor);
        if (first == null) return;

        int current = currentSubId != 0 ? currentSubId : first.mCurrentSubId;
        int nthItem = Math.abs(first.mSubId - current) + 1;

        final int onScreenCount = getPageItemCount() * 2;
        if (nthItem > onScreenCount) {
            int visibleItemsHeights = getItemSpace(nthItem - onScreenCount);
            int scrollY = -visibleItemsHeights - ResourceHelper.getDimensionPixelSize(R.dimen.vq);
            int left = cursor.getCount() - nthItem;
            if (left > 0) {
                // E.g. 45 items, 6 per page, nthItem 20: 25 remain, less the 4 that finish its
                // page, gives 21.
                left = left - (getPageItemCount() - (nthItem % getPageItemCount()));
            }

            int residents = getItemSpace(left);
            left = viewHeight - getItemSpace(onScreenCount) - residents;
            left = Math.max(left, ResourceHelper.getDimensionPixelSize(R.dimen.vq));
            if (left > 0) {
                scrollY += left;
            }

            if (scrollY < 0) {
                scroller.scrollBy(0, scrollY);
            }
        }
    }

    /**
     * Subclasses return the pixel height of count items; with this 0, adjustScroll's scrollY never
     * ends below 0, so it never scrolls.
     */
    protected int getItemSpace(int count) {
        return 0;
    }

    public void loadNewer() {
        fetchNewerEpisodes();
    }

    public void loadOlder() {
        fetchOlderEpisodes();
    }

    @Override
    public void startLoadMore() {
        loadOlder();
    }
    
    private EpisodeLoadingView footerView2;

    @Override
    public void onRetry(View v) {
        if (v == footerView2) fetchOlderEpisodes();
    }

    /**
     * Success moves the bound named by mReqMode (2 raises endPageNo, 1 lowers startPageNo, 0 moves
     * neither), re-queries that range and swaps the cursor. A failure with non-zero loadParts
     * offers retry; with 0 it marks downward data as finished, recomputes the flags on the old
     * cursor and shows a toast. Every path ends in mode 1.
     */
    @Override
    public void onReqEpisodesCompleted(boolean isOk, int loadParts) {
        if (isDestroyed) {
            setMode(1);
            return;
        }

        lastRequestUrl = null;
        if (isOk) {
        	
        	if (reqBody.mReqMode == 2) {
        		++endPageNo;
        	}
        	
        	if (reqBody.mReqMode == 1) {
        		--startPageNo;
        	}
        	
        	Cursor newCursor = null;
        	// Download windows read from the download query, every other listener from the plain
        	// episode query.
        	if (episodeListener instanceof EpisodeDownloadWindow) {
        		newCursor = BrowserEngine.getInstance().getVideoDataManager()
        				.getEpisodesForDonwload(getReqBody().mDramaId, startPageNo, endPageNo, ascending);
        	} else {
        		newCursor = BrowserEngine.getInstance().getVideoDataManager()
        				.getEpisodes(getReqBody().mDramaId, startPageNo, endPageNo, ascending);
        	}
        	
        	updatePageState(newCursor, getReqBody(), true);
            // The old cursor is closed once the new one is in hand, unless the query returned the
            // same object.
            if (this.cursor != null && this.cursor != newCursor) {
                this.cursor.close();
            }
            this.cursor = newCursor;
            
            notifyDataSetChanged();  // cursor数据改变后通知Adapter刷新

        } else if (loadParts != 0) {
            if (requestMode == 2) {
                footerView2.showRetry();
            }
        } else {
            getReqBody().isConfirmedNoMoreDownData = true;
        	updatePageState(cursor, getReqBody(), false);
            notifyDataSetChanged();
            Context c = BrowserEngine.getInstance().getContext();
            Toast.makeText(c, ResourceHelper.getStringById(R.string.video_no_more_data),
                    Toast.LENGTH_SHORT).show();
        }

        setMode(1);
    }

    public void setEpisodeListener(EpisodeInfoListener listener) {
        this.episodeListener = listener;
    }

    /**
     * Stores the url in both the field and the body, sends mode 0 when reset and loadMode
     * otherwise, and calls the data manager 20 ms later with this loader as listener; totalCount
     * snapshots the item count first.
     */
    void requestEpisodePage(final String webUrl, final int loadMode, final boolean reset) {
        if (isDestroyed) {
            return;
        }

        if (cursor != null) {
            totalCount = cursor.getCount();
        }

        this.webUrl = webUrl;
        getReqBody().mWebUrl = webUrl;
        if (reset) {
            getReqBody().mReqMode = 0;
        } else {
            getReqBody().mReqMode = loadMode;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BrowserEngine.getInstance().getVideoDataManager().requestEpisodes(EpisodeListLoader.this, reset);
            }
        }, 20);
    }

    private boolean isDestroyed;

    /**
     * From here requestEpisodePage returns at once and onReqEpisodesCompleted only sets mode 1.
     */
    @Override
    public void clearItems() {
        super.clearItems();
        isDestroyed = true;
    }

    @Override
    public void onItemChanged(int index) {
    }

    @Override
    public int getItemHeight(int index) {
        return 0;
    }

    public int getEndOffset() {
        return 0;
    }
}
