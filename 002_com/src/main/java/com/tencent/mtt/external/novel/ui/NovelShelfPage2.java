/*
 * Builds a page listing the novel plugins the engine knows of, as tappable rows below a title bar
 * with a back button. At construction it shows a loading panel over a hidden scroll area and
 * subscribes to the engine. Engine event 1 removes the panel, shows the scroll area and rebuilds
 * the rows from the engine's plugin list; event 2 marks the row of the event's plugin. A tap on a
 * row makes that plugin current and asks the engine to switch to it, marking the row when the
 * switch returns 0. active and setArguments place the bar and list below the status bar, and
 * active and deactive subscribe, unsubscribe and send usage counters.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.novel.engine.NovelEngine;
import com.tencent.mtt.uifw2.base.res.SkinManager;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;
import java.util.LinkedList;

public class NovelShelfPage2 extends NovelBasePage implements NovelEngine.NovelEngineListener {

	/**
	 * Rows in screen order, kept in step with itemContainer's rows; highlightPackage, active and
	 * deactive walk this list.
	 */
	LinkedList<PluginItemView> navItems = new LinkedList<PluginItemView>();
	String[] tabResIds = BrowserEngine.getInstance().getSettings().getTabResIds();
	OrientedScrollView contentView = null;
	SkinLinearLayout itemContainer = null;
	/**
	 * Non-null only until the first type-1 engine event removes it.
	 */
	LoadingView loadingView = null;
	NovelTopBar navBar = null;
	/**
	 * The row last tapped. onClick uses it to count only taps on a different row, and deactive
	 * uses it to decide whether to report the current package.
	 */
	private PluginItemView selectedItem = null;

	public NovelShelfPage2(Context context, PageContainer pageHost) {
		super(context, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT), pageHost);

		// Despite its name, this call builds the whole view tree. It runs before the listener is
		// added, so engine events find itemContainer and contentView already in place.
		this.isForceNotFullscreen();

		NovelEngine.getInstance().addListener(NovelShelfPage2.this);
	}

	@Override
	public void onEngineEvent(int type, QBPluginItemInfo item, Object data) {
		switch (type) {
		// Plugin list ready: the loading panel is removed on the first such event and the scroll
		// area is shown.
		case 1: {
			if (loadingView != null) {
				this.removeView(loadingView);
				loadingView = null;
				contentView.setVisibility(View.VISIBLE);
			}
			String[] itemBgKeys = { "novel_nav_item_top_bkg_pressed",
					"novel_nav_item_bkg_pressed", "novel_nav_item_bottom_bkg_pressed" };

			ArrayList<QBPluginItemInfo> plugins = NovelEngine.getInstance()
					.getPluginList();
			// Rows from an earlier type-1 event are removed first, so the list is rebuilt.
			itemContainer.removeAllViews();
			navItems.clear();
			// A 1-pixel separator goes before every row but the first, so n plugins give n rows
			// and n-1 lines.
			for (int i = 0; i < plugins.size(); i++) {
				if (i > 0) {
					QBImageView2 line = new QBImageView2(getContext());
					line.setBackgroundNormalIds(ViewBackgroundHelper.NONE,
							"theme_color_setting_item_line");
					LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 1);
					itemContainer.addView(line, lineLP);
				}
				QBPluginItemInfo plugin = plugins.get(i);
				PluginItemView itemView = new PluginItemView(getContext(),
						plugin);
				itemView.setOnClickListener(NovelShelfPage2.this);

				// The pressed background follows position. With 3 plugins, rows 0, 1 and 2 get the
				// top, middle and bottom keys; with a single plugin i is 0, so it gets the top
				// key.
				String bgKey = i == 0 ? itemBgKeys[0] : (i == plugins.size() - 1 ? itemBgKeys[2] : itemBgKeys[1]);
				itemView.setBackgroundNormalPressIds(
						ViewBackgroundHelper.NONE,
						bgKey,
						ViewBackgroundHelper.NONE,
						ViewBackgroundHelper.NONE);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						ResourceHelper
								.getDimensionPixelSize(R.dimen.ail));
				itemContainer.addView(itemView, param);
				navItems.add(itemView);
			}

			itemContainer.requestLayout();
			// The rows are new, so the current package's highlight must be applied again.
			highlightPackage(NovelEngine.getInstance().getCurrentPackage());
            break;
		}
		case 2: {
			// item is used without a null check, so a type-2 event must carry a plugin.
			final String pkg = item.mPackageName;
			highlightPackage(pkg);
            break;
		}
		}
	}

	@Override
	public void active() {
		super.active();

		// The bar sits just below the status bar and the list starts right under the bar. For
		// example, a top margin of 50 and a bar height of 100 give the list a top margin of 150.
		int statusbarHeight = SystemBarHelper.getTopBarMargin();
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)navBar.getLayoutParams();
		param.topMargin = statusbarHeight;
		this.updateViewLayout(navBar, param);
		FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
		contentParams.topMargin = param.topMargin + param.height;
		this.updateViewLayout(contentView, contentParams);
		
		// The engine is refreshed and the page registered again on each activation, since deactive
		// removes the listener.
		NovelEngine.getInstance().refresh();
		NovelEngine.getInstance().registerListener(NovelShelfPage2.this);
		for (PluginItemView itemView : navItems) {
			itemView.refreshState();
		}
		PluginItemView.wifiWarningEnabled = true;
		highlightPackage(NovelEngine.getInstance().getCurrentPackage());
		
		StatManager3.getInstance().reportBehaviorOnce("H155");
	}

	@Override
	public void setArguments(Bundle bundle, Object obj) {
		super.setArguments(bundle, obj);

		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) navBar
				.getLayoutParams();
		// Same placement as in active, except that the list is also kept clear of the bottom
		// system bar.
		param.topMargin = SystemBarHelper.getTopBarMargin();
		this.updateViewLayout(navBar, param);
		FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) contentView
				.getLayoutParams();
		contentParams.topMargin = param.topMargin + param.height;
		contentParams.bottomMargin = SystemBarHelper.getBottomBarMargin();
		this.updateViewLayout(contentView, contentParams);
	}

	/**
	 * Shows the selected mark on rows whose package name matches pkg and clears it on every other
	 * row.
	 */
	void highlightPackage(String pkg) {
		for (PluginItemView item : navItems) {
			final boolean highlight = StringUtils.isStringEqual(
					item.itemInfo.mPackageName, pkg);
			if (highlight) {
				item.setSelectedVisible(true);
			} else {
				item.setSelectedVisible(false);
			}
		}
	}

	@Override
	public void deactive() {
		super.deactive();
		// Engine events stop while the page is inactive; active registers again.
		NovelEngine.getInstance().removeListener(this);
		final String currentPkg = NovelEngine.getInstance()
				.getCurrentPackage();

		for (PluginItemView item : navItems) {
			if (StringUtils.isStringEqual(item.itemInfo.mPackageName,
					currentPkg)) {
				// H157 is reported when the current package's row is the last one tapped, or when
				// no row has been tapped yet.
				if (selectedItem == null || item == selectedItem) {
					NovelEngine.getInstance().reportBehavior("H157");
				}
			}
		}
	}

	@Override
	public void destroy() {

	}

	void isForceNotFullscreen() {
		final int statusbarHeight = SystemBarHelper.getTopBarMargin();
		loadingView = new LoadingView(getContext());
		loadingView
				.setState(0, ResourceHelper.getStringById(R.string.ari),
						ResourceHelper
								.getColor("theme_func_content_bkg_normal"),
						ResourceHelper
								.getColor(com.tencent.mtt.R.color.theme_common_color_a1),
						1);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		param.gravity = Gravity.NO_GRAVITY;
		this.addView(loadingView, param);

		navBar = new NovelTitleBar(getContext());
		param = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, NovelTopBar.barHeight);
		param.gravity = Gravity.TOP;
		param.topMargin = statusbarHeight;

		navBar.setLayoutParams(param);
		this.addView(navBar);

		// Never intercepting touches leaves every gesture to the rows inside, so the scroll view
		// does not take over row presses and clicks.
		contentView = new OrientedScrollView(getContext()) {

			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				return false;
			}

		};
		contentView.setResourceKeys(ViewBackgroundHelper.NONE,
				"theme_func_content_bkg_normal");
		// Hidden behind the loading panel until the first type-1 event.
		contentView.setVisibility(View.GONE);

		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
		// Starts under the title bar: its top margin is the bar's top margin plus the bar's
		// height.
		contentParams.topMargin = param.topMargin + param.height;
		contentParams.bottomMargin = SystemBarHelper.getBottomBarMargin();
		this.addView(contentView, contentParams);

		SkinLinearLayout contentViewLayout = new SkinLinearLayout(getContext());
		contentViewLayout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams contentLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.addView(contentViewLayout, contentLayoutParams);

		itemContainer = new SkinLinearLayout(getContext());
		itemContainer.setOrientation(LinearLayout.VERTICAL);
		itemContainer.setNormalImages("novel_item_bg_normal",
				ViewBackgroundHelper.NONE);
		LinearLayout.LayoutParams itemContainerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		itemContainerParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ms);
		itemContainerParams.bottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.mr);
		itemContainerParams.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.mu);
		itemContainerParams.rightMargin = itemContainerParams.leftMargin;
		contentViewLayout.addView(itemContainer, itemContainerParams);
	}

	@Override
	public void onClick(View v) {
		if (v instanceof PluginItemView) {
			PluginItemView view = (PluginItemView) v;
			// The package is made current before switching, whatever switchPlugin returns.
			NovelEngine.getInstance().setCurrentPackage(
					view.itemInfo.mPackageName);
			final int ret = NovelEngine.getInstance().switchPlugin(
					view.itemInfo.mPackageName, null);
			if (ret == 0) { // 完成切换
				highlightPackage(view.itemInfo.mPackageName);
			}
			// H156 is sent only when the tapped row differs from the previous one; tapping the
			// same row again sends nothing.
			if (selectedItem != view) {
				StatManager3.getInstance().reportBehaviorOnce("H156");
			}
			selectedItem = view;
		} else {
			int id = v.getId();
			// 11 is the id given to the title bar's back button.
			if (id == 11) {
				getListener().back(false);
			}
		}
	}

	@Override
	public boolean pageDown(boolean key) {
		// Returns false: this page does not handle paging.
		return false;
	}

	@Override
	public boolean pageUp(boolean key) {
		return false;
	}

	@Override
	public void switchSkin() {

		// While the panel is still shown, its look is reapplied with the same arguments used at
		// construction.
		if (loadingView != null) {
			loadingView
					.setState(0, ResourceHelper.getStringById(R.string.ari),
							ResourceHelper
									.getColor("theme_func_content_bkg_normal"),
							ResourceHelper
									.getColor(com.tencent.mtt.R.color.theme_common_color_a1),
							1);
		}

		// Only direct children that implement SkinManager are called here.
		for (int i = 0; i < NovelShelfPage2.this.getChildCount(); i++) {
			View child = NovelShelfPage2.this.getChildAt(i);
			if (child instanceof SkinManager) {
				SkinManager s = (SkinManager) child;
				s.switchSkin();
			}
		}
	}

	class NovelTitleBar extends NovelTopBar {
		public NovelTitleBar(final Context context) {
			super(context, 3);

			String backTitle = ResourceHelper.getStringById(R.string.ap6);
			// The back button reports clicks to the page with id 11, which onClick turns into a
			// back navigation.
			addLeftButton(
					backTitle,
					"novel_nav_titlebar_back_fg_normal",
					NovelShelfPage2.this, 11);

			String title = ResourceHelper
					.getStringById(R.string.ar9);
			addCenterButton(title, ViewBackgroundHelper.NONE, 0, null, 0);
			
			addRightButton("", ViewBackgroundHelper.NONE, null, 0);
		}
	}
}
