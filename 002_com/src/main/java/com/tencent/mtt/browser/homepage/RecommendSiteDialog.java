/*
 * Shows a paged grid of recommended sites as checkable icon tiles inside a dialog and saves the
 * checked ones when the right button is pressed. The constructor builds the pages from the given
 * list via initViews and buildGrid, with each tile a SiteCheckItem whose checked flag starts true
 * and toggles on tap. On confirm, the selection is saved on a background task, either plainly or,
 * in the reporting variant, together with statistics on chosen and removed sites. onRelease
 * rebuilds the pages while keeping unchecked tiles unchecked, and clearResumePending reapplies day
 * or night alpha to every tile.
 */
package com.tencent.mtt.browser.homepage;

import MTT.ReadOpInfo;
import MTT.RecommSiteCancelReport;
import MTT.RecommSiteReport;
import MTT.StatInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.fastlink.AccountIconListener;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.AccountIconCache;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerContainer;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

import java.util.ArrayList;

public class RecommendSiteDialog extends CommonDialog implements View.OnClickListener {
	
	private static String title = ResourceHelper.getStringById(R.string.age);
	
	/**
	 * Portrait pages hold two rows of three tiles; landscape uses one row of three instead (see
	 * initViews and onRelease).
	 */
	private final int pageItemCount = 6;
	private final int pageColumnCount = 3;
	
