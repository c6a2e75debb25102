/*
 * Builds a fixed list of picture pages for one channel from ReadManager data, all at construction
 * time. The pager then creates each page lazily as a ReadPicContentView in local-path mode, and
 * the page is released and removed when it is destroyed. The page count is frozen at construction.
 */
package com.tencent.mtt.external.news.article;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.ui.ImageViewerTopBar;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.external.read.ReadMeta;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerAdapter;
import com.tencent.mtt.uifw2.base.ui.viewpager.TabPagerLayout;

import java.util.LinkedList;

public class ReadPicPagerAdapter extends PagerAdapter
{
	private LinkedList<ReadPicInfo> pages;
	private Handler handler = new Handler();
	private ReadInstance info;
	private TabPagerLayout pagerHost;
	private View.OnClickListener clickListener = null;
	private String channelKey;
	int pageCount;

	public ReadPicPagerAdapter(TabPagerLayout pagerHost, ReadInstance readInstance,
			String channelKey, int chooseIndex, View.OnClickListener listener,
			ReadPicToolbar toolBar, ImageViewerTopBar topBar)
	{
		pages = new LinkedList<ReadPicInfo>();
		info = readInstance;
		this.pagerHost = pagerHost;
		this.clickListener = listener;

		pages.clear();
		this.channelKey = channelKey;
		int total = buildPages();

		// Every page gets the total count as its position; ReadPicContentView copies it into
		// order. For example, 4 pictures give each page position 4.
		for (ReadPicInfo info : pages)
		{
			info.position = total;
		}
		// getCount returns this stored total, so later changes to the manager's lists do not
		// change the page count.
		pageCount = total;

	}

	private int buildPages()
	{
		LinkedList<ReadMeta> entries = ReadManager.getInstance().getNewsPics(channelKey);
		// Element 0 is used as the title and element 1 as the subtitle; every page gets the same
		// pair.
		String[] titleAndSubtitle = ReadManager.getInstance().getNewsUrls(channelKey);
		ReadPicInfo info;
		int position = 0;
		for (ReadMeta it : entries)
		{
			info = new ReadPicInfo();
			info.index = position;
			info.entry = it;
			info.entry.imageUrl = it.imageUrl;
			info.title = titleAndSubtitle[0];
			info.subtitle = titleAndSubtitle[1];
			info.channel = channelKey;
			// The entry's linkUrl is stored as the stat channel.
			info.statChannel = it.linkUrl;
			pages.add(info);
			position++;
		}

		return position;
	}

	public int getCount()
	{
		return pageCount;
	}

	protected ReadPicContentView createPage(int index)
	{
		ReadPicInfo ss = pages.get(index);
		// Mode 0 makes the view read imageUrl as a local cached path instead of a size-tagged
		// URL.
		ReadPicContentView view = new ReadPicContentView(ss, handler, clickListener, info.key,
				0, info);

		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The view starts its own load right after construction, as well as the cache lookup its
		// constructor does.
		view.loadImage(true);
		return view;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		ReadPicContentView tempContentView = createPage(position);

		container.addView(tempContentView);
		return tempContentView;
	}

	/**
	 * The view is released before it is removed from the container.
	 */
	public void destroyItem(View container, int position, Object object)
	{
		if (object instanceof ReadPicContentView)
		{
			((ReadPicContentView) object).release();
			((ViewGroup) container).removeView((View) object);
		}
	}

	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

}
