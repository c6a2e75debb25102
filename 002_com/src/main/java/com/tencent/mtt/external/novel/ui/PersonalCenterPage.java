/*
 * Builds the novel personal-center screen: a title bar above a scrolling PersonalCenterView that
 * holds an account header, three account items, a post-update switch and notes. rebuildViews
 * throws away and recreates both views; it runs on construction, on setArguments and after each
 * login result, so every rebuild re-reads login state and preferences. For logged-in non-WX
 * accounts, buildContent issues requestBuyRecords and flushState on the bookshelf engine, and
 * onNovelEvent later writes the results into shelfItem and clearCacheItem. Clicks are routed by
 * view id through onClick, and switch changes go through onCheckedChanged into AppSettings.
 * wasSyncEnabled is set on entry and compared in deactive to detect the sync option being switched
 * on.
 */
package com.tencent.mtt.external.novel.ui;

import MTT.GetShelfDataRsp;
import MTT.GetWenxueAccountRsp;
import MTT.WenxueAccountInfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.resource.ResourceAdapters.DefaultResourceAdapter;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.external.novel.model.SerialIdCodec;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.engine.NovelEngineEvent;
import com.tencent.mtt.external.novel.engine.NovelEngineListener;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBListItemContent;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

public class PersonalCenterPage extends NovelBasePage implements AccountManager2.HeadImageListener, NovelEngineListener, SwitchView.OnCheckedChangeListener  {
	final String pageName = "NovelPersonalCenterPage";

	public static final int TOP_BAR_HEIGHT = ResourceHelper.getDimensionPixelSize(R.dimen.akp);
	public static final int TOP_BAR_PADDING = ResourceHelper.getDimensionPixelSize(R.dimen.a6n);
	/**
	 * Horizontal inset that TitleBar uses as the back button's left margin and the hidden done
	 * button's right margin.
	 */
	static final int MARGIN = ResourceHelper.getDimensionPixelSize(R.dimen.a6o);
	public static final int ITEM_PADDING2 = ResourceHelper.getDimensionPixelSize(R.dimen.a6m);
	public static final int ITEM_SPACING = ResourceHelper.getDimensionPixelSize(R.dimen.a6m);
	
	/**
	 * Vertical root container, created once in initContentLayout and reused; every rebuildViews
	 * empties it and re-attaches it to this page.
	 */
	SkinLinearLayout contentLayout = null;
	TitleBar titleBar = null;

	/**
	 * Recreated by every rebuildViews, so onNovelEvent and onGetHeadImage always write into the
	 * instance currently on screen.
	 */
	PersonalCenterView personalCenterView = null;

	/**
	 * Snapshot of the sync preference, written by active() and by buildContent when autoSyncItem
	 * is created, and read by deactive().
	 */
	boolean wasSyncEnabled = false;

	public PersonalCenterPage(Context context, FrameLayout.LayoutParams params, PageContainer container, Bundle bundle) {
		super(context, params, container);
		
		// Must run before rebuildViews, which calls contentLayout.removeAllViews() and would fail
		// on a null layout.
		initContentLayout();
		
		initialized = false;
		
		initExtra();
		
		// Registered before rebuildViews, whose buildContent starts requestBuyRecords and flushState, so
		// this page is already listening when their results arrive.
		NovelBookshelfEngine.getInstance().addListener(this);
		
		rebuildViews();
	}
	
	boolean initialized = false;
	private void initExtra() {
	}
	
	/**
	 * The two ids handled here are the ones buildContent gives to autoSyncItem (107) and wifiItem
	 * (109); other ids are ignored.
	 */
	@Override
	public void onCheckedChanged(View v, boolean isChecked) {
		if (v != null) {
			switch (v.getId()) {
			case 107:
				// Saved immediately; deactive() later compares the stored value with
				// wasSyncEnabled.
				BrowserEngine.getInstance().getPreferences().setNovelSyncTxWenxue(isChecked);
				break;
			case 109:
				BrowserEngine.getInstance().getPreferences().setNovelPostUpdate(isChecked);
				// Turning post-update on also cancels the bookshelf engine's downloads, while
				// turning it off only saves the preference.
				if (isChecked) {
					NovelBookshelfEngine.getInstance().cancelDownloads();
				}
				break;
			}
		}
	}
	
