/*
 * Vertical layout holding one editable file list, whose rows come from a BaseFileListAdapter set
 * through setController. The page parameters decide whether editing and swiping are allowed, which
 * empty-list watermark text appears and whether the view listens for read-record changes from
 * FileCacheManager. Lifecycle, paging and content-change calls from the host go to the list or to
 * the adapter, several of them as setSortMode requests. setController must come before
 * createInitialView, which hands the adapter to the list and adds the list to the layout.
 */
package com.tencent.mtt.browser.file;

import android.content.Context;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.file.cache.FileCacheManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollDispatch;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

/**
 * 文件列表页View
 */
public class FilePageView extends SkinLinearLayout implements FileCacheManager.ReadRecordListener, FilePage, Refreshable, ScrollDispatch.Scrollable
{

	/** View个数 */
	@SuppressWarnings("unused")
	private static int sViewCount = 1;
	/** 显示列表 */
	protected ScrollbarRecyclerView mListView = null;
	/** 列表逻辑 */
	private BaseFileListAdapter<?> mPresenter = null;
	/** 参数类 */
	protected FilePageParam mPageParam = null;
	/** 本页面是否显示 */
	private boolean mShown = false;
	/**是否处于编辑状态*/
	boolean mEditMode = false;

	protected Context mContext;

	/**
	 * @param context 上下文
	 * @param param 文件参数
	 */
	public FilePageView(Context context, FilePageParam param, boolean isAnimationAdded)
	{
		super(context);
		setOrientation(LinearLayout.VERTICAL);

		mContext = context;
		mPageParam = param;

		// 创建显示列表
		boolean isEditEnable = true;
		// Page type 7 gets a list with editing and swiping turned off.
		if (mPageParam.pageType == 7)
			isEditEnable = false;
		mListView = new EditableListView(mContext, isEditEnable, isAnimationAdded);

		// 换肤相关
		ScrollbarRecyclerView.ItemInfo mLineInfo =
			new ScrollbarRecyclerView.ItemInfo(
				ResourceHelper.getDimensionPixelOffset(R.dimen.kq),
				ViewBackgroundHelper.NONE,
				"theme_color_setting_item_line",
				0,
				0);
		mListView.setItemInfo(mLineInfo);
		mListView.setSwipeEnabled(isEditEnable);
	}

	/**
	 * 设置列表控制器
	 */
	@Override
	public void setController(FileController presenter)
	{
		// The controller must be a BaseFileListAdapter or the cast throws; the adapter then gets
		// this view as its listener.
		mPresenter = (BaseFileListAdapter<?>) presenter;
		mPresenter.setListener(this);
	}

	/**
	 * 设置是否处于编辑模式
	 * @param isEditMode
	 */
	@Override
	public void setEditMode(boolean isEditMode)
	{
		mEditMode = isEditMode;
	}

	/**
	 * 当界面发生变化
	 * @param pageShown 本页面显示状态显示为true,隐藏为false
	 * @param mCurrentSortMode 当前排序方式
	 */
	@Override
	public void onPageState(boolean pageShown, int mCurrentSortMode)
	{
		// Keeps the shown flag and passes it, with the sort mode, on to the adapter.
		mShown = pageShown;
		// 通知控制器更新显示
		if (mPresenter != null)
			mPresenter.onItemsChanged(mShown, mCurrentSortMode);
	}

	/** 是否显示 */
	public boolean isPageShown()
	{
		return mShown;
	}

	@Override
	public void onReadRecordChanged()
	{
		// A changed read record re-sorts the list with mode 4, while refresh and onContentChanged
		// use mode 2.
		if (mPresenter != null)
			mPresenter.setSortMode((byte) 4);
	}

	/** 刷新列表皮肤 */
	@Override
	public void onPageScrolled(int curPage)
	{
		if (mListView != null)
			mListView.switchSkin();
	}

	/** 创建自身 */
	@Override
	public void createInitialView()
	{
		// 设置列表参数
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(param);
		mListView.setAdapter(mPresenter);

		// 设置空列表水印
		if (mPageParam.pageType != 4)
		{
			// Page type 4 gets no watermark. Type 3 listens for read-record changes and shows the
			// x6 text for category 7 instead of x4. Category 5 registers the listener whatever the
			// page type.
			int seatId = R.string.x4;
			if (mPageParam.pageType == 3)
			{
				FileCacheManager.getInstance().addReadRecordListener(this);
				if (mPageParam.category == 7)
					seatId = R.string.x6;
			}

			mListView.setWatermark(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.filesystem_watermark_default), ResourceHelper.getStringById(seatId));
		}
		if (mPageParam.category == 5)
			FileCacheManager.getInstance().addReadRecordListener(this);
		addView(mListView);
	}

	
	/** 返回列表是否可以滚动 */
	@Override
	public boolean canScrollForward(int direction)
	{

		// Forward scrolling is always refused; backward scrolling is allowed only in edit mode.
		return false;
	}

	
	@Override
	public void onResume()
	{
		mListView.resume();
	}

	/** 返回列表是否可以滚动 */
	@Override
	public boolean canScrollBackward(int direction)
	{
		return mEditMode;
	}

	@Override
	public void onPause()
	{
		mListView.pause(0);
	}

	@Override
	public void onDestroy()
	{
		// 移除监听
		FileCacheManager.getInstance().removeReadRecordListener(this);
		// Assumes setController was called; the listener is removed whether or not it was ever
		// added.
		mPresenter.onRefresh();
	}

	@Override
	public void onReload()
	{
	}

	/** 刷新列表 */
	@Override
	public void refresh()
	{
		if (mPresenter != null)
			mPresenter.setSortMode((byte) 2);
	}

	/**
	 * get controller
	 */
	@Override
	public FileController getController()
	{
		return mPresenter;
	}

	/**
	 * get param
	 */
	@Override
	public FilePageParam getPageParam()
	{
		return mPageParam;
	}

	/**
	 * get edittable container
	 */
	@Override
	public ScrollbarRecyclerView getEditableContainer()
	{
		return mListView;
	}

	@Override
	public boolean isEditMode()
	{
		return mEditMode;
	}
	
	@Override
	public void onContentChanged()
	{
		mPresenter.setSortMode((byte) 2);
	}

}
