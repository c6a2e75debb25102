/*
 * Feeds news picture items into an editable recycler view, shown either as a single column or as
 * three columns. setItems resets the title index and records the container width. addItems then
 * gives each item a height computed from its image size and the width left after spacing.
 * onBindCell sizes the image and sets its URL on the cell. Detach and pull-to-refresh are passed
 * on to the owning ReadSummaryView.
 */
package com.tencent.mtt.external.news.article;

import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadItemInfo;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

import java.util.HashMap;
import java.util.LinkedList;

public class ReadPicListAdapter extends EditableAdapter
{

	private ReadInstance info;
	public static final int itemSpacing = ResourceHelper.getDimensionPixelSize(R.dimen.vo);

	private int containerWidth = 0;
	public int spanCount = 1;
	/**
	 * Maps each article title to its insertion order. When two items share a title, the later
	 * index wins.
	 */
	public HashMap<String, Integer> indexByTitle = new HashMap<String, Integer>();
	public int nextIndex = 0;

	public ReadPicListAdapter(ScrollbarRecyclerView recyclerView, ReadInstance info,
			ReadSummaryView fragment)
	{
		super(recyclerView);
		this.info = info;

		setMode(spanCount);
		this.summaryView = fragment;
	}

	@Override
	public EditableItemBase createItemHolder(ViewGroup parent, int viewType)
	{
		EditableItemBase cellHolder = new EditableItemBase() {

			@Override
			public void onLayoutChanged(int gridSize, int avaliableWidth)
			{
				super.onLayoutChanged(gridSize, avaliableWidth);

				// At grid size 100 the cell also applies its shader.
				if (100 == gridSize)
				{
					if (contentView != null && contentView instanceof ReadPicItemView)
					{
						((ReadPicItemView) contentView).applyShader();
					}
				}
			}
		};

		cellHolder.contentView = new ReadPicItemView(BrowserEngine.getInstance().getContext(),
				info);
		return cellHolder;
	}

	@Override
	public void onBindCell(EditableItemBase holder, final int index, int type)
	{
		super.onBindCell(holder, index, type);
		ReadPicItemView picView = (ReadPicItemView) holder.contentView;
		ReadItemInfo item = (ReadItemInfo) getItem(index).data;
		picView.item = item;
		int[] size = ReadManager.calcImageSize(item.article.imageWidth, item.article.imageHeight);
		int picWidth = size[0];
		int picHeight = size[1];
		picView.setImageUrl(ReadUrlHelper.buildImageUrl(item.article.imageUrl, picWidth, picHeight));
	}

	public void addItems(LinkedList<ReadItemInfo> items)
	{
		for (ReadItemInfo item : items)
		{
			// containerWidth stays 0 until setItems runs. For example, a width of 1080 with
			// itemSpacing 16 gives 1080 − 32 = 1048.
			int childWidth = containerWidth - itemSpacing * 2;
			int height = ReadUrlHelper.calcImageHeight(item.article.imageWidth,
					item.article.imageHeight, childWidth);
			ItemInfo viewItem = new ItemInfo();
			viewItem.data = item;
			viewItem.height = height;
			viewItem.topMargin = itemSpacing;
			viewItem.rightMargin = itemSpacing;
			viewItem.bottomMargin = itemSpacing;
			viewItem.leftMargin = itemSpacing;

			addItem(viewItem);

			// nextIndex carries on across addItems calls, so appended pages keep counting from the
			// previous total.
			indexByTitle.put(item.article.title, Integer.valueOf(nextIndex));
			nextIndex++;
		}
	}

	/**
	 * Replaces the index state before adding; call this first so addItems has a real width.
	 */
	public void setItems(LinkedList<ReadItemInfo> items, int width)
	{
		indexByTitle.clear();
		nextIndex = 0;
		containerWidth = width;
		addItems(items);
	}

	private ReadSummaryView summaryView;

	@Override
	public void onDetached()
	{
		// summaryView is set in the constructor after super(), and both callbacks depend on it.
		summaryView.pauseAndReport();
	}

	public void useGridLayout()
	{
		spanCount = 3;
		setMode(spanCount);
	}

	public void useListLayout()
	{
		spanCount = 1;
		setMode(spanCount);
	}

	@Override
	public void onRefresh()
	{
		summaryView.forceRead();
	}
}
