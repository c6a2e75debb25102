package com.tencent.mtt.browser.homepage;

import MTT.TipsMsg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.account.cache.NaviCard;
import com.tencent.mtt.base.account.fastlink.AccountIconCache;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.addressbar.AddressBarView2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.homepage.nav.CardList;
import com.tencent.mtt.browser.push.PushJceCodec;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.tips.PushHandler;
import com.tencent.mtt.browser.push.tips.PushServiceClient;
import com.tencent.mtt.browser.toolbar.BrowserToolbar;
import com.tencent.mtt.browser.urlhandler.UrlParser;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.PageEventListener;
import com.tencent.mtt.browser.toolbar2.TabController;
import com.tencent.mtt.browser.toolbar2.TitleBarVisibility;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.external.novel.engine.NovelUrlUtils;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBPageIndicator;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class HomePageView extends HomePageBase implements Animation.AnimationListener, HomeWorkspaceBase.UrlLoader, ShutdownHandler, TitleBarVisibility,
		QBViewPager.OnPageChangeListener {
	private static final String TAG = HomePageBase.class.getSimpleName();
	/**
	 * Created once in initViews. Many methods call it without a null check, so they rely on the
	 * constructor having run.
	 */
	HomeWorkspace workspace = null;
	private QBPageIndicator pageIndicator = null;
	/**
	 * Top spacer whose height is the address bar offset. showMask and hideMask switch its
	 * visibility, each paired with an address bar flag call.
	 */
	private View maskView = null;
	/**
	 * Set by active and cleared by deactive. It controls whether the workspace gets onActivate or
	 * onDeactivate, whether addMessages accepts cards, and whether pause and resume touch the
	 * header.
	 */
	boolean activated = false;
	/**
	 * Set when the image load config changes while inactive. The next active call then pauses the
	 * header 50 ms later and clears this flag.
	 */
	boolean needsRefresh = false;
	/**
	 * -1 means no page is waiting. loadUrl2 sets it when it snaps to another page, and
	 * selectPendingPage applies it without animation and resets it.
	 */
	int pendingSelectIndex = -1;
	private boolean animating = false;
	/**
	 * Only the first dispatchDraw acts on this; it schedules loadWorkspace.
	 */
	boolean firstDraw = true;
	/**
	 * Makes loadWorkspace run once, whether the first draw or onAnimationEnd triggers it.
	 */
	boolean initialized = false;
	boolean paused = false;
	/**
	 * Set when messages arrive while paused; onActivityResume then shows them after 500 ms.
	 */
	boolean pendingTipsUpdate = false;
	/**
	 * Cards collected by addMessages. showPendingTips drains this list completely on every call,
	 * even if no titles qualify.
	 */
	List<NaviCard> pendingMessages = new ArrayList<NaviCard>();
	/**
	 * Last newState passed to onPageScrollStateChanged; isPageIdle treats 0 as idle.
	 */
	private int pageScrollState = 0;

	public HomePageView(Context context) {
		super(context);
		System.currentTimeMillis();
		// The child views are built here, so workspace is non-null once construction returns.
		initViews(context);
	}

	/**
	 * Called from shutdown when the snapshot config is enabled. On low-end devices it returns
	 * before touching the file. Otherwise the old file is deleted first, so a landscape layout, a
	 * missing main activity or a null bitmap leaves no snapshot file at all.
	 */
	private void saveSnapshot() {
		if (DeviceUtils2.isLowEndDevice()) {
			return;
		}
		File snapshotFile = new File(BrowserFileHelper.getDataDir(), "snapshot");
		snapshotFile.delete();
		MainActivity mainActivity = FunctionWindowManager.getInstance().getMainActivity();
		if (mainActivity != null) {
			int i = mainActivity.mBrowserMainLayout.getWidth();
			int j = mainActivity.mBrowserMainLayout.getHeight();
			// Only portrait layouts are saved.
			if (i > j) {
				return;
			}
			// Makes sure the header is shown before the view is drawn into the snapshot.
			workspace.showHeader();

			Bitmap bitmap = createSnapshot(i, j);
			if (bitmap != null) {
				BrowserFileHelper.saveBitmapToFile(snapshotFile, bitmap);
			}
		}
		return;
	}

	/**
	 * Draws the view into the given bitmap at a uniform scale. When the view is landscape but the
	 * target is portrait, the scale fits the height; otherwise it fits the width. Example: view
	 * 1280x720, target 200x300 gives 300/720 ≈ 0.417. View 720x1280, target 180x320 gives 180/720
	 * = 0.25.
	 */
	private Bitmap drawScaledSnapshot(int width, int height, Bitmap bitmap) {
		if (bitmap == null)
			return null;
		float f2;
		float f1 = (float) getWidth() / getHeight();
		if ((float) width / height < 1.0F && f1 > 1.0F)
			f2 = (float) height / getHeight();
		else
			f2 = (float) width / getWidth();
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(f2, f2);
		// The background is drawn to the view height plus the navigation bar height.
		BrowserEngine.getInstance().getTabManager().getTabContainer().drawBackgroundSized(canvas, getWidth(), getHeight() + BrowserEngine.getInstance().getNavBarHeight());
		// The view is drawn after the background, so its content lies on top.
		draw(canvas);
		return bitmap;
	}

	/**
	 * Children are added in order: the spacer at the top, the workspace with weight 1 filling the
	 * remaining height, and the indicator at the bottom. This view then registers with the
	 * workspace as its url loader and page listener, and the workspace registers with the icon
	 * cache.
	 */
	private void initViews(Context context) {
		setBackgroundDrawable(null);
		setOrientation(1);
		maskView = new View(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, AddressBarController.topOffset);
		addView(this.maskView, params);
		this.workspace = new HomeWorkspace(context);
		params = new LinearLayout.LayoutParams(-1, -1);
		params.weight = 1.0F;
		addView(this.workspace, params);
		pageIndicator = new QBPageIndicator(context);
		pageIndicator.setViewPager(this.workspace);
		// The indicator's height is the value returned by resetAlpha.
		params = new LinearLayout.LayoutParams(-1, pageIndicator.resetAlpha());
		addView(pageIndicator, params);
		this.workspace.setUrlLoader(this);
		this.workspace.addPageListener((QBViewPager.OnPageChangeListener) this);
		AccountIconCache.getInstance().addCallback(workspace);
		AccountIconCache.getInstance().addIconListener(workspace);
	}

	/**
	 * Builds an ARGB bitmap of the given size. It draws the tab container background, then this
	 * view, then the address bar (measured within the view width and top offset and laid out at
	 * the origin), then the toolbar below the content. If either bar is missing it returns null
	 * before allocating anything.
	 */
	private Bitmap createSnapshot(int width, int height) {
		CardList header = workspace.getHeaderView();
		// On page 0 the header's drawing cache is dropped, so the draw below renders the header
		// again.
		if ((workspace.getCurrentPage() == 0) && (header != null))
			header.destroyDrawingCache();
		AddressBarView2 addressBar = AddressBarController.getInstance().getAddressBarView();
		if (addressBar == null) {
			return null;
		}
		BrowserToolbar toolbar = BrowserEngine.getInstance().getTabManager().getTabContainer().getTopBar();
		if (toolbar == null) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		BrowserEngine.getInstance().getTabManager().getTabContainer().drawBackground(canvas);

		draw(canvas);
		// The toolbar is created and the address bar made visible before the address bar is
		// measured and drawn.
		AddressBarController.getInstance().createToolBar();
		addressBar.setVisibility(0);
		int i = View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST);
		int j = View.MeasureSpec.makeMeasureSpec(AddressBarController.getInstance().getTopOffset(), View.MeasureSpec.AT_MOST);
		addressBar.measure(i, j);
		addressBar.layout(0, 0, addressBar.getMeasuredWidth(), addressBar.getMeasuredHeight());
		addressBar.draw(canvas);

		toolbar.prepareDraw();
		// The toolbar is drawn below the page content.
		canvas.translate(0.0F, getHeight());
		toolbar.draw(canvas);
		return bitmap;
	}

	/**
	 * The pending flag is cleared at once, and the push data is read 500 ms later on the
	 * workspace's handler. The expiry is receiveTime plus expireSeconds in milliseconds. Example:
	 * receiveTime 10000 and expireSeconds 30 give 40000. An expireSeconds of zero or less passes
	 * 0.
	 */
	private void showPushTip(final int pushType) {
		BrowserEngine.getInstance().getPushHandler().setPending(false);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				RawPushData pushData = PushServiceClient.getInstance().getPushData(pushType);
				if (pushData != null) {
					TipsMsg tipsMsg = PushJceCodec.decodeTipsMsg(pushData);
					if (tipsMsg != null) {
						long l = 0L;
						if ((tipsMsg.expireSeconds > 0))
							l = pushData.receiveTime + 1000L * tipsMsg.expireSeconds;
						BrowserEngine.getInstance().getPushHandler().sendTips(pushData.msgId, pushData.channel, l, tipsMsg);
					}
				}
			}
		};
		workspace.getMessageHandler().postDelayed(task, 500L);
	}

	/**
	 * Used by active and by snapshotVisible when inactive, so a page chosen by loadUrl2 is shown
	 * without animation.
	 */
	private void selectPendingPage() {
		if (this.pendingSelectIndex != -1) {
			this.workspace.snapToPage(this.pendingSelectIndex, false);
			this.pendingSelectIndex = -1;
		}
	}

	@Override
	public Bitmap createThumbnail(Bitmap bitmap, int width, int height) {
		Bitmap thumbnail;
		try {
			if ((bitmap == null) || (bitmap.isRecycled()))
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			thumbnail = drawScaledSnapshot(width, height, bitmap);
		} catch (OutOfMemoryError oom) {
			BrowserEngine.getInstance().releaseMemory(0);
			thumbnail = null;
		}
		return thumbnail;
	}

	/**
	 * Returns null unless each step succeeds: the url matches a snapshot item, the workspace has
	 * its card, the card has an icon, the item location has two entries, and the page picture is
	 * built. The location is shifted in place by the icon's offset in the card. Example: item at
	 * (40, 300) with icon left 12 and top 8 gives offsets (52, 308).
	 */
	public SnapshotInfo buildSnapshotInfo(String url) {
		SnapshotInfo info = null;
		AccountInfo2 item = BrowserEngine.getInstance().getSnapshotManager().findItemByUrl(url);
		if (item != null) {
			int i = item.id;
			HomeWorkspace homeWorkspace = getWorkspace();
			FastLinkCard card = homeWorkspace.findItemById(i);
			if (card != null) {
				Bitmap icon = card.getIcon();
				if (icon != null) {
					int[] arrayOfInt = homeWorkspace.getItemLocationById(i);
					if ((arrayOfInt != null) && (arrayOfInt.length == 2)) {
						arrayOfInt[0] += card.getIconLeft();
						arrayOfInt[1] += card.getIconTop();
						Picture picture = snapshotWholePage(getWidth(), getHeight(), BrowserPage.SnapshotMode.RESPECT_NONE, 1);
						if (picture != null) {
							info = new SnapshotInfo();
							info.item = item;
							info.picture = picture;
							info.bitmap = icon;
							info.offsets = arrayOfInt;
						}
					}
				}
			}
		}
		return info;
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int oldState, int newState) {
		pageScrollState = newState;
		if (newState == 0) {
			AddressBarView2 addressBar = getAddressBarView();
			if (addressBar != null)
				addressBar.refreshUrlBar();
			if (!TextUtils.isEmpty(homeUrl)) {
				// Keep the home url in step with the page now shown.
				int j = workspace.getCurrentPage();
				if ((j != 0) && (homeUrl.startsWith("qb://home/2")))
					homeUrl = homeUrl.replace("qb://home/2", "qb://home/1");
				else if ((j != 0) || (!homeUrl.startsWith("qb://home/1")))
					return;
				else
					homeUrl = homeUrl.replace("qb://home/1", "qb://home/2");
			}
		}
		return;
	}

	public void setCurrentPage(int page, boolean animate) {
		if (workspace != null)
			workspace.snapToPage(page, animate);
	}

	/**
	 * The item is only queued here; active calls tryPlacePendingItem to place it.
	 */
	public void addItem(AccountInfo2 item) {
		workspace.addPendingItem(item);
	}

	public void addPageChangeListener(QBViewPager.OnPageChangeListener listener) {
		if (workspace != null)
			workspace.addPageListener(listener);
	}

	/**
	 * active passes the current tab's web view for both edges, and deactive passes null for both.
	 */
	public void setPageListeners(QBViewPager.EdgeListener pageListener1, QBViewPager.EdgeListener pageListener2) {
		workspace.setLeftEdgeListener(pageListener1);
		workspace.setRightEdgeListener(pageListener2);
	}

	@Override
	public void loadUrl2(final String url, final int type, final byte flags, final Bundle extras) {
		if (TextUtils.isEmpty(url))
			return;
		if (url.startsWith("qb://ext/novel")) {
			String url2 = URLDecoder.decode(UrlUtils.getDataFromQbUrl(url, "url"));
			NovelUrlUtils.setChannelFromUrl(url2);
			NovelUrlUtils.applyChannelId(url2, null);
			BrowserEngine.getInstance().getBookmarkHelper().openNovelUrl(url, (int) flags);
		}

		AccountInfo2 item = SnapshotManager.findItem(url, type, flags);
		boolean handled = false;
		if (item != null) {
			final HomeWorkspace homeWorkspace = getWorkspace();
			int i = item.id;
			int j = homeWorkspace.getPageOfItem(i);
			// If the matching item lies on a page other than the current one, the workspace
			// animates there. A one-shot listener loads the url when the scroll becomes idle and
			// then removes itself.
			if ((j != -1) && (j != homeWorkspace.getCurrentPage())) {
				// Open the url once the page switch has settled.
				QBViewPager.OnPageChangeListener listener = new QBViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int oldState, int newState) {
						if (newState == 0) {
							homeWorkspace.postRemovePageListener(this);
							BrowserEngine.getInstance().loadUrl(url, type, flags, extras);
						}
					}
				};
				handled = true;
				homeWorkspace.addPageListener(listener);
				homeWorkspace.snapToPage(j, true);
				// Recorded so that selectPendingPage can snap to the same page without animation
				// if the view is activated or snapshotted later.
				pendingSelectIndex = j;
			}
		}
		if (!handled)
			BrowserEngine.getInstance().loadUrl(url, type, flags, extras);

	}

	/**
	 * Null or empty lists, and any cards arriving while inactive, are dropped. Otherwise the cards
	 * are queued and shown at once, or flagged for onActivityResume if the activity is paused.
	 */
	public void addMessages(ArrayList<NaviCard> cards) {
		if ((cards == null) || (cards.size() < 1))
			return;
		if (!activated)
			return;
		pendingMessages.addAll(cards);
		if (!paused) {
			showPendingTips(0);
		} else {
			pendingTipsUpdate = true;
		}
	}

	public void refresh(boolean force) {
		workspace.requestRefresh();
	}

	@Override
	public void active() {
		AddressBarController.getInstance().showAddressBarFor(512);
		selectPendingPage();
		BrowserEngine.getInstance().getSettingsLoader().addWindowFlag(null, 1024);
		if (!activated) {
			this.workspace.onActivate();
			if (needsRefresh) {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						workspace.pauseHeader();
					}
				}, 50);
				needsRefresh = false;
			}
		}
		activated = true;
		EngineConfig.getInstance().setPushListener(null);
		workspace.tryPlacePendingItem();
		showPushIfNeeded();
		BrowserTab currentTab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
		TabController tabController = currentTab != null ? currentTab.getWebView() : null;
		if ((tabController != null) && ((tabController instanceof QBViewPager.EdgeListener)))
			setPageListeners((QBViewPager.EdgeListener) tabController, (QBViewPager.EdgeListener) tabController);
		else
			setPageListeners(null, null);
		BrowserEngine.getInstance().getStartupMonitor().onHomePageActive();
	}

	public int getPageIndex(int position) {
		return workspace.getHeaderPosition(position);
	}

	public void removeItem(AccountInfo2 item) {
		workspace.onCardDeleted(workspace.findItemById(item.getId()));
	}

	public void removePageChangeListener(QBViewPager.OnPageChangeListener listener) {
		if (workspace != null)
			workspace.removePageListener(listener);
	}

	/**
	 * Shows the message in a dialog with no title and one button; the attached click listener does
	 * nothing.
	 */
	void showDialog(String message) {
		DialogBuilder builder = new DialogBuilder();
		builder.setMessage(message);
		builder.setTitle((String) null);
		final View.OnClickListener ignoreClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		};

		builder.setOnClickListener(ignoreClick);
		builder.setButton2(R.string.bd);
		builder.build().show();
	}

	@Override
	public void back(boolean taskOnFinish) {
	}

	/**
	 * Keeps only cards with displayMode 3 and type 0, 3 or 6, skipping ids 208 and 191. An empty
	 * title falls back to the card manager's copy of the card. Each title is wrapped in quotation
	 * marks, with fullwidth commas between them, and the acf string is appended. Example: titles A
	 * and B give “A”，“B” followed by that string.
	 */
	void showPendingTips(int delayMillis) {
		List<String> titles = new ArrayList<String>();
		for (NaviCard naviCard : pendingMessages) {
			if ((naviCard.displayMode != 3)
					|| ((naviCard.type != 0) && (naviCard.type != 3) && (naviCard.type != 6)) || (naviCard.id == 208) || (naviCard.id == 191))
				continue;
			String str = naviCard.title;
			if (TextUtils.isEmpty(str)) {
				NaviCard card = BrowserEngine.getInstance().getNaviCardManager().getCard(naviCard.id);
				if (card != null)
					str = card.title;
			}
			titles.add(str);
		}
		pendingMessages.clear();
		if (titles.size() > 0) {
			String message = "";
			for (int i = 0; i < titles.size(); ++i) {
				String str = titles.get(i);
				// Missing titles and the literal text "null" become empty quotes. A lone empty
				// title is then dropped entirely by the check below.
				if ((TextUtils.isEmpty(str)) || (TextUtils.equals(str, "null")))
					str = "";
				message = message + "\u201c" + str + "\u201d";
				if (i < titles.size() - 1)
					message = message + "\uff0c";
			}
			if (TextUtils.equals(message, "\u201c\u201d"))
				message = "";
			message = message + ResourceHelper.getStringById(R.string.acf);
			Handler handler = new Handler(Looper.getMainLooper());
			final String str = message;
			Runnable task = new Runnable() {
				@Override
				public void run() {
					showDialog(str);
				}
			};
			// Posted to the main looper, so the dialog is shown on the UI thread after
			// delayMillis.
			handler.postDelayed(task, delayMillis);
		}
	}

	@Override
	public boolean can(int featureFlags) {
		if (featureFlags == 7)
			return getCurrentIndex() == 0;
		else
			return super.can(featureFlags);

	}

	@Override
	public void deactive() {
		AddressBarController.getInstance().releaseFlags(512);
		if (activated)
			this.workspace.onDeactivate();
		activated = false;
		setPageListeners(null, null);
		BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag(null, 1024);
	}

	@Override
	public void destroy() {
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (firstDraw) {
			firstDraw = false;
			Handler messageHandler = null;
			if (workspace != null)
				messageHandler = workspace.getMessageHandler();
			if (messageHandler != null)
				messageHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadWorkspace();
					}
				}, 600L);

			PublicSettings settings = BrowserEngine.getInstance().getSettings();
			if (settings.isEnableBootTrace())
				Debug.stopMethodTracing();
			return;
		}
	}

	@Override
	public int getPreferredHeight() {
		return 0;
	}

	@Override
	public void forward() {
	}

	/**
	 * Hides the spacer (GONE) and shows the address bar under flag 2; showMask reverses both.
	 */
	public void hideMask() {
		if (this.maskView != null)
			this.maskView.setVisibility(8);
		AddressBarController.getInstance().showAddressBarFor(2);
	}

	@Override
	public ShareInfo getShareBundle() {
		String title = ResourceHelper.getStringById(R.string.p4);
		String description = ResourceHelper.getStringById(R.string.p5);
		String url = ResourceHelper.getStringById(R.string.p6);

		ShareInfo shareBundle = new ShareInfo(0);
		shareBundle.setTitle(title).setDescription(description).setUrl(url).setSubType(10);

		if (Apn.isWifiMode()) {
			shareBundle.setThumbnail(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_img_defualt_normal));
		} else {
			shareBundle.setThumbnail(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_img_defualt_small));
		}

		return shareBundle;
	}

	public void showMask() {
		if (maskView != null)
			maskView.setVisibility(0);
		AddressBarController.getInstance().releaseFlags(2);
	}

	@Override
	public void hideEmbededTitleBar() {
	}

	/**
	 * By Java precedence, type 4 always shows a tip, type 5 only off page 0, and type 8 only on
	 * page 0. Any other type leaves the push pending.
	 */
	public void showPushIfNeeded() {
		PushHandler pushHandler = BrowserEngine.getInstance().getPushHandler();
		if (pushHandler.isPending()) {
			int i = pushHandler.getLastType();
			if (i == 4 || i == 5 && workspace.getCurrentPage() > 0 || i == 8 && workspace.getCurrentPage() == 0) {
				showPushTip(i);
			}
		}
	}

	@Override
	public boolean isSelectMode() {
		return false;
	}

	public void refreshWorkspace() {
		if (workspace != null)
			workspace.refreshAll();
	}

	public boolean isEditing() {
		return workspace.isEditing();
	}

	/**
	 * Only leaves edit mode; no items are removed.
	 */
	public void clearAll() {
		workspace.exitEditMode();
	}

	@Override
	public void loadUrl(String url) {
		if (TextUtils.isEmpty(url))
			return;
		homeUrl = url.toLowerCase().trim();
		int i = -1;
		String segment = UrlParser.getFirstPathSegment(url);
		if (!TextUtils.isEmpty(segment)) {
			try {
				i = Integer.parseInt(segment);
			} catch (Exception e) {
			}
		}
		switch (i) {
		case 0:
			showHome();
			break;
		case 1:
			setCurrentPage(1, false);
			break;
		case 2:
			if (workspace.getHeaderView() != null) {
				setCurrentPage(0, false);
			} else {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						setCurrentPage(0, true);
					}
				}, 500);
			}
			break;
		default:
			break;
		}
	}

	public void showHome() {
		workspace.showHome();
	}

	/**
	 * Returns 0 when there is no workspace.
	 */
	public int getCurrentIndex() {
		if (this.workspace != null)
			return workspace.getCurrentPage();
		return 0;
	}

	@Override
	public boolean needsGetureBackForwardAnimation(int eventCode, boolean isLandscape) {
		if (isEditing()) {
			return false;
		}
		return isLandscape;
	}

	/**
	 * The index of the last page: 3 pages give 2, and with no workspace it is 0. shutdown stores
	 * this value through setHomePageCount.
	 */
	public int getLastIndex() {
		if (this.workspace != null)
			return (workspace.getPageCount() - 1);
		return 0;
	}

	@Override
	public void onActivityPause() {
		paused = true;
		if (activated)
			workspace.onHeaderPause();
	}

	@Override
	public void onActivityResume() {
		paused = false;
		if (activated) {
			workspace.showHeader();
			paused = false;
			if (pendingTipsUpdate) {
				pendingTipsUpdate = false;
				showPendingTips(500);
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		animating = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				HomePageView.this.loadWorkspace();
			}
		});
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		animating = true;
	}

	@Override
	public void onImageLoadConfigChanged() {
		if (activated) {
			needsRefresh = false;
			workspace.pauseHeader();
		} else {
			needsRefresh = true;
		}
	}

	@Override
	public void onSkinChanged() {
	}

	public boolean isActive() {
		return activated;
	}

	@Override
	public boolean pageDown(boolean closeZoomController) {
		return false;
	}

	@Override
	public boolean pageUp(boolean closeZoomController) {
		return false;
	}

	@Override
	public void pauseAudio() {
	}

	@Override
	public void playAudio() {
	}

	/**
	 * Calls ensureLoaded directly, bypassing the initialized flag that loadWorkspace uses.
	 */
	public void prepareWorkspace() {
		workspace.ensureLoaded();
	}

	public void onTitleBarShown() {
	}

	/**
	 * The retry state is reset before the refresh, so the refresh is not limited by earlier
	 * failures.
	 */
	public void reloadContent() {
		workspace.resetRetry();
		workspace.refreshAll();
	}

	public void onTitleBarHidden() {
		if (!BrowserEngine.getInstance().getPreferences().isFullScreen()) {
			return;
		}
	}

	@Override
	public void refreshSkin() {
		workspace.switchSkin();
		this.pageIndicator.switchSkin();
		this.postInvalidate();
	}

	@Override
	public void reload() {
		if (this.workspace != null)
			workspace.reloadPages();
	}

	@Override
	public void removeSelectionView() {
	}

	public void release() {
	}

	@Override
	public void setBackgroundColor(int color) {
		if (color == 0) {
			this.setBackgroundDrawable(null);
			return;
		}
		ShapeDrawable background = new ShapeDrawable();
		background.getPaint().setColor(color);
		background.setDither(true);
		setBackgroundDrawable(background);
	}

	@Override
	public void setWebViewClient(PageEventListener listener) {
	}

	@Override
	public void showEmbededTitleBar() {
	}

	@Override
	public void shutdown() {
		int i = getCurrentIndex();
		AppSettings preferences = BrowserEngine.getInstance().getPreferences();
		if (preferences.getHomePageIndex() != i)
			preferences.setLastHomePageIndex(i);
		i = getLastIndex();
		PublicSettings settings = BrowserEngine.getInstance().getSettings();
		if (settings.getHomePageCount() != i)
			settings.setHomePageCount(i);
		workspace.onHeaderPause();
		if (BrowserEngine.getInstance().getPageController().getSnapshotConfig().enabled)
			saveSnapshot();
	}

	@Override
	public Picture snapshotVisible(int maxWidth, int maxHeight, BrowserPage.SnapshotMode mode, int snapshotFlags) {
		CardList header;
		boolean overlayAddressBar;
		AddressBarView2 addressBar;
		int i;
		Picture picture;
		int j;
		int k;
		if (!isActive())
			selectPendingPage();
		header = this.workspace.getHeaderView();
		if ((this.workspace.getCurrentPage() == 0) && (header != null)) {
			header.destroyDrawingCache();
		}
		invalidate();
		addressBar = getAddressBarView();
		// With flag bit 0 set the content is shifted up by the address bar height;
		// otherwise the address bar is drawn over it.
		overlayAddressBar = (snapshotFlags & 0x1) == 0;
		if ((addressBar == null) || (overlayAddressBar))
			i = 0;
		else
			i = AddressBarController.getInstance().getTopOffset();
		picture = new Picture();
		Canvas canvas = picture.beginRecording(getWidth(), getHeight() - i);
		j = getVisibility();
		// The view is forced VISIBLE so that draw renders even when it is hidden; the saved
		// visibility is restored once recording ends.
		setVisibility(0);
		canvas.save();
		canvas.translate(0.0F, -i);
		BrowserEngine.getInstance().getTabManager().getTabContainer().drawBackground(canvas);

		draw(canvas);
		canvas.restore();
		if ((addressBar != null) && (overlayAddressBar)) {
			k = addressBar.getVisibility();
			addressBar.setVisibility(overlayAddressBar ? 0 : 4);
			int n = View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST);
			int i1 = View.MeasureSpec.makeMeasureSpec(AddressBarController.getInstance().getTopOffset(), View.MeasureSpec.AT_MOST);
			addressBar.measure(n, i1);
			addressBar.draw(canvas);
			// Restores the address bar's own visibility after it has been drawn into the picture.
			addressBar.setVisibility(k);
		}
		picture.endRecording();
		setVisibility(j);
		return picture;
	}

	@Override
	public Picture snapshotWholePage(int maxWidth, int maxHeight, BrowserPage.SnapshotMode mode, int snapshotFlags) {
		CardList header = this.workspace.getHeaderView();
		if ((this.workspace.getCurrentPage() == 0) && (header != null))
			return header.createPicture();
		return snapshotVisible(maxWidth, maxHeight, mode, snapshotFlags);
	}

	@Override
	public void stopLoading() {
	}

	public HomeWorkspace getWorkspace() {
		return this.workspace;
	}

	/**
	 * Runs once. If the page is active, the address bar is shown after 300 ms before the workspace
	 * is loaded.
	 */
	void loadWorkspace() {
		if (initialized)
			return;
		initialized = true;
		if (activated)
			AddressBarController.getInstance().showAddressBarDelayed(true, false, 300);
		if (this.workspace != null)
			this.workspace.ensureLoaded();
		return;
	}

	public boolean isAnimating() {
		return animating;
	}

	public boolean isPageIdle() {
		return pageScrollState == 0;
	}

	public QBPageIndicator getPageIndicator() {
		return pageIndicator;
	}

	/**
	 * Filled by buildSnapshotInfo; offsets holds the icon's x and y, and the fields stay null when
	 * no info is built.
	 */
	public static class SnapshotInfo {
		public AccountInfo2 item = null;
		public Picture picture = null;
		public Bitmap bitmap = null;
		public int[] offsets = null;
	}

	/** What the slide-in from a fast-link icon to its page needs: the home page drawn, the link, its icon and where that is. */
	public static class FastLinkSnapshot {
		public Picture picture;
		public AccountInfo2 link;
		public Bitmap icon;
		public int[] iconPosition;
	}

	/** The snapshot for the fast link of url on the home page; null when url is no fast link here. */
	public FastLinkSnapshot getFastLinkSnapshot(String url) {
		AccountInfo2 link = BrowserEngine.getInstance().getSnapshotManager().findByUrl(url);
		if (link == null || this.workspace == null) {
			return null;
		}
		FastLinkSnapshot snapshot = new FastLinkSnapshot();
		snapshot.link = link;
		snapshot.icon = this.workspace.getItemBitmap(link.getId());
		snapshot.iconPosition = this.workspace.getItemLocationById(link.getId());
		// The snapshot is still returned, with picture left null, when the icon or its position is
		// missing or the view has no size yet. Only this view is drawn, without the tab container
		// background that the other snapshot paths draw first.
		if (snapshot.icon == null || snapshot.iconPosition == null || getWidth() <= 0 || getHeight() <= 0) {
			return snapshot;
		}
		snapshot.picture = new Picture();
		Canvas canvas = snapshot.picture.beginRecording(getWidth(), getHeight());
		draw(canvas);
		snapshot.picture.endRecording();
		return snapshot;
	}
}
