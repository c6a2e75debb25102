/*
 * Supplies the portal's tab pages. Each tab's PictureRequest becomes a bundle and a child
 * ReadInstance, and from those a list page or a summary page, or a blank page when useBlankPage is
 * set. setTabs must run before any other call, because tabs starts out null. createdPositions
 * records positions already marked by markCreated, which picks the summary view's constructor.
 * firstLoad handles the current tab differently during the first round of page creation.
 * getItemView builds the tab labels.
 */
package com.tencent.mtt.external.news.article;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.external.read.PictureRequest;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerAdapter;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.util.LinkedList;

public class ReadPortalPagerAdapter extends PagerAdapter
{
	private LinkedList<PictureRequest> tabs;
	private final int tabTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hn);
	private Context context;
	private ReadInstance info;
	/**
	 * Positions passed to markCreated, stored without duplicates.
	 */
	private LinkedList<Integer> createdPositions = new LinkedList<Integer>();
	private int tabWidth = PortalPage.TAB_WIDTH;
	public int currentIndex = 0;
	public String tabTitle;
	private boolean firstLoad = true;
	private boolean useBlankPage = false;

	public ReadPortalPagerAdapter(ReadInstance readInstance, int tabWidth, Context context)
	{
		this.context = context;
		this.info = readInstance;
		this.tabWidth = tabWidth;
	}

	@Override
	public int getCount()
	{
		return tabs.size();
	}

	@Override
	public int getItemPosition(Object object)
	{
		// Returns the same value for every object, whatever page is asked about.
		return -2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		ViewGroup pageView;

		if (useBlankPage)
		{
			pageView = new EmptyStateView();
			((EmptyStateView) pageView).setBackgroundColor(ResourceHelper
					.getColor(com.tencent.mtt.R.color.read_list_bkg));
			container.addView(pageView);
		}
		else
		{
			PictureRequest item = tabs.get(position);

			Bundle bundle = new Bundle();
			// The entity URL is built from the request's refer URL, type, size limit and app id.
			// item.url also serves as the page title and the tab label.
			String entityUrl = ReadUrlHelper.buildReadUrl(item.referUrl, item.requestType,
					item.sizeLimit, item.appId);

			bundle.putString("qburl", item.extraData);
			bundle.putString("url", entityUrl);
			bundle.putString("title", item.url);
			bundle.putInt("appid", -1);
			bundle.putString("outter_stat_channel", info.outerStatChannel);
			bundle.putString("inner_stat_channel", item.referUrl);

			ReadInstance readInstance = new ReadInstance(bundle, info.windowId, info.callback);
			// The child instance is marked for this request type, then takes the parent's loaded
			// state.
			readInstance.markLoaded(item.requestType);
			readInstance.loaded = info.loaded;

			if (ReadManager.isSpecialType(item))
			{
				pageView = new ReadListPage(readInstance, bundle, false, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				container.addView(pageView);
			}
			else
			{
				ReadSummaryView tempContentView;
				// Positions not yet marked by markCreated use the four-argument constructor;
				// marked ones pass an extra false.
				if (!createdPositions.contains(position))
				{
					tempContentView = new ReadSummaryView(bundle, readInstance, false,
							new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT));
					pageView = tempContentView;
				}
				else
				{
					tempContentView = new ReadSummaryView(bundle, readInstance, false, false,
							new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT));
					pageView = tempContentView;
				}

				// On the first load, the current tab gets the scroll target and is set up at once,
				// while other tabs wait 400 ms. With 3 tabs and currentIndex 1, creating page 1
				// leaves firstLoad true, and creating page 0 then clears it.
				if (firstLoad)
				{
					if (position == currentIndex)
					{
						tempContentView.scrollTargetId = tabTitle;
						tempContentView.isForceNotFullscreen();
					}
					else
					{
						final ReadSummaryView theView = tempContentView;
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run()
							{
								theView.isForceNotFullscreen();
							}
						}, 400);
					}

					if (tabs.size() > 1 && position != currentIndex)
						firstLoad = false;
				}
				else
				{
					tempContentView.isForceNotFullscreen();
				}
				container.addView(pageView);
			}

		}

		return pageView;
	}

	/**
	 * Adds the position only if it is absent, so the list never holds duplicates.
	 */
	public void markCreated(int position)
	{
		if (!createdPositions.contains(position))
		{
			createdPositions.add(position);
		}
	}

	/**
	 * The view is removed first, and it is destroyed only if it is a PageView.
	 */
	public final void destroyItem(ViewGroup container, final int position, final Object object)
	{
		if (object instanceof View)
		{
			container.removeView((View) object);
		}

		if (object instanceof PageView)
		{
			((PageView) object).destroy();
		}
	}

	public void setTabs(LinkedList<PictureRequest> tabs, int maxIndex)
	{
		this.tabs = tabs;
		// createdPositions and maxIndex are passed to ReadUrlHelper.removeAtOrAbove.
		ReadUrlHelper.removeAtOrAbove(createdPositions, maxIndex);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	/**
	 * Builds a centred tab label with a fixed width, whose id equals its position.
	 */
	public View getItemView(int position)
	{
		PictureRequest item = tabs.get(position);

		ThemeTextView label = new ThemeTextView(context);
		label.setGravity(Gravity.CENTER);
		label.setTextSize(tabTextSize);
		label.setTextColorNames("read_portal_tab_text", "read_portal_tab_text");
		label.setText(item.url);
		label.setLayoutParams(new ViewGroup.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		label.setId(position);

		return label;
	}

}
