/*
 * Loads a range of indexes through a FastLinkPager in pageSize chunks, walking forward or backward
 * from the start index to the end index. load validates the range and then either requests a
 * single index directly or starts loadNext. loadNext issues one request and, from that request's
 * success callback, computes and issues the next, so pages arrive one after another and in order.
 * Each loaded page is forwarded to the PageCallback unless cancel was called. When the walk stops,
 * onPageChanged reports the value given to setPosition with the cancelled flag, and a failure is
 * forwarded and ends the chain.
 */
package com.tencent.mtt.browser.homepage;

import java.util.ArrayList;

import com.tencent.mtt.base.account.fastlink.AccountInfo2;

public class PageLoader {

	public static final String TAG = PageLoader.class.getSimpleName();

	FastLinkPager loader = null;
	FastLinkPager.PageCallback listener = null;

	int currentIndex = -1;
	int lastIndex = -1;
	int endIndex = -1;
	int pageSize = 0;
	boolean animated = true;

	// 1: 起始位置大于结束位置，向前加载; 2: 向后加载
	int direction = 0;

	boolean loading = false;
	boolean cancelled = false;
	
	int position = 0;
	
	public PageLoader(FastLinkPager l, int startIndex, int endIndex, int pageSize, FastLinkPager.PageCallback callback, boolean animation) {
		loader = l;
		currentIndex = startIndex;
		lastIndex = startIndex;
		this.endIndex = endIndex;
		this.pageSize = pageSize;
		// Direction 2 walks upward when start and end are equal or ascending; direction 1 walks
		// downward.
		direction = startIndex <= endIndex ? 2 : 1;

		animated = animation;
		listener = callback;
	}

	public void load() {
		if (pageSize < 1 || (direction != 1 && direction != 2)) {
			if (listener != null) {
				listener.onLoadFailed(1, lastIndex, endIndex);
			}
			return;
		}

		// A backward walk needs 0 <= endIndex <= lastIndex and a forward one needs 0 <= lastIndex
		// <= endIndex; anything else fails with code 1 before any request is made.
		if ( (direction == 1 && (endIndex < 0 || endIndex > lastIndex))
					|| (direction == 2 && (lastIndex < 0 || lastIndex > endIndex))) {

			if (listener != null) {
				listener.onLoadFailed(1, lastIndex, endIndex);
			}
			return;
		}
		
		// A range of one index is requested once through a wrapper that forwards the page only if
		// not cancelled and then reports completion, because loadNext would stop at once on a
		// range whose start equals its end.
		if(lastIndex == endIndex) {
		    FastLinkPager.PageCallback tmpCallback = new FastLinkPager.PageCallback() {
                
                @Override
                public void onPageLoaded(ArrayList<AccountInfo2> accounts, int startIndex, int endIndex,
                        boolean animation) {
                    if (listener != null) {
                        if(!cancelled) {
                            listener.onPageLoaded(accounts, startIndex, endIndex, animated);
                        }
                        listener.onPageChanged(position, cancelled);
                    }                    
                }
                
                @Override
                public void onPageChanged(int index, boolean allFinished) {
                }
                
                @Override
                public void onLoadFailed(int errCode, int startIndex, int endIndex) {
                    if (listener != null) {
                        listener.onLoadFailed(errCode, startIndex, endIndex);
                    }
                }
            };
            loader.requestPage(lastIndex, endIndex, tmpCallback, animated ? false : true);
		} else {
		    loadNext();
		}
	}
	
	public void setPosition(int index) {
	    position = index;
	}

	void loadNext() {

		// Stopping also clears loading, so a later loadNext call would treat its window as a first
		// one again.
		if(cancelled || currentIndex == endIndex) {
			if (listener != null) {
				listener.onPageChanged(position, cancelled);
			}
			loading = false;
			return;
		}
		
		// The first window includes currentIndex itself; later windows start one past the previous
		// window's edge. Forward from 0 to 9 with size 4 gives [0,3], [4,7], then [8,11] clamped
		// to [8,9], after which currentIndex equals 9 and the walk stops. Backward from 9 to 0
		// gives [6,9], [2,5], then [-2,1] clamped to [0,1].
		boolean first = !loading;
		loading = true;
		int startIndex;
		int endIndex;
		if (direction == 1) {
			endIndex = first ? currentIndex : currentIndex - 1;
			
			startIndex = endIndex - pageSize + 1;
			startIndex = startIndex < this.endIndex ? this.endIndex : startIndex;
			currentIndex = startIndex;
		} else {
			startIndex = first ? currentIndex : currentIndex + 1;
			
			endIndex = startIndex + pageSize - 1;
			endIndex = endIndex > this.endIndex ? this.endIndex : endIndex;
			currentIndex = endIndex;
		}

		FastLinkPager.PageCallback pageCallback = new FastLinkPager.PageCallback() {

			@Override
			public void onPageLoaded(ArrayList<AccountInfo2> accounts, int startIndex, int endIndex, boolean loading) {
				if (!cancelled && listener != null) {
					listener.onPageLoaded(accounts, startIndex, endIndex, animated);
				}

				// The fourth argument shadows the loading field; when it is true, the thread
				// running this callback sleeps 50 ms before the next request.
				if (loading) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				}
				// Requesting the next window from inside this callback is what keeps the requests
				// strictly sequential.
				loadNext();
			}

			@Override
			public void onPageChanged(int index, boolean allFinished) {
			}

			@Override
			public void onLoadFailed(int errCode, int startIndex, int endIndex) {
				// A failure ends the chain without onPageChanged being reported.
				loading = false;
				if (listener != null) {
					listener.onLoadFailed(errCode, startIndex, endIndex);
				}
			}

		};
		loader.requestPage(startIndex, endIndex,
                pageCallback, animated ? false : true);
	}

	/**
	 * Takes effect at the next loadNext. A page already requested is still delivered to this
	 * loader but not forwarded, and the walk then ends with onPageChanged reporting cancelled as
	 * true.
	 */
	public void cancel() {
		cancelled = true;
	}

	public boolean isLoading() {
		return loading;
	}
}