	protected int itemTextWidth = ResourceHelper.getDimensionPixelSize(R.dimen.y2);
	protected int itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.y3);
	/**
	 * Used as both the width and height of each tile's icon, not as padding.
	 */
	protected int itemPadding = ResourceHelper.getDimensionPixelSize(R.dimen.y4);

	final int textSize = Math.round(ResourceHelper.getDimensionPixelSize(R.dimen.hh));
	protected int textColor = 0xFF656C74;
	
	protected int itemMargin = ResourceHelper.getDimensionPixelSize(R.dimen.bc);

	// 是否需要上传点击情况
	boolean reportEnabled = false;
	
	PagerContainer pager;
	/**
	 * Replaced by each buildGrid call with the tiles of the current pages; it stays null until a
	 * non-empty site list has been built.
	 */
	ArrayList<SiteCheckItem> items;
	boolean nightMode = false;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	 // 是否对列表进行了修改
	boolean selectionChanged = false;
	private int iconMargin = ResourceHelper.getDimensionPixelSize(R.dimen.y5);
	/**
	 * Holds sites that were unchecked before a rebuild so buildGrid can restore their state by
	 * matching id.
	 */
	private ArrayList<AccountInfo2> previouslyUnchecked = new ArrayList<AccountInfo2>();
	private ArrayList<AccountInfo2> sites;
	
	public RecommendSiteDialog(Context context, ArrayList<AccountInfo2> sites) {
		// Passing null as the left button text leaves this variant with only the right button,
		// which is why initViews null-checks leftButton.
		super(context, ResourceHelper.getStringById(R.string.age), null, ResourceHelper.getStringById(R.string.bd));
		// 设置title样式
		int padding;
		clearTitlePadding();
		setTitleGravity(Gravity.CENTER);
		setTitleHeight(ResourceHelper.getDimensionPixelOffset(R.dimen.i6));
		setTitleBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_list_dialog_title_bg));
		setTitleTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
		padding = ResourceHelper.getDimensionPixelSize(R.dimen.y6);
		titleView.setPadding(padding, 0, padding, 0);
		
		this.sites = sites;
		this.reportEnabled = false;
			
		initViews();
	}
	
	public RecommendSiteDialog(Context context, ArrayList<AccountInfo2> sites, boolean withReport) {
		super(context, ResourceHelper.getStringById(R.string.agf), ResourceHelper.getStringById(R.string.be),
				ResourceHelper.getStringById(R.string.bd));
		// 设置title样式
		int padding;
		clearTitlePadding();
		setTitleGravity(Gravity.CENTER);
		setTitleHeight(ResourceHelper.getDimensionPixelOffset(R.dimen.i6));
		setTitleBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_list_dialog_title_bg));
		setTitleTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
		padding = ResourceHelper.getDimensionPixelSize(R.dimen.y6);
		titleView.setPadding(padding, 0, padding, 0);
		
		this.sites = sites;
		// Enables every statistics report in initViews, submitSelections and onClick for this
		// variant.
		this.reportEnabled = true;
			
		initViews();
	}
	
	/**
	 * Runs the work on RoutineDaemon2 when its instance exists, otherwise on the main thread, so
	 * saving never blocks the caller's click handling.
	 */
	private void postTask(Runnable r) {
		RoutineDaemon2 rd2 = RoutineDaemon2.getInstance();
		if (rd2 != null) {
			rd2.post(r);
		} else {
			mainHandler.post(r);
		}
	}
	
	// -------------------- build view
	// ----------------------------------------
	private int buildPage(int itemPerPage, int columnPerPage) {
		// Returns the pager height from buildGrid after resetting the view to the first page.
		int h = buildGrid(itemPerPage, columnPerPage);
		pager.scrollToPage(0);
		return h;
	}

	private int buildGrid(int itemPerPage, int columnPerPage) {
		boolean night = BrowserEngine.getInstance().getLoader().isNightMode();

		// Rows per page times row height including top and bottom margins; for 6 items in 3
		// columns this is ((6-1)/3+1)=2 rows, and for landscape's 3 in 3 it is one row.
		int height = (((itemPerPage - 1) / columnPerPage) + 1) * (itemHeight + itemMargin * 2);
		if (sites != null && sites.size() > 0) {
			
			int count = sites.size();
			items = new ArrayList<SiteCheckItem>();
			// Pads the loop to a multiple of the column count so the last row keeps full-width
			// cells; for 7 sites in 3 columns, 7%3=1, so loopCount=3-1+7=9 and the two extra slots
			// stay empty. An exact multiple such as 6 gives 6%3=0, treated as 3, so loopCount
			// stays 6.
			int lines = count % columnPerPage;
			lines = lines == 0 ? columnPerPage : lines;
			int loopCount = columnPerPage - lines + count;
			SkinLinearLayout page = null;
			SkinLinearLayout line = null;
			int pageIdx = 0, positionInPage = 0, positionInLine = 0;
			
			for (int i = 0; i < loopCount; i++) {
				
				// prepare new page if needed
				positionInPage = i % itemPerPage;
				positionInLine = i % columnPerPage;
				pageIdx = positionInPage / columnPerPage;
				// A new page starts every itemPerPage slots; with 9 slots and 6 per page, slots 0
				// and 6 open pages, and slots 0, 3 and 6 open rows.
				if (positionInPage == 0) {
					page = new SkinLinearLayout(getContext());
					page.setOrientation(LinearLayout.VERTICAL);
					page.setLayoutParams(new android.view.ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					pager.appendPage(page);
				}

				// prepare new line if needed
				if (positionInLine == 0) {
					line = new SkinLinearLayout(getContext());
					line.setGravity(Gravity.CENTER_VERTICAL);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
					lp.setMargins(iconMargin, itemMargin, iconMargin, itemMargin);
					page.addView(line, lp);
				}

				// add an item only for positions within the list
				if (i < count) {
					AccountInfo2 site = sites.get(i);
					// A null site leaves its slot empty and is not added to items, so it is absent
					// from both selected and unselected lists.
					if (site != null) {
						final SiteCheckItem item = new SiteCheckItem(getContext());
						item.bindSite(site);
						for (AccountInfo2 prev : previouslyUnchecked) {
							// Matching is by id, not by object identity, so it also holds if the
							// rebuilt list contains new AccountInfo2 objects for the same sites.
							if (prev.id == item.site.id) {
								item.checked = false;
								break;
							}
						}
						// The checked flag is already final here, so setScale applies the matching
						// alpha at once; setScale itself reads the nightMode field, which
						// initViews and clearResumePending refresh.
						if (night) {
							item.setScale(0.5019608f, 0.15686275f);	
						} else {
							item.setScale(1.0f, 0.3137255f);
						}
						items.add(item);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
						lp.weight = 1;
						line.addView(item, lp);

					}

				}
			}

		}
		return height;
	}

	private void initViews() {
		int w = ViewGroup.LayoutParams.MATCH_PARENT;
		int h = ResourceHelper.getDimensionPixelOffset(R.dimen.bb);
		
		// title is static; each constructor passes its own title string to super(), so the value
		// set here does not change the title shown.
		if (reportEnabled) {
			title = ResourceHelper.getStringById(R.string.agf);	
		} else {
			title = ResourceHelper.getStringById(R.string.age);
		}
		
		
		rightButton.setOnClickListener(this);
		if (leftButton != null)
			leftButton.setOnClickListener(this);
		pager = new PagerContainer(getContext());
		// Must be read before buildPage, because each new tile's setScale uses this field to
		// choose text alpha.
		nightMode = BrowserEngine.getInstance().getLoader().isNightMode();
		int itemHeight = BrowserEngine.getInstance().isLandscape() ? buildPage(3, 3) : buildPage(
				pageItemCount, pageColumnCount);
		// The pager gets the height of one page computed by buildGrid.
		contentLayout.addView(pager, new android.view.ViewGroup.LayoutParams(w, itemHeight));

		if (reportEnabled) {
			// 上报统计
			ReadOpInfo op = new ReadOpInfo();
			// Reported once when a reporting dialog is built.
			op.opType = 99;
			StatManager3.getInstance().reportReadOp(op);
		}
	}

	// ----------------------------------------------------------------------

	private void saveSelection() {
		// The selection is read when the task runs, from the tiles' checked flags at that moment.
		postTask(new Runnable() {
			@Override
			public void run() {
				ArrayList<AccountInfo2> items = getSelectedSites();
				BrowserEngine.getInstance().getVideoProxy().saveSites(items, true);
				BrowserEngine.getInstance().getSettings().setRecommendShown(true);
			}
		});
		
	}

	private void submitSelections() {
		postTask(new Runnable() {
			@Override
			public void run() {
				// May be null when no tiles were ever built; each report below checks for that
				// separately.
				ArrayList<AccountInfo2> items = getSelectedSites();
				BrowserEngine.getInstance().getVideoProxy().saveSites(items);

				if (reportEnabled) {
					// 上报统计
					if (items != null && 
							RecommendSiteDialog.this.items != null &&
							items.size() != RecommendSiteDialog.this.items.size()) {
						ReadOpInfo op = new ReadOpInfo();
						op.opType = 102;
						StatManager3.getInstance().reportReadOp(op);
					}

					if (items != null) {
						int commitCount = items.size();
						if (commitCount > 0) {
							StatManager3.getInstance();
							ReadOpInfo op = new ReadOpInfo();
							op.opType = 103;
							// Op 103 carries the number of selected sites and is skipped when
							// nothing is selected.
							StatManager3.getInstance().reportReadOpWithIndex(op, commitCount);
						}
					}

					if (items != null) {
						// url上报
						ArrayList<RecommSiteReport> urls = new ArrayList<RecommSiteReport>();
						for (AccountInfo2 site : items) {
							RecommSiteReport info = new RecommSiteReport();
							// Each selected site is reported by the cid ReadUrlHelper extracts
							// from its url, as op 104.
							info.a = ReadUrlHelper.getCidFromUrl(site.url);
							urls.add(info);
						}
						StatInfo info = new StatInfo();
						info.c = "recommd_dialog";
						info.a = 104;
						info.e = urls;
						StatManager3.getInstance().reportStatInfo(info);
					}

					// 被去除的站点上报
					ArrayList<AccountInfo2> unselected = getUnselectedSites();
					ArrayList<RecommSiteCancelReport> urls = new ArrayList<RecommSiteCancelReport>();
					// Op 105 is sent whenever a tile list exists, even with an empty list when
					// every site stayed checked.
					if (unselected != null) {
						for (AccountInfo2 site : unselected) {
							RecommSiteCancelReport info = new RecommSiteCancelReport();
							info.a = ReadUrlHelper.getCidFromUrl(site.url);
							urls.add(info);
						}
						StatInfo info = new StatInfo();
						info.c = "recommd_dialog";
						info.a = 105;
						info.f = urls;
						StatManager3.getInstance().reportStatInfo(info);
					}
				}
				
			}
			
		});
		// The toast is shown at once on the calling thread, before the posted save and reports
		// have run.
		ToastHelper.showBottomToast(R.string.agg, 1);
	}

	// ----------------------------------------------------------------------

	public ArrayList<AccountInfo2> getSelectedSites() {
		if (items != null) {
			ArrayList<AccountInfo2> content = new ArrayList<AccountInfo2>();
			for (SiteCheckItem item : items) {
				if (item != null) {
					AccountInfo2 info = item.getSite();
					if (info != null) {
						if(item.isChecked()) {
							content.add(info);
						}
					}
				}
			}
			return content;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the complement of getSelectedSites: bound sites whose items are unchecked. Also null
	 * when items is null.
	 */
	public ArrayList<AccountInfo2> getUnselectedSites() {
		if (items != null) {
			ArrayList<AccountInfo2> content = new ArrayList<AccountInfo2>();
			for (SiteCheckItem item : items) {
				if (item != null) {
					AccountInfo2 info = item.getSite();
					if (info != null) {
						if(!item.isChecked()) {
							content.add(info);
						}
					}
				}
			}
			return content;
		} else {
			return null;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Every way of closing the dialog, including both buttons and the back key, ends by
		// opening the read portal page.
		BrowserEngine.getInstance().openUrl("qb://ext/read/portal", (byte) 6, 33);
	}

	// ----------------------------------------
	@Override
	public void onClick(View v) {
		
		// Dismissing first is safe for saving, because the selection lives in the items list,
		// which dismiss leaves alone.
		dismiss();
		
		// 101: right button, 100: left button
		if (v.getId() == 101) {
			
			// 如果有上传统计，提交数据
			if (reportEnabled) {
				submitSelections();
			} else {
				saveSelection();
			}

			if (reportEnabled && !selectionChanged) {
				// 上报统计
				ReadOpInfo op = new ReadOpInfo();
				op.opType = 100;
				StatManager3.getInstance().reportReadOp(op);
			}
		} else if (v.getId() == 100) {
			// Op 101 records that the left button was pressed; no selection is saved in that case.
			if (reportEnabled) {
				// 上报统计
				ReadOpInfo op = new ReadOpInfo();
				op.opType = 101;
				StatManager3.getInstance().reportReadOp(op);
			}
		}
	}
	
	/**
	 * 处理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back closes the dialog like the left button but saves nothing and sends no report,
			// and returning true stops the default handling.
			dismiss();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	// -----------------------------------------------------------------------
	
	@Override
	public void onRelease() {
		
		// clear pages
		super.onRelease();

		// Pages are removed from the last index down so earlier indexes stay valid while removing.
		for (int i = pager.getPageCount() - 1; i > -1; i--) {
			pager.removePageAt(i);
		}

		// build pages again
		previouslyUnchecked.clear();
		// Must run before buildPage, which replaces items; afterwards the unchecked state of the
		// old tiles could no longer be read.
		ArrayList<AccountInfo2> unselected = getUnselectedSites();
		if (unselected != null) {
			previouslyUnchecked.addAll(unselected);
		}
		int h = BrowserEngine.getInstance().isLandscape() ? buildPage(3, 3) : buildPage(
				pageItemCount, pageColumnCount);
		// The height is recomputed because orientation may have changed between one and two rows
		// per page.
		ViewGroup.LayoutParams lp = pager.getLayoutParams();
		lp.height = h;
		pager.setLayoutParams(lp);
		refreshLayout();
	}


	@Override
	public void clearResumePending() {
		super.clearResumePending();
		// Refreshes the shared nightMode field first, since setScale reads it when choosing text
		// alpha.
		nightMode = BrowserEngine.getInstance().getLoader().isNightMode();
		if (items == null) {
			return;
		}
		for (SiteCheckItem item : items) {
			if (item != null) {
				if (nightMode) {
					item.setScale(0.5019608f, 0.15686275f);	
				} else {
					item.setScale(1.0f, 0.3137255f);
				}
			}
		}
	}
	
	
	
	/**
	 * class combine imageview and label together
	 * 
	 */
	class SiteCheckItem extends QBImageTextView
	implements View.OnClickListener, AccountIconListener {

		public AccountInfo2 site;
		private Paint checkPaint = new Paint();
		private float checkedScale = 1.0f;
		/**
		 * Alpha for the icon when unchecked; the checked and unchecked pair is replaced by
		 * setScale.
		 */
		private float uncheckedScale = 0.3137255f;
				
		/**
		 * Starts true, so every site is selected unless a tap or buildGrid's previouslyUnchecked
		 * check clears it.
		 */
		public boolean checked = true;
		private Bitmap checkedIcon = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_icon_checked_fg_normal);
		private int checkedIconOffsetX = ResourceHelper.getDimensionPixelSize(R.dimen.bd);
		private int checkedIconOffsetY = ResourceHelper.getDimensionPixelSize(R.dimen.be);
		
		public SiteCheckItem(Context context) {
			super(context, 3);
			setClickable(true);
			setOnClickListener(this);
			super.setImageSize(itemPadding, itemPadding);
			super.setTextSize(textSize);
		}

		/**
		 * This only returns the bound site.
		 */
		public AccountInfo2 getSite() {
			return site;
		}

		/**
		 * Sets icon and text alpha from the current checked flag; in day mode checked gives 1.0
		 * for both, and unchecked gives 0.3137255 for the icon and 0.3137255+0.1882353=0.5019608
		 * for the text. In night mode the text value is doubled before the offset is added.
		 */
		public void setScale(float selected, float unselected) {
			this.checkedScale = selected;
			this.uncheckedScale = unselected;
			if (checked) {
				ViewAlphaHelper.setAlpha(imageView, checkedScale);
				if (!nightMode){
					ViewAlphaHelper.setAlpha(textView, checkedScale);
				} else {
					ViewAlphaHelper.setAlpha(textView, checkedScale * 2f);
				}
			} else {
				ViewAlphaHelper.setAlpha(imageView, uncheckedScale);
				if (!nightMode){
					ViewAlphaHelper.setAlpha(textView, uncheckedScale + 0.1882353f);
				} else {
					ViewAlphaHelper.setAlpha(textView, uncheckedScale * 2f + 0.1882353f);
				}
			}
		}

		public void setIconBitmap(Bitmap icon) {
			imageView.setImageBitmap(icon);
		}
		
		/**
		 * bind baseSite & site label & icon
		 * 
		 * @param site
		 */
		public void bindSite(AccountInfo2 site) {
			Bitmap icon;
			this.site = site;
			if (site != null) {
				// A recycled bitmap cannot be drawn, so it is dropped from the site and the cache
				// is asked instead.
				icon = site.icon;
				if (icon != null && icon.isRecycled()) {
					// when icon is recycled, assign null to site.icon
					site.icon = null;
					icon = null;
				}
				if (icon == null) {
					icon = AccountIconCache.getInstance().getIcon(site);
					if (icon != null) {
						site.icon = icon;
					} else {
						// When the cache has no icon, an async request registers this tile as
						// listener and the default icon shows until onIconLoaded replaces it.
						AccountIconCache.getInstance().requestIcon(site, this);
						icon = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.home_fastlink_default_icon);
					}
				}
				setLabel(site.title);
				setIconBitmap(icon);
			} else {
				setLabel((String) null);							
				setIconBitmap(null);
			}
		}

		@Override
		public void onIconRequested(AccountInfo2 site) {
		}

		@Override
		public void onIconFailed(AccountInfo2 site) {
		}

		@Override
		public void onIconLoaded(final AccountInfo2 site, final Bitmap icon, int sequence) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (icon != null) {
						site.icon = icon;
					}
					setIconBitmap(icon);
					invalidate();
				}
			};
			mainHandler.post(r);
		}
		
		public void setLabel(String label) {
			//  根据item宽度进行截断
			if (!StringUtils.isEmpty(label)) {
				Paint p = new Paint();
				p.setTextSize(textSize);
				// Cuts the label to fit itemTextWidth at the tile's text size; null or empty
				// labels pass through unchanged.
				label = StringUtils.textCutoff(label, p, itemTextWidth);
			}
			super.setText(label);
		}

		/**
		 * This only returns the checked flag.
		 */
		public boolean isChecked() {
			return checked;
		}
		
		@Override
		public void dispatchDraw(Canvas canvas) {
			// The checkmark is drawn after the children so it sits on top of the icon.
			super.dispatchDraw(canvas);
			
			// 绘制选中状态
			int w = checkedIcon.getWidth();
			int h = checkedIcon.getHeight();
			// Anchors the checkmark's bottom-right corner at the icon's bottom-right corner, then
			// shifts it by the offsets.
			int left = imageView.getRight() - w + checkedIconOffsetX;
			int top = imageView.getBottom() - h + checkedIconOffsetY;
			if (checked) {
				canvas.drawBitmap(checkedIcon, left, top, checkPaint);
			}
		}

		@Override
		public void onClick(View v) {
			selectionChanged = true;
			checked = !checked;
			// Applies the same alpha rules as setScale to the new state, and invalidate redraws so
			// the checkmark appears or disappears.
			if (checked) {
				ViewAlphaHelper.setAlpha(imageView, checkedScale);
				if (!nightMode){
					ViewAlphaHelper.setAlpha(textView, checkedScale);
				} else {
					ViewAlphaHelper.setAlpha(textView, checkedScale * 2f);
				}
			} else {
				ViewAlphaHelper.setAlpha(imageView, uncheckedScale);
				if (!nightMode){
					ViewAlphaHelper.setAlpha(textView, uncheckedScale + 0.1882353f);
				} else {
					ViewAlphaHelper.setAlpha(textView, uncheckedScale * 2f + 0.1882353f);
				}
			}
			invalidate();
		}

	}
}
