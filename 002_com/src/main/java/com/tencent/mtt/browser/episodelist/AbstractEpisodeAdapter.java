/*
 * Keeps a cursor of episode rows for a list and grows it one page at a time, in either direction.
 * updatePageBounds reads the first and last rows of the cursor to set the reached-end flags and
 * the min and max page numbers. fetchNextPage and fetchPrevPage post a request through
 * requestEpisodePage, which fills the shared request body and, after a short delay, asks the video
 * data manager for episodes with this adapter as listener. onReqEpisodesCompleted then widens the
 * page range, re-queries the cursor over it, swaps out and closes the old cursor, or else shows a
 * retry view or a no-more-data toast. pendingWebUrl keeps a single request in flight, and released
 * stops all work once clearItems has run.
 */
package com.tencent.mtt.browser.episodelist;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.video.episode2.EpisodeInfoListener;
import com.tencent.mtt.browser.video.episode2.EpisodeLoadingView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataListener;
import com.tencent.mtt.video.browser.export.data.VideoRequestBoby;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;

public abstract class AbstractEpisodeAdapter extends EditableAdapter implements
    IVideoDataListener, EpisodeLoadingView.RetryListener
{
  protected Context context;
  protected Cursor cursor;
  protected EditableListView recyclerHost;
  protected EpisodeInfoListener dataSource;
  public static int defaultPageSize = 36;
  /**
   * Set only by clearItems. Once it is true, requestEpisodePage and onReqEpisodesCompleted return
   * without doing anything.
   */
  private boolean released;
  private String webUrl = "";
  private VideoRequestBoby reqBody = null;
  /**
   * The page range the cursor is queried over. updatePageBounds keeps min at or below max, and
   * each successful directional load moves one end by a single page.
   */
  private int minPageNo = 0;
  private int maxPageNo = 0;
  protected Handler mainHandler = new Handler(Looper.getMainLooper());
  protected boolean reachedFirstEpisode = false;
  protected boolean reachedLastEpisode = false;
  /**
   * Non-null while a page request is outstanding, which blocks both fetch methods.
   * onReqEpisodesCompleted sets it back to null whatever the outcome.
   */
  protected String pendingWebUrl = null;
  /**
   * Set to 1 for a next-page request and 2 for a previous-page request. It is reset to 3 whenever
   * the bounds are recomputed, and on failure it picks which loader shows retry.
   */
  protected int requestType = 3;
  protected int cursorCount = 0;
  protected boolean ascending = true;
  private EpisodeLoadingView prevLoader = new EpisodeLoadingView(BrowserEngine
      .getInstance().getContext());
  private EpisodeLoadingView nextLoader = new EpisodeLoadingView(BrowserEngine
      .getInstance().getContext());
  private boolean isPaged = true;

  public AbstractEpisodeAdapter(Context context,
      EditableListView listView, Cursor cursor,
      VideoRequestBoby reqBody, boolean ascending,
      boolean paged)
  {
    super(listView);
    this.recyclerHost = listView;
    this.context = context;
    this.cursor = cursor;
    // reqBody is kept; getReqBody reuses it for later requests.
    this.reqBody = reqBody;
    // reqBody must be non-null, because its mWebUrl is read here directly.
    this.webUrl = reqBody.mWebUrl;
    this.ascending = ascending;
    this.isPaged = paged;
    updatePageBounds(cursor, reqBody, true);
    setMode(7);
  }

  private void updatePageBounds(Cursor cur, VideoRequestBoby body, boolean check)
  {
    H5VideoEpisodeInfo first, last;
    int isFirst,
    isLast;
    // In ascending order the last row is the far end and the first row should be episode 1.
    // Descending order swaps these roles, so both the flags and the page numbers come from the
    // opposite rows.
    if(ascending)
    {
      //last episode
      last = VideoDbUtils.getLastItemInfo(cur);
      // The row count is passed as cnt to computeReachedEnd.
      isLast = cur.getCount();
      reachedLastEpisode = computeReachedEnd(body, reachedLastEpisode, last, isLast);
      updateMaxPageNo(last);
      first = VideoDbUtils.getFirstItemInfo(cur);
      reachedFirstEpisode = isFirstEpisode(first);
      updateMinPageNo(first);
    }
    else
    {
      last = VideoDbUtils.getLastItemInfo(cur);
      reachedLastEpisode = isFirstEpisode(last);
      updateMinPageNo(last);
      first = VideoDbUtils.getFirstItemInfo(cur);
      isFirst = cur.getCount();
      reachedFirstEpisode = computeReachedEnd(body, reachedFirstEpisode, first, isFirst);
      updateMaxPageNo(first);
    }
    //update request type, min and max
    int oldMin = minPageNo;
    int oldMax = maxPageNo;
    minPageNo = Math.min(oldMin, oldMax);
    maxPageNo = Math.max(oldMin, oldMax);
    // Back to 3, so a later failure shows retry on neither loader until a new fetch sets the type
    // again.
    requestType = 3;
  }

  private void updateMaxPageNo(H5VideoEpisodeInfo info)
  {
    if(info != null)
    {
      maxPageNo = info.mEpisodePageNo;
    }

  }

  /**
   * Returns true when the list is not paged. When paged with no row, it returns param, the current
   * flag. Otherwise end is param, or the confirmed-no-more flag, or mTotalCount (when nonzero)
   * equal to mSubId; that value is returned only when cnt is a multiple of 45, and true is
   * returned otherwise. For example, with cnt 90, total 120 and subId 90 the result is false,
   * while cnt 50 gives true.
   */
  private boolean computeReachedEnd(VideoRequestBoby body, boolean param,
      H5VideoEpisodeInfo info, int cnt)
  {
	boolean reached = true;
    if(isPaged)
    {
      if(info != null)
      {
        if(body.isConfirmedNoMoreDownData)
        {
          param = true;
        }

        boolean end = param;
        if(info.mTotalCount != 0)
        {
          end |= (info.mTotalCount == info.mSubId);
        }
        // a page that is not full means there is nothing more to load
        if(cnt % 45 == 0)
        {
          reached = end;
        }
      }
      else
      {
        reached = param;
      }
    }

    return reached;
  }

  private void updateMinPageNo(H5VideoEpisodeInfo info)
  {
    if(info != null)
    {
      minPageNo = info.mEpisodePageNo;
    }

  }

  /**
   * Returns true when the list is not paged. When paged, it is true only for a row whose mSubId is
   * 1.
   */
  private boolean isFirstEpisode(H5VideoEpisodeInfo info)
  {
    boolean ret = true;
    if(isPaged)
    {
      if(info == null)
      {
        ret = false;
      }
      else if(info.mSubId != 1)
      {
        ret = false;
      }
    }
    return ret;
  }

  /**
   * When the end has already been reached, this only switches the mode. Otherwise it requests the
   * page after the last cursor row, using that row's URL.
   */
  private void fetchNextPage()
  {
    //check next page
    H5VideoEpisodeInfo episodeInfo = null;
    if(reachedLastEpisode)
    {
      //no data view
      setMode(2);
    }
    else if(pendingWebUrl == null)
    {
      //get next page url
      episodeInfo = VideoDbUtils.getLastItemInfo(cursor);
      if(episodeInfo != null && !android.text.TextUtils.equals(pendingWebUrl, episodeInfo.mWebUrl))
      {
        pendingWebUrl = episodeInfo.mWebUrl;
        setMode(1);
        //disable next page listener
        nextLoader.showLoading();

        final H5VideoEpisodeInfo tmp = episodeInfo;
        boolean flag = false;
        if(ascending)
        {
          //if last one is multiple of 45
          flag = tmp.mSubId % 45 == 0 ? false : true;
        }

        final boolean reset = flag;
        // Posted to the main looper, so requestType is written on the main thread just before the
        // request is built.
        mainHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            requestType = 1;
            requestEpisodePage(tmp.mWebUrl, ascending ? 2 : 1, reset);
          }

        });
      }
    }
  }

  /**
   * Mirrors fetchNextPage from the first cursor row, but does not change the mode. Here reset can
   * be true only in descending order, when the first mSubId is not a multiple of 45.
   */
  private void fetchPrevPage()
  {
    //check prev page
    if(!reachedFirstEpisode && pendingWebUrl == null)
    {
      H5VideoEpisodeInfo episodeInfo = VideoDbUtils.getFirstItemInfo(cursor);
      if(episodeInfo != null && !android.text.TextUtils.equals(pendingWebUrl, episodeInfo.mWebUrl))
      {
        pendingWebUrl = episodeInfo.mWebUrl;
        //disable listener
        prevLoader.showLoading();

        final H5VideoEpisodeInfo info = episodeInfo;
        final boolean reset = !ascending ? info.mSubId % 45 != 0 : false;
        mainHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            requestType = 2;
            requestEpisodePage(info.mWebUrl, ascending ? 1 : 2, reset);
          }
        });
      }
    }
  }



  public void requestNextPage()
  {
    fetchNextPage();
  }


  @Override
  public void onRetry(View view)
  {
    // The clicked view is compared by identity with each loader, so only the loader that showed
    // retry is refetched.
    if(view == prevLoader)
    {
      fetchPrevPage();
    }
    if(view == nextLoader)
    {
      fetchNextPage();
    }

  }

  public void setDataSource(EpisodeInfoListener listener)
  {
    this.dataSource = listener;
  }

  /**
   * needReload forces mReqMode to 0 and is also passed to requestEpisodes. The row count is saved
   * before the cursor is replaced. webUrl is assigned first because getReqBody copies it into
   * mWebUrl on every call.
   */
  void requestEpisodePage(String webUrl, int reqMode, final boolean needReload)
  {
    if (!this.released)
    {
      if (this.cursor != null) {
        this.cursorCount = this.cursor.getCount();
      }
      this.webUrl = webUrl;
      getReqBody().mWebUrl = webUrl;
      if (needReload)
        getReqBody().mReqMode = 0;
      else {
        getReqBody().mReqMode = reqMode;
      }

      // The data manager call runs 20 ms later on the main looper, after the caller has returned.
      this.mainHandler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          BrowserEngine.getInstance().getVideoDataManager()
              .requestEpisodes(AbstractEpisodeAdapter.this, needReload);
        }
      }, 20L);
    }
  }
  
  public void requestPrevPage()
  {
    fetchPrevPage();
  }

  @Override
  public int getItemHeight(int index)
  {
    // The base class has no fixed row size. EpisodeCursorAdapter overrides this, getContentHeight
    // and getItemOffset.
    return 0;
  }

  @Override
  public int getContentHeight()
  {
    return 0;
  }

  @Override
  public void clearItems()
  {
    super.clearItems();
    this.released = true;
  }

  @Override
  public void onItemChanged(int index)
  {
  }

  protected int getItemOffset(int index)
  {
    return 0;
  }

  @Override
  public VideoRequestBoby getReqBody()
  {
    // The body is created lazily, and mWebUrl is overwritten with the stored URL each time. Any
    // direct edit to mWebUrl is lost on the next call.
    if (this.reqBody == null)
      this.reqBody = new VideoRequestBoby();
    this.reqBody.mWebUrl = this.webUrl;
    return this.reqBody;
  }

  @Override
  public void onLoadMore()
  {
    requestNextPage();
  }

  public void onLoadPrevPage()
  {
    requestPrevPage();
  }



  @Override
  public void onReqEpisodesCompleted(boolean succ, int cbResult)
  {
    if(!this.released)
    {
      // Clearing pendingWebUrl lets the next fetch go out, whatever the outcome. this.reqBody is
      // non-null here because requestEpisodePage created it through getReqBody.
      this.pendingWebUrl = null;
      if(succ)
      {
        // Mode 2 extends the range by one page at the top, and mode 1 extends it by one at the
        // bottom. Mode 0 (a reload) leaves it unchanged. For example, 3..4 after mode 2 becomes
        // 3..5.
        if(this.reqBody.mReqMode == 2)
        {
          this.maxPageNo += 1;
        }

        if(this.reqBody.mReqMode == 1)
        {
          this.minPageNo -= 1;
        }

        Cursor cur;
        // The download window reads episodes through a separate query, over the same page range
        // and order.
        if(this.dataSource instanceof EpisodeDownloadWindow)
        {
          cur = BrowserEngine.getInstance().getVideoDataManager()
              .getEpisodesForDonwload(getReqBody().mDramaId, this.minPageNo,
                  this.maxPageNo, this.ascending);
        }
        else
        {
          cur = BrowserEngine.getInstance().getVideoDataManager()
              .getEpisodes(getReqBody().mDramaId, this.minPageNo, this.maxPageNo,
                  this.ascending);
        }


        updatePageBounds(cur, getReqBody(), true);
        Cursor old = this.cursor;
        this.cursor = cur;
        // The old cursor is closed only after the swap, and only when it is a different object, so
        // the adapter never holds a closed cursor.
        if(old != null && old != cur)
        {
          old.close();
        }
        notifyDataSetChanged();
      }
      else if(cbResult != 0)
      {
        if(requestType == 1)
        {
          this.nextLoader.showRetry();
        }
        if(requestType == 2)
        {
          this.prevLoader.showRetry();
        }
      }
      else
        //no more data
      {
        // A failure with cbResult 0 means the server has no more data. The flag on the body makes
        // computeReachedEnd report the end, re-evaluated on the current cursor.
        getReqBody().isConfirmedNoMoreDownData = true;
        //check the first or last episiode tag
        updatePageBounds(cursor, getReqBody(), false);
        notifyDataSetChanged();
        Toast.makeText(
            BrowserEngine.getInstance().getContext(),
            ResourceHelper.getStringById(R.string.video_no_more_data),
            Toast.LENGTH_SHORT).show();
      }
    }
  }
  
 
}