	/**
	 * Each call records stat 805 and builds a fresh TitleBar and PersonalCenterView; because the
	 * view's constructor runs buildContent, a logged-in non-WX account triggers requestBuyRecords
	 * and flushState again on every rebuild.
	 */
	private void rebuildViews() {		
		StatCollector.getInstance().recordAction(805);
		
		// Detaching contentLayout from this page first lets the addView at the end succeed, since
		// Android rejects a child that still has a parent.
		removeAllViews();
		contentLayout.removeAllViews();
		titleBar = new TitleBar(getContext(), this);
		contentLayout.setFocusable(false);
		// The title bar gets the fixed NovelTopBar.barHeight, and the personal view below it takes
		// the remaining space.
		contentLayout.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NovelTopBar.barHeight));
		
		personalCenterView = new PersonalCenterView(getContext(), this);
		contentLayout.addView(personalCenterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);		
		this.addView(contentLayout, layoutParams);
	}
		
	@Override
	public void onNovelEvent(NovelEngineEvent event) {
		// 22: pay records fetched
		if (event.type == 22) {
			AccountInfo info = BrowserEngine.getInstance().getAccountManager().getCurrentAccount();
			// The same gate as buildContent: results are shown only for a logged-in non-WX
			// account, because WX accounts get a blank, disabled shelfItem.
			if (info != null && info.isLogined() && !info.isWXAccount()) {
				if (event.success) {
		    		ArrayList<SerialIdCodec> records = NovelBookshelfEngine.getInstance().getPayRecords();
					// A null record list counts as 0; for example, three records are formatted
					// into R.string.asn with the argument 3.
					String recordStatus = ResourceHelper.getString(R.string.asn, new Object[]{Integer.valueOf(records != null ? records.size() : 0)});
					if (personalCenterView != null && personalCenterView.shelfItem != null) {
						personalCenterView.shelfItem.setDescription(recordStatus);
						personalCenterView.shelfItem.invalidate();
					}
				} else {
					if (personalCenterView != null && personalCenterView.shelfItem != null) {
						// On failure a fixed literal replaces the loading text. Unlike the success
						// path, there is no explicit invalidate here.
						personalCenterView.shelfItem.setDescription("拉取失败");
					}
				}
			}
		} 
		// 25: wenxue account info fetched
		if (event.type == 25) {
			AccountInfo info = BrowserEngine.getInstance().getAccountManager().getCurrentAccount();
			if (info != null && info.isLogined() && !info.isWXAccount()) {
				if (event.success) {	
					if (personalCenterView != null && personalCenterView.clearCacheItem != null) {
		            	// A successful type 25 event carries a GetWenxueAccountRsp in event.data.
		            	// A null accountInfo leaves the loading text in place.
		            	WenxueAccountInfo wenxueAccountInfo = ((GetWenxueAccountRsp)event.data).accountInfo;
		            	if (wenxueAccountInfo != null) {
		            		// The balance is cast to int before it is formatted into R.string.asp.
		            		String status = ResourceHelper.getString(R.string.asp, new Object[]{Integer.valueOf((int)wenxueAccountInfo.balance)});
		            		personalCenterView.clearCacheItem.setDescription(status);
		            	}
					}
				} else {
					if (personalCenterView != null && personalCenterView.clearCacheItem != null) {
						personalCenterView.clearCacheItem.setDescription("拉取失败");
					}
				}
			}
		} else 
		if (event.type == 0) {
			// Success only updates the text when the payload is a GetShelfDataRsp; any failure or
			// null payload shows the update-failed text instead.
			if (event.success && event.data != null) {
				if (event.data instanceof GetShelfDataRsp) {
					personalCenterView.showUpdateTime();
				}
			} else {
				personalCenterView.showUpdateFailed();
			}
		}
	}
	
	@Override
	public void active() {
        super.active();
        
        // Remember the sync setting on entry so deactive() can tell whether it was turned on here
        wasSyncEnabled = BrowserEngine.getInstance().getPreferences().isNovelSyncTxWenxue();
	}

	@Override
	public void setArguments(Bundle bundle, Object arg) {
		// Adds this page as a head-image listener again, since initContentLayout already added it
		// during construction, and then rebuilds so the screen reflects the current account.
		super.setArguments(bundle, arg);
		BrowserEngine.getInstance().getAccountManager().addHeadImageListener(this);		
		rebuildViews();
	}
	
	@Override
	public void deactive() {
		super.deactive();
	
		AppSettings preferences = BrowserEngine.getInstance().getPreferences();
		
		// Acts only on an off-to-on change during this visit. For example, a snapshot of false and
		// a stored value of true sets the sync check result, while on-to-off or unchanged leaves
		// it alone.
		if (wasSyncEnabled == false && preferences.isNovelSyncTxWenxue() == true)  {
			preferences.setNovelSyncCheckResult(true);
		}
	}

	/**
	 * Removes the head image listener and the bookshelf engine listener.
	 */
	@Override
	public void destroy() {
		BrowserEngine.getInstance().getAccountManager().removeHeadImageListener(this);
		NovelBookshelfEngine.getInstance().removeListener(this);
	}
	
	@Override
	public String getUrl() {
		return "qb://ext/novel/personalcenter";
	}	
	
	/**
	 * The ids come from the views this page creates: 103 is the title bar's back button, 105 is
	 * the account header, 106 is shelfItem and 108 is clearCacheItem.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case 103:
				getListener().back(false);
				break;
			case 105:
				AccountInfo info = BrowserEngine.getInstance().getAccountManager().getCurrentAccount();
				// Acts only when no one is logged in; it opens function window 106 with a bundle
				// whose key and value are both read from resources.
				if (info == null || !info.isLogined()) {
					Bundle bundle = new Bundle();
					bundle.putInt(ResourceHelper.getStringById(R.string.ao1), ResourceHelper.getInteger(R.integer.c));
					FunctionWindowManager.getInstance().openFunctionWindow(106, bundle);
				}
				break;
			case 106:
				// Assumes the page listener is a NovelPageContainer and posts page message 29 to
				// it.
				NovelPageContainer novelPageContainer = ((NovelPageContainer)getListener());
				novelPageContainer.postPageMessage(29, null, true);
				StatManager3.getInstance().reportBehaviorOnce("AKNG1");
				break;
			case 108:
				// Any activity that FunctionWindowManager holds under id 125 is finished first,
				// and then the R.string.as0 URL is opened through the tab manager.
				Activity activity = FunctionWindowManager.getInstance().getActivityById(125);
				if (null != activity) {
					((NovelContentActivity) activity).finish();
				}
				String url = ResourceHelper.getStringById(R.string.as0);
				BrowserEngine.getInstance().getTabManager().openUrl(url, (byte) 13);
				StatManager3.getInstance().reportBehaviorOnce("AKNG3");
				break;
			}
		}
	}
	
	/**
	 * Both paging calls return false; this page performs no paging of its own.
	 */
	@Override
	public boolean pageDown(boolean bTouchNavDrag) {
		return false;
	}

	@Override
	public boolean pageUp(boolean bTouchNavDrag) {
		return false;
	}
	
	@Override
	public void onLoginFailed(int errorCode, String errorMessage) {
		// A rebuild brings the header and item list back in line with the account state after the
		// failed attempt.
		rebuildViews();
		invalidate();		
	}
	
	/**
	 * buildContent also calls requestBuyRecords and flushState for a non-WX account, so after this
	 * rebuild those requests are issued again.
	 */
	@Override
	public void onLoginSuccess() {
		NovelBookshelfEngine.getInstance().requestBuyRecords();
		NovelBookshelfEngine.getInstance().flushState();
		rebuildViews();
		invalidate();
	}
	
	@Override
	public void onGetHeadImage(String accountId, byte[] data) {
		// The callback ignores accountId and data and posts to the main looper, because it touches
		// views; refreshAccountInfo re-reads the avatar from the account manager.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (personalCenterView != null) {
					personalCenterView.refreshAccountInfo();
					personalCenterView.invalidate();
				}
			}
		});
	}
	
	@Override
	public void switchSkin() {
		super.switchSkin();
		if (contentLayout != null) {
			// The background colour is re-read for the new skin, and the call then cascades to the
			// personal view and the title bar.
			contentLayout.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_nav_shelf_bg_color));
		}
		if (personalCenterView != null) {
			personalCenterView.switchSkin();
		}
		if (titleBar != null) {
			titleBar.switchSkin();
		}
	}
	
	private void initContentLayout() {
		contentLayout = new SkinLinearLayout(getContext());
		contentLayout.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_nav_shelf_bg_color));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		// This is the page's first head-image registration, made during construction before any
		// view exists; onGetHeadImage checks personalCenterView for null.
		BrowserEngine.getInstance().getAccountManager().addHeadImageListener(this);
	}
	
	/**
	 * Scrolling body whose children buildContent appends in order: the header, the logged-in notes
	 * and update time or a logged-out tip, the item list, an optional WX tip, the footer switch
	 * and a closing note.
	 */
	public class PersonalCenterView extends OrientedScrollView {
	
		com.tencent.mtt.browser.setting.AvatarItemView accountView;
		NovelSettingItem autoSyncItem;		
		/**
		 * autoSyncItem, shelfItem, clearCacheItem and updateText exist only when an account was
		 * logged in at build time, which is why callers null-check them.
		 */
		public NovelSettingItem shelfItem;
		ThemeTextView updateText = null;
		NovelSettingItem clearCacheItem;	
		NovelSettingItem wifiItem;
		
		SkinLinearLayout headerLayout;
		SkinLinearLayout itemsLayout;
		SkinLinearLayout footerLayout;
		
		public PersonalCenterView(Context context, PersonalCenterPage page) {
			super(context);
			buildContent(page);
		}
	
		/**
		 * Reads the last shelf sync time from preferences and formats it into R.string.asw; an
		 * empty value shows an in-progress literal. It does nothing while logged out, when
		 * updateText is null.
		 */
		public void showUpdateTime() {
			String novelShelfSysTime = BrowserEngine.getInstance().getPreferences().getNovelShelfSysTime();
			if (updateText != null) {
				if (!StringUtils.isEmpty(novelShelfSysTime)) {
					updateText.setText(ResourceHelper.getString(R.string.asw, new Object[]{novelShelfSysTime}));
				} else {
					updateText.setText("更新中");
				}
			}
		}
		
		public void showUpdateFailed() {
			if (updateText != null) {
				updateText.setText("更新失败");
			}
		}

		private void buildContent(PersonalCenterPage page) {
			if (headerLayout == null) {
				headerLayout = createItemLayout(0);
			}
			// The avatar header is always built. refreshAccountInfo below depends on accountView,
			// so it has to come after this block.
			if (accountView == null) {
				accountView = new com.tencent.mtt.browser.setting.AvatarItemView(getContext());
				accountView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelSize(R.dimen.abt)));
				accountView.setId(105);
				accountView.setOnClickListener(page);	
				accountView.setTextColorTheme("novel_nav_personcenter_maintext", "novel_nav_personcenter_explain_text");
				headerLayout.addView(accountView);
			}
			if (headerLayout.getParent() == null) {
				addView(headerLayout);
			}
			
			refreshAccountInfo();

			AccountManager2 accountManager2 = BrowserEngine.getInstance().getAccountManager();
			AppSettings preferences = BrowserEngine.getInstance().getPreferences();
			
			AccountInfo info = accountManager2.getCurrentAccount();
			// Logged in: shows the sync note, the update time and the three items. Logged out:
			// shows only a tip before the footer.
			if (info != null && info.isLogined()) {
				ThemeTextView notelTextView = new ThemeTextView(getContext());
				notelTextView.setText(ResourceHelper.getStringById(R.string.asu));
				notelTextView.setTextColorId("novel_nav_personcenter_text_grey");
				LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				noteParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ai0);
				notelTextView.setLayoutParams(noteParams);
				notelTextView.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hj));
				notelTextView.setGravity(Gravity.CENTER_HORIZONTAL);
				
				updateText = new ThemeTextView(getContext());		
				updateText.setTextColorId("novel_nav_personcenter_text_grey");
				LinearLayout.LayoutParams updateTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				updateTextParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ai1);
				updateTextParams.bottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.akq);
				updateText.setLayoutParams(updateTextParams);
				updateText.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hj));
				updateText.setGravity(Gravity.CENTER_HORIZONTAL);
				showUpdateTime();
				
				addView(notelTextView);	
				addView(updateText);
			
				if (itemsLayout == null) {
					itemsLayout = createItemLayout(2);
				}
				if (autoSyncItem == null) {
					autoSyncItem = new NovelSettingItem(getContext(), 100);
					autoSyncItem.setId(107);
					boolean isSyncEnabled = preferences.isNovelSyncTxWenxue();
					// Also refreshes the page's snapshot, so deactive has a baseline even if
					// active() has not yet run.
					wasSyncEnabled = isSyncEnabled;
					autoSyncItem.showLoading(true, page);
					autoSyncItem.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							autoSyncItem.toggle();
						}
					});
					// The switch starts from the stored preference; for a WX account it is then
					// forced off and disabled without changing the stored value.
					autoSyncItem.setChecked(isSyncEnabled);
					autoSyncItem.setTitle(ResourceHelper.getStringById(R.string.asl));
					autoSyncItem.setTitleColorKey("novel_nav_personcenter_maintext");
					// The current account is re-read here, and the shelfItem and clearCacheItem
					// checks below reuse this value.
					info = accountManager2.getCurrentAccount();
					if (info != null && info.isWXAccount()) {
						autoSyncItem.setChecked(false);
						autoSyncItem.setEnabled(false);
						autoSyncItem.setClickable(false);
						autoSyncItem.setFocusable(false);
						autoSyncItem.setTitleColorKey("novel_nav_personcenter_explain_text");
					}
					itemsLayout.addView(autoSyncItem);
					
					shelfItem = new NovelSettingItem(getContext(), 101);
					shelfItem.setId(106);
					shelfItem.setOnClickListener(page);	
					shelfItem.setTitle(ResourceHelper.getStringById(R.string.asm));
					shelfItem.setTitleColorKey("novel_nav_personcenter_maintext");
					shelfItem.setDescriptionColorKey("novel_nav_personcenter_explain_text");
					// A WX account gets a disabled row with a blank description, a hidden arrow
					// and no request. Otherwise the row shows a loading literal until event 22
					// replaces it with the record count.
					if (info != null && info.isWXAccount()) {
						shelfItem.setEnabled(false);
						shelfItem.setClickable(false);
						shelfItem.setFocusable(false);
						shelfItem.setDescription("");
						shelfItem.setArrowVisibility(View.INVISIBLE);
						shelfItem.setTitleColorKey("novel_nav_personcenter_explain_text");
					} else {
						shelfItem.setDescription("读取中");
						NovelBookshelfEngine.getInstance().requestBuyRecords();
					}
					itemsLayout.addView(shelfItem);
					
					clearCacheItem = new NovelSettingItem(getContext(), 102);
					clearCacheItem.setId(108);
					clearCacheItem.setOnClickListener(page);	
					clearCacheItem.setTitle(ResourceHelper.getStringById(R.string.aso));
					clearCacheItem.setTitleColorKey("novel_nav_personcenter_maintext");
					clearCacheItem.setDescriptionColorKey("novel_nav_personcenter_explain_text");
					// Same split as shelfItem. For non-WX accounts flushState is requested, and
					// the type 25 handler in onNovelEvent writes the balance into this row.
					if (info != null && info.isWXAccount()) {
						clearCacheItem.setEnabled(false);
						clearCacheItem.setClickable(false);
						clearCacheItem.setDescription("");
						clearCacheItem.setArrowVisibility(View.INVISIBLE);
						clearCacheItem.setTitleColorKey("novel_nav_personcenter_explain_text");
					} else {
						clearCacheItem.setDescription("读取中");
						NovelBookshelfEngine.getInstance().flushState();
					}
					itemsLayout.addView(clearCacheItem);
				}
				// The parent check attaches the item list to the scroll view at most once per
				// instance.
				if (itemsLayout != null && itemsLayout.getParent() == null) {
					addView(itemsLayout);
				}

				if (info != null && info.isWXAccount()) {
					ThemeTextView tip = new ThemeTextView(getContext());
					tip.setText(ResourceHelper.getStringById(R.string.asx));
					tip.setTextColorId("novel_nav_personcenter_text_grey");
					tip.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hi));
					tip.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					tipParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ahz);
					tip.setLayoutParams(tipParams);
					addView(tip);
				}
			} else {
				ThemeTextView tip = new ThemeTextView(getContext());
				tip.setText(ResourceHelper.getStringById(R.string.ast));
				tip.setTextColorId("novel_nav_personcenter_text_grey");
				tip.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				tip.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hi));
				tip.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The 30 passed here is in raw pixels, unlike the other margins, which come from
				// dimension resources.
				tipParams.setMargins(0, 30, 0, 0);
				tip.setLayoutParams(tipParams);
				addView(tip);
				
				if (itemsLayout != null && itemsLayout.getParent() == null) {
					addView(itemsLayout);
				}
			}
			
			 // The footer and its post-update switch are built whether or not an account is logged
			 // in.
			 if (footerLayout == null) {
			    	footerLayout = createItemLayout(2);
			 }
			
			 wifiItem = new NovelSettingItem(getContext(), 101);
			 // Id 109 is the case in onCheckedChanged that persists this switch and cancels
			 // downloads when it is turned on.
			 wifiItem.setId(109);
			 wifiItem.showLoading(true, page);
			 wifiItem.setEnabled(true);
			 wifiItem.setClickable(true);
			 wifiItem.setFocusable(true);
			 wifiItem.setOnClickListener(new OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 wifiItem.toggle();
				 }
			 });
			 // The switch shows the stored post-update preference each time the view is built.
			 boolean isPostUpdate = preferences.isNovelPostUpdate();
			 wifiItem.setChecked(isPostUpdate);
			 wifiItem.setTitle(ResourceHelper.getStringById(R.string.asq));
			 wifiItem.setTitleColorKey("novel_nav_personcenter_maintext");
			 footerLayout.addView(wifiItem);
				
			 if (footerLayout != null && footerLayout.getParent() == null) {
				 addView(footerLayout);
			 }		
						
			 ThemeTextView notelTextView = new ThemeTextView(getContext());
			 notelTextView.setText(ResourceHelper.getStringById(R.string.asv));
			 notelTextView.setTextColorId("novel_nav_personcenter_text_grey");
			 LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			 noteParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ai0);
			 // Each side margin is R.dimen.mu plus half of EDGE_PADDING using integer division;
			 // for example, 16 plus 21/2 gives 26 pixels.
			 noteParams.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.mu) + DefaultResourceAdapter.EDGE_PADDING / 2;
			 noteParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.mu) + DefaultResourceAdapter.EDGE_PADDING / 2;
			 notelTextView.setLayoutParams(noteParams);
			 notelTextView.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hj));
			 notelTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			
			 addView(notelTextView);		
		}

		/**
		 * When logged in, the name is the nickname, or the qq field for non-WX accounts and qbId
		 * for WX accounts when the nickname is empty. The header is then made inert with its arrow
		 * hidden. When logged out, it shows placeholder texts, the unlogin icon and a visible
		 * arrow.
		 */
		public void refreshAccountInfo() {
			AccountManager2 accountManager2 = BrowserEngine.getInstance().getAccountManager();
			AccountInfo info = accountManager2.getCurrentAccount();

			String account, tip;
			int iconSize = ResourceHelper.getDimensionPixelOffset(R.dimen.abu);
			Bitmap iconBitmap;
			if (info != null && info.isLogined()) {
				String nickName = info.nickName;
				if (!info.isWXAccount()) { // QQ 账号
				    account = !TextUtils.isEmpty(nickName) ? nickName : info.qq;
				    tip = ResourceHelper.getStringById(R.string.a5z);
				} else { // 微信账号
				    account = !TextUtils.isEmpty(nickName) ? nickName : info.qbId;
                    tip = ResourceHelper.getStringById(R.string.a60);
                }
				// The avatar is requested as a square whose sides are both R.dimen.abu.
				iconBitmap = accountManager2.getUserBitmap(false, iconSize, iconSize);
				accountView.setClickable(false);
				accountView.setEnabled(false);
				accountView.setFocusable(false);
				accountView.setArrowVisible(false);
				accountView.setExtraText(ResourceHelper.getStringById(R.string.asc));
			} else {
				account = ResourceHelper.getStringById(R.string.asj);
				tip = ResourceHelper.getStringById(R.string.ask);
				iconBitmap = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.setting_icon_unlogin);
				accountView.setArrowVisible(true);
			}
			accountView.setAvatarAndTexts(iconBitmap, account, tip);
		}
		
		@Override
		public void switchSkin() {
			// The child views are refreshed first, and then each section layout gets its
			// background image set again before its own switchSkin.
			super.switchSkin();
			if (accountView != null) {
				accountView.switchSkin();
			}
			if (autoSyncItem != null) {
				autoSyncItem.switchSkin();
			}
			if (shelfItem != null) {
				shelfItem.switchSkin();
			}
			if (updateText != null) {
				updateText.switchSkin();
			}
			if (clearCacheItem != null) {
				clearCacheItem.switchSkin();
			}
			if (wifiItem != null) {
				wifiItem.switchSkin();
			}
			
		    if (headerLayout != null) {
		    	headerLayout.setNormalImages("novel_personcenter_item_bg_normal", ViewBackgroundHelper.NONE);
		    	headerLayout.switchSkin();
		    }
		    if (itemsLayout != null) {
		    	itemsLayout.setNormalImages("novel_personcenter_item_bg_normal", ViewBackgroundHelper.NONE);
		    	itemsLayout.switchSkin();
		    }
		    if (footerLayout != null) {
		    	footerLayout.setNormalImages("novel_personcenter_item_bg_normal", ViewBackgroundHelper.NONE);
		    	footerLayout.switchSkin();
		    }
		}

	}
	
	/**
	 * Top row with the back button in slot 1 and the title in slot 2. A done button in slot 4 gets
	 * the same text and margin as the back button but stays INVISIBLE, so it keeps its width in
	 * the layout.
	 */
	public class TitleBar extends QBListItemContent {
	    protected PersonalCenterPage owner;
	    
	    private QBImageTextView backButton;
	    private ThemeTextView titleText;
	    
	    public TitleBar(Context context, PersonalCenterPage pageWidget) {
	        super(context);
	        owner = pageWidget;
	        initViews();
	    }
	    
	    private void initViews() {
			setBackgroundNormalPressIds("novel_nav_shelf_store_topbar_bg_normal", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE);
			LinearLayout.LayoutParams lpTopBar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NovelTopBar.barHeight);
			setLayoutParams(lpTopBar);
			setRippleStyle(0);
			
			backButton = new QBImageTextView(getContext(), 1);
			backButton.setImageNormalPressIds("novel_nav_titlebar_back_fg_normal", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_content_back_pressed");
			backButton.setText(ResourceHelper.getStringById(R.string.aoj));
			backButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hl));
			backButton.setIconMargin(ResourceHelper.getDimensionPixelSize(R.dimen.af3));
			backButton.setFocusable(true);
			LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
			lpb.leftMargin = MARGIN;   			
			backButton.setLayoutParams(lpb);
			backButton.setId(103);
			// Back clicks reach the owner page's onClick under id 103, which calls back(false) on
			// the page listener.
			backButton.setOnClickListener(owner);
			backButton.setTextIds("novel_nav_personcenter_text_normarl", "novel_nav_bookchapter_title_text_pressed");
			addChild(backButton, 1);
			
			titleText = new ThemeTextView(getContext());
			titleText.setText(ResourceHelper.getStringById(R.string.asi));
			titleText.setTextColorId("novel_nav_personcenter_text_normarl");
			titleText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NovelTopBar.barHeight));
			titleText.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hp));
			titleText.setGravity(Gravity.CENTER);
			addChild(titleText, 2);
			
			QBImageTextView doneButton = new QBImageTextView(getContext(), 1);
			doneButton.setImageId("novel_nav_titlebar_back_fg_normal");
			doneButton.setText(ResourceHelper.getStringById(R.string.aoj));
			doneButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hl));
			LinearLayout.LayoutParams lpd = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
			lpd.rightMargin = MARGIN;   			
			doneButton.setLayoutParams(lpd);		
			doneButton.setTextIds("novel_nav_personcenter_text_normarl", "novel_nav_bookchapter_title_text_pressed");
			doneButton.setVisibility(View.INVISIBLE);
			addChild(doneButton, 4);
	    }
	    
	    @Override
	    public void switchSkin() {
	        super.switchSkin();
	        
			if (backButton != null) {
				backButton.setImageNormalPressIds("novel_nav_titlebar_back_fg_normal", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_content_back_pressed");
			}
			if (titleText != null) {
				titleText.setTextColorId("novel_nav_personcenter_text_normarl");
			}
	    }
	}
	
}
