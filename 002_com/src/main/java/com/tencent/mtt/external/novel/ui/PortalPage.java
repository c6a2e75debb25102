/*
 * Serves as the base for the novel portal pages. It holds the page's argument bundle, a shelf tag
 * and a cache of per-provider shelf looks. It keeps the page flush with the top of its parent by
 * zeroing its top margin when built, when activated and after configuration changes. Over-scroll
 * callbacks it receives are passed on to the page listener. The web-address methods are empty
 * defaults, and updateChapterInfo forwards to onDataChanged, which is also empty here.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;

public abstract class PortalPage extends PageView implements View.OnClickListener,
		IX5ScrollListener {

	/**
	 * Filled on the first call of getShelfConfig and not changed after that.
	 */
	private static final SparseArray<ShelfConfig> configCache = new SparseArray<PortalPage.ShelfConfig>();
	/**
	 * Display options for one shelf look; the field defaults are the look stored under id 0.
	 */
	public static class ShelfConfig {

		public String bgColorKey = "novel_nav_shelf_bg_color";
		public String topbarBgKey = "novel_nav_shelf_store_topbar_bg_normal";
		public boolean showTopbar = true;
		public String backFgKey = null;

		public String titleText = null;
		public boolean showTitle = true;
		public String[] toolbarKeys = null;
		public String[] tabKeys = null;

		public String url = "qb://ext/novel/shelf";
		
		public int titleRes = R.string.as4;
		public int subtitleRes = R.string.aoj; 

		public boolean showEdit = false;
		public boolean showSearch = true;
		public boolean showMenu = true;
		public boolean showBack = true;

		public boolean showShadow = true;
		/** Whether the shelf list ends with the "more books" entry (type 3). */
		public boolean showMoreEntry = true;
	}
	/**
	 * The first call fills the cache with two entries: 0 for the default look, and 18001 for a
	 * variant with the top bar, title, menu, back and search hidden, its own colour keys and edit
	 * enabled. Any other id returns null, as SparseArray.get does for a missing key. Example: with
	 * no shelf_cp_id argument, getShelfConfig(getCpId()) asks for 0 and gets the default.
	 */
	public static ShelfConfig getShelfConfig(int cpId) {
		if (configCache.size() == 0) {
			ShelfConfig defaultConfig = new ShelfConfig();
			configCache.put(0, defaultConfig);
			
			ShelfConfig cpConfig = new ShelfConfig();
			cpConfig.showTopbar = false;
			cpConfig.topbarBgKey =  "novel_nav_shelf_store_topbar_bg_normal_txwx";
			cpConfig.showTitle = false;
			cpConfig.titleRes = R.string.as5;
			cpConfig.url = "qb://ext/novel/txwx/shelf";
			cpConfig.subtitleRes = R.string.aol;
			cpConfig.showMenu = false;
			cpConfig.showBack = false;
			cpConfig.backFgKey =  "novel_nav_titlebar_back_fg_normal_txwx";
			cpConfig.toolbarKeys = new String[] { "novel_nav_shelf_toolbar_edit_normal_bg_txwx",
					"novel_nav_shelf_toolbar_edit_pressed_bg_txwx", "novel_nav_shelf_toolbar_button_grid_txwx",
					"novel_nav_shelf_toolbar_button_grid_pressed_txwx", "novel_nav_shelf_toolbar_button_list_txwx",
					"novel_nav_shelf_toolbar_button_list_pressed_txwx" };
			cpConfig.tabKeys = new String[] {
					"novel_nav_shelf_switch_eidt_text_normarl_txwx",
					"novel_nav_shelf_switch_eidt_text_pressed",
					"novel_nav_shelf_toolbar_edit_normal_bg_txwx", "novel_nav_shelf_toolbar_edit_pressed_bg_txwx" };
			cpConfig.bgColorKey = "novel_nav_shelf_bg_color_txwx";
			cpConfig.titleText = ResourceHelper.getStringById(R.string.as1);
			cpConfig.showSearch = false;
			cpConfig.showShadow = false;
			cpConfig.showEdit = true;
			configCache.put(18001,cpConfig);
		}
		return configCache.get(cpId);
	}

	protected int pageType = 0;
	private Bundle arguments = null;
	private String shelfTag = "";

	public PortalPage(Context context, FrameLayout.LayoutParams param,
			PageContainer container) {
		this(context, param, container, null);
	}

	public PortalPage(Context context, FrameLayout.LayoutParams param,
			PageContainer container, Bundle argments) {
		super(context, param, container, 0);
		offset = 11;
		arguments = argments;
		if (param != null) {
			// The page starts flush with the top of its parent.
			param.topMargin = 0;
			this.setLayoutParams(param);
		}

	}

	public void onDataChanged(int flag, String data) {

	}

	public void onChildAttached(PageView pageView) {

	}

	public void onTitleChanged(String title) {

	}

	@Override
	public void active() {
		super.active();
		// The zero top margin is pushed to the parent again on each activation.
		this.isForceNotFullscreen();
	}

	/**
	 * 设置参数
	 */
	public void setArguments(Bundle new_arguments, Object from) {
		// Replaces the whole bundle, and getCpId reads the new bundle from then on; from is not
		// used.
		arguments = new_arguments;
	}

	
	public void setShelfTag(String tag)
	{
		this.shelfTag = tag;
	}
	public String getShelfTag()
	{
		return shelfTag;
	}
	private void isForceNotFullscreen() {
		FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) this.getLayoutParams();
		final ViewParent parent = this.getParent();
		// Does nothing until the page has layout params and sits in a ViewGroup, for example
		// before it is attached.
		if (layoutParam == null || parent == null
				|| !(parent instanceof ViewGroup))
			return;

		layoutParam.topMargin = 0;
		((ViewGroup) parent).updateViewLayout(this, layoutParam);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.isForceNotFullscreen();
	}

	@Override
	public boolean onOverScroll(int scrollX, int scrollY, int deltaX,
			int deltaY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
			int maxOverScrollY, boolean isTouchEvent) {
		// Forwards every over-scroll to the page listener and returns its answer.
		return this.listener.onOverScroll(scrollX, scrollY, deltaX, deltaY,
				scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
				isTouchEvent);
	}
	
	public int getCpId()
	{
		// Gives 0 when there are no arguments or no shelf_cp_id key, which selects the default
		// shelf look in getShelfConfig.
		return arguments != null && arguments.containsKey("shelf_cp_id") ? arguments.getInt("shelf_cp_id") : 0;
	}

	public String getDescription() {
		return "";
	}

	/** The address a web page was opened with; null for native pages. */
	public String getSourceUrl() {
		return null;
	}

	/** The address a web page shows now; null for native pages. */
	public String getCurrentUrl() {
		return null;
	}

	/** Where in its address a web page is to come back to. */
	public void setAnchor(String anchor) {
	}

	/** A web page's script sets the text of one of the title bar's fields. */
	public void updateChapterInfo(int position, String title) {
		// Its only effect is onDataChanged, which does nothing unless a subclass overrides it.
		onDataChanged(position, title);
	}
}
