/*
 * Base for image-viewer paging that keeps at most maxPages views in a PagerContainer, with
 * subclasses supplying loadPage and shiftPage. insertPage adds a page at either end, evicts the
 * page at the far end through shiftPage when full, and points the current item at the new page's
 * neighbour. onPageSelected loads the chosen page and its neighbours, then sets the current page.
 */
package com.tencent.mtt.browser.pager;

import android.widget.FrameLayout;

import com.tencent.mtt.base.ui.ImageViewerView;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerContainer;

/**
 * !!!图片浏览的翻页和缓存控制常量定义
 * 这部分代码对外必须是同步处理，不要有异步和可能会引起crash的地方
 */
public abstract class PageSwitcher
{
	/**
	 * 缓存3页
	 */
	public final int maxPages=3;
	/**
	 * 预读N页
	 */
	public final int preloadPages=1;
	//====================viewPager 工作代码===============
	public final int pageIndexNone=0;
	/**
	 * Total page count, kept by subclasses; onPageSelected reads it to bound the loads.
	 */
	protected int pageCount=0 ;
	protected int pendingIndex=0;//待处理的索引
	public PagerContainer viewPager;
	public PageSwitcher(PagerContainer pager)
	{		
		viewPager= pager;
	}		
	public void refresh()
	{
		notifyDataChanged();
	}

	protected synchronized  void addPage(ImageViewerView page)
	{
		if(viewPager!=null )
		{
			page.setLayoutParams(new FrameLayout.LayoutParams(-1,-1));
			viewPager.appendPage(page);
		}
	}

	protected synchronized  void insertPage(ImageViewerView page,boolean end)
	{
		if(viewPager!=null )
		{
			// Uses the container's live count, shadowing the field.
			int pageCount = viewPager.getPageCount();
			if(pageCount <= 0)
			{
				page.setLayoutParams(new FrameLayout.LayoutParams(-1,-1));
				viewPager.appendPage(page);
			}
			else if(end)
			{
				// 插入到viewpager最后一个
				// 如果已经满了，移除第一个
				if(pageCount == maxPages)
				{
					shiftPage(0);
				}

				page.setLayoutParams(new FrameLayout.LayoutParams(-1,-1));
				viewPager.appendPage(page);

				// After appending, the current item is the page before the new one, e.g. index 1
				// of 3.
				viewPager.viewPager.currentItem = viewPager.getPageCount()-2;
				viewPager.viewPager.applyCurrentItem();
			}
			else
			{
				// 插入到viewpager第一个
				// 如果已经满了，移除最后一个
				if(pageCount == maxPages)
				{
					shiftPage(pageCount-1);
				}

				page.setLayoutParams(new FrameLayout.LayoutParams(-1,-1));
				viewPager.addPage(page, 0);

				// Index 1 is the page that was first before the prepend.
				viewPager.viewPager.currentItem = 1;
				viewPager.viewPager.applyCurrentItem();
			}
		}
	}

	/**
	 * 点选处理
	 */
	public boolean onPageSelected(int index)
	{
		// An index above 0 is loaded with offset 0, then -1 and +1 are preloaded (preloadPages+1 =
		// 2 passes); index 0 runs 3 passes and also loads index+1 with offset 1. Only the first
		// load sets the returned flag.
		boolean force=false;	
		if(pageCount>0)
		{
			int nCount = maxPages;
			boolean bPos = false;
			
			if(index > 0)
			{
				force = loadPage(index,0);
				nCount = preloadPages + 1;
				bPos = true;
			}
			
			//前一页及后一页应该优先级最高
			for(int i=0;i<nCount;i++)
			{
				if(index < pageCount)
				{
					if( i==0 )
					{
						loadPage(index,-1);
					}
					else if(i == 1)
					{
						loadPage(index,1);
					}
					else if( i==2 && (index+1)<pageCount)
					{
						loadPage(index+1,1);
					}					
				}
			}
			
			if(bPos)
			{
				setCurrentPage(1);
			}
			else
			{
				setCurrentPage(0);
			}
		}
		return force;
	}
	
	protected abstract boolean loadPage(int index,int nOffset);
	
	/**
	 * 通知数据需要更换
	 */
	protected void notifyDataChanged()
	{
		viewPager.removeAllPages();
	}

	protected abstract void shiftPage(int index);

	protected void setCurrentPage(int index)
	{
		// An out-of-range index is ignored.
		if(viewPager!=null && index < viewPager.getPageCount())
		{
			viewPager.viewPager.currentItem = index;
			viewPager.viewPager.applyCurrentItem();
		}
	}
}
