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
import com.tencent.mtt.base.account.fastlink.AccountCallback;
import com.tencent.mtt.base.account.fastlink.AccountIconCache;
import com.tencent.mtt.base.account.fastlink.AccountIconListener;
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
	HomeWorkspace workspace = null;
	private QBPageIndicator pageIndicator = null;
	private View maskView = null;
	boolean activated = false;
	boolean needsRefresh = false;
	int pendingSelectIndex = -1;
	private boolean animating = false;
	boolean firstDraw = true;
	boolean initialized = false;
	boolean paused = false;
	boolean pendingTipsUpdate = false;
	List<NaviCard> pendingMessages = new ArrayList<NaviCard>();
	private int pageScrollState = 0;

	public HomePageView(Context paramContext) {
		super(paramContext);
		System.currentTimeMillis();
		initViews(paramContext);
	}

	private void saveSnapshot() {
		if (DeviceUtils2.isLowEndDevice()) {
			return;
		}
		File localFile = new File(BrowserFileHelper.getDataDir(), "snapshot");
		// The old file is deleted before the orientation and capture checks, so a landscape layout
		// or a failed capture leaves no snapshot rather than a stale one. Low-end devices return
		// before this line and keep whatever file exists.
		localFile.delete();
		MainActivity localMainActivity = FunctionWindowManager.getInstance().getMainActivity();
		if (localMainActivity != null) {
			int i = localMainActivity.mBrowserMainLayout.getWidth();
			int j = localMainActivity.mBrowserMainLayout.getHeight();
			// Only portrait layouts are saved.
			if (i > j) {
				return;
			}
			// shutdown pauses the header before calling this, so it is resumed here to be drawn in
			// the capture.
			workspace.showHeader();

			Bitmap localBitmap = createSnapshot(i, j);
			if (localBitmap != null) {
				BrowserFileHelper.saveBitmapToFile(localFile, localBitmap);
			}
		}
		return;
	}

	private Bitmap drawScaledSnapshot(int paramInt1, int paramInt2, Bitmap paramBitmap) {
		if (paramBitmap == null)
			return null;
		float f2;
		float f1 = (float) getWidth() / getHeight();
		// A portrait target taken from a landscape view is scaled by height, anything else by
		// width. For example, a 480x800 target from a 1280x720 view scales by 800/720, about 1.11,
		// and a 240x400 target from a 480x800 view scales by 0.5.
		if ((float) paramInt1 / paramInt2 < 1.0F && f1 > 1.0F)
			f2 = (float) paramInt2 / getHeight();
		else
			f2 = (float) paramInt1 / getWidth();
		Canvas localCanvas = new Canvas(paramBitmap);
		localCanvas.scale(f2, f2);
		// The background is drawn to the view height plus the navigation bar height.
		BrowserEngine.getInstance().getTabManager().getTabContainer().drawBackgroundSized(localCanvas, getWidth(), getHeight() + BrowserEngine.getInstance().getNavBarHeight());
		draw(localCanvas);
		return paramBitmap;
	}

	private void initViews(Context paramContext) {
		setBackgroundDrawable(null);
		setOrientation(1);
		maskView = new View(paramContext);
		// A vertical stack: a mask as tall as the address bar offset, the workspace taking the
		// remaining height, and the indicator using resetAlpha()'s return value as its height.
		LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, AddressBarController.topOffset);
		addView(this.maskView, localLayoutParams);
		this.workspace = new HomeWorkspace(paramContext);
		localLayoutParams = new LinearLayout.LayoutParams(-1, -1);
		localLayoutParams.weight = 1.0F;
		addView(this.workspace, localLayoutParams);
		pageIndicator = new QBPageIndicator(paramContext);
		pageIndicator.setViewPager(this.workspace);
		localLayoutParams = new LinearLayout.LayoutParams(-1, pageIndicator.resetAlpha());
		addView(pageIndicator, localLayoutParams);
		this.workspace.setUrlLoader((HomeWorkspaceBase.UrlLoader) this);
		this.workspace.addPageListener((QBViewPager.OnPageChangeListener) this);
		AccountIconCache.getInstance().addCallback((AccountCallback) workspace);
		AccountIconCache.getInstance().addIconListener((AccountIconListener) workspace);
	}

	private Bitmap createSnapshot(int paramInt1, int paramInt2) {
		// Dropping the header's drawing cache makes the capture render it anew.
		CardList localCardList = workspace.getHeaderView();
		if ((workspace.getCurrentPage() == 0) && (localCardList != null))
			localCardList.destroyDrawingCache();
		AddressBarView2 localAddressBarView2 = AddressBarController.getInstance().getAddressBarView();
		if (localAddressBarView2 == null) {
			return null;
		}
		BrowserToolbar localBrowserToolbar = BrowserEngine.getInstance().getTabManager().getTabContainer().getTopBar();
		if (localBrowserToolbar == null) {
			return null;
		}
		Bitmap localBitmap = Bitmap.createBitmap(paramInt1, paramInt2, Bitmap.Config.ARGB_8888);
		Canvas localCanvas = new Canvas(localBitmap);
		BrowserEngine.getInstance().getTabManager().getTabContainer().drawBackground(localCanvas);

		draw(localCanvas);
		AddressBarController.getInstance().createToolBar();
		localAddressBarView2.setVisibility(0);
		// The address bar is measured with at most the view width and the top offset height and
		// laid out at the origin, over the top of the content.
		int i = View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST);
		int j = View.MeasureSpec.makeMeasureSpec(AddressBarController.getInstance().getTopOffset(), View.MeasureSpec.AT_MOST);
		localAddressBarView2.measure(i, j);
		localAddressBarView2.layout(0, 0, localAddressBarView2.getMeasuredWidth(), localAddressBarView2.getMeasuredHeight());
		localAddressBarView2.draw(localCanvas);

		localBrowserToolbar.prepareDraw();
		// The toolbar is drawn below the page content.
		localCanvas.translate(0.0F, getHeight());
		localBrowserToolbar.draw(localCanvas);
		return localBitmap;
	}

	private void showPushTip(final int paramInt) {
		// Clearing the pending flag before the delayed task runs stops showPushIfNeeded from
		// scheduling the same tip twice.
		BrowserEngine.getInstance().getPushHandler().setPending(false);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				RawPushData localRawPushData = PushServiceClient.getInstance().getPushData(paramInt);
				if (localRawPushData != null) {
					TipsMsg localTipsMsg = PushJceCodec.decodeTipsMsg(localRawPushData);
					if (localTipsMsg != null) {
						long l = 0L;
						// An expiry of 0 or less means the tip never expires (l stays 0).
						// Otherwise the seconds become milliseconds added to receiveTime: 60 gives
						// receiveTime + 60000. The 1000L keeps the product in long arithmetic.
						if ((localTipsMsg.expireSeconds > 0))
							l = localRawPushData.receiveTime + 1000L * localTipsMsg.expireSeconds;
						BrowserEngine.getInstance().getPushHandler().sendTips(localRawPushData.msgId, localRawPushData.channel, l, localTipsMsg);
					}
				}
			}
		};
		workspace.getMessageHandler().postDelayed(task, 500L);
	}

	private void selectPendingPage() {
		if (this.pendingSelectIndex != -1) {
			this.workspace.snapToPage(this.pendingSelectIndex, false);
			this.pendingSelectIndex = -1;
		}
	}

	@Override
	public Bitmap createThumbnail(Bitmap paramBitmap, int paramInt1, int paramInt2) {
		Bitmap localBitmap;
		try {
			if ((paramBitmap == null) || (paramBitmap.isRecycled()))
				paramBitmap = Bitmap.createBitmap(paramInt1, paramInt2, Bitmap.Config.RGB_565);
			// A missing or recycled bitmap is replaced with an RGB_565 one at the requested size.
			// Running out of memory releases engine memory and returns null.
			localBitmap = drawScaledSnapshot(paramInt1, paramInt2, paramBitmap);
		} catch (OutOfMemoryError localOutOfMemoryError) {
			BrowserEngine.getInstance().releaseMemory(0);
			localBitmap = null;
		}
		return localBitmap;
	}

	public SnapshotInfo buildSnapshotInfo(String paramString) {
		SnapshotInfo localSnapshotInfo = null;
		AccountInfo2 localAccountInfo2 = BrowserEngine.getInstance().getSnapshotManager().findItemByUrl(paramString);
		if (localAccountInfo2 != null) {
			int i = localAccountInfo2.id;
			HomeWorkspace localHomeWorkspace = getWorkspace();
			FastLinkCard localFastLinkCard = localHomeWorkspace.findItemById(i);
			if (localFastLinkCard != null) {
				Bitmap localBitmap = localFastLinkCard.getIcon();
				if (localBitmap != null) {
					int[] arrayOfInt = localHomeWorkspace.getItemLocationById(i);
					// Null is returned unless the item, its card, its icon bitmap, a two-value
					// location and the picture all exist.
					if ((arrayOfInt != null) && (arrayOfInt.length == 2)) {
						// The offsets become the icon's position: the item's location plus the
						// icon's left and top inside the card.
						arrayOfInt[0] += localFastLinkCard.getIconLeft();
						arrayOfInt[1] += localFastLinkCard.getIconTop();
						Picture localPicture = snapshotWholePage(getWidth(), getHeight(), BrowserPage.SnapshotMode.RESPECT_NONE, 1);
						if (localPicture != null) {
							localSnapshotInfo = new SnapshotInfo();
							localSnapshotInfo.item = localAccountInfo2;
							localSnapshotInfo.picture = localPicture;
							localSnapshotInfo.bitmap = localBitmap;
							localSnapshotInfo.offsets = arrayOfInt;
						}
					}
				}
			}
		}
		return localSnapshotInfo;
	}

	@Override
	public void onPageSelected(int paramInt) {
	}

	@Override
	public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
	}

	@Override
	public void onPageScrollStateChanged(int paramInt1, int paramInt2) {
		pageScrollState = paramInt2;
		if (paramInt2 == 0) {
			AddressBarView2 localAddressBarView2 = enable();
			if (localAddressBarView2 != null)
				localAddressBarView2.refreshUrlBar();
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

	public void setCurrentPage(int paramInt, boolean paramBoolean) {
		if (workspace != null)
			workspace.snapToPage(paramInt, paramBoolean);
	}

	public void addItem(AccountInfo2 paramAccountInfo2) {
		workspace.addPendingItem(paramAccountInfo2);
	}

	public void addPageChangeListener(QBViewPager.OnPageChangeListener paramListener) {
		if (workspace != null)
			workspace.addPageListener(paramListener);
	}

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

		AccountInfo2 localAccountInfo2 = SnapshotManager.findItem(url, type, flags);
		boolean flg = false;
		if (localAccountInfo2 != null) {
			final HomeWorkspace localHomeWorkspace = getWorkspace();
			int i = localAccountInfo2.id;
			int j = localHomeWorkspace.getPageOfItem(i);
			if ((j != -1) && (j != localHomeWorkspace.getCurrentPage())) {
				// Open the url once the page switch has settled.
				QBViewPager.OnPageChangeListener listener = new QBViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int paramInt) {
					}

					@Override
					public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
					}

					@Override
					public void onPageScrollStateChanged(int paramInt1, int paramInt2) {
						if (paramInt2 == 0) {
							// The listener removes itself, so the url is loaded once, when the
							// animated switch reaches the idle state.
							localHomeWorkspace.postRemovePageListener(this);
							BrowserEngine.getInstance().loadUrl(url, type, flags, extras);
						}
					}
				};
				flg = true;
				localHomeWorkspace.addPageListener(listener);
				localHomeWorkspace.snapToPage(j, true);
				// Also recorded as pending, so active() and snapshotVisible() land on this page if
				// the switch has not run.
				pendingSelectIndex = j;
			}
		}
		if (!flg)
			BrowserEngine.getInstance().loadUrl(url, type, flags, extras);

	}

	public void addMessages(ArrayList<NaviCard> paramArrayList) {
		if ((paramArrayList == null) || (paramArrayList.size() < 1))
			return;
		// Messages that arrive while inactive are dropped, not queued. While paused they are
		// queued and shown 500 ms after resume.
		if (!activated)
			return;
		pendingMessages.addAll(paramArrayList);
		if (!paused) {
			showPendingTips(0);
		} else {
			pendingTipsUpdate = true;
		}
	}

	public void refresh(boolean paramBoolean) {
		workspace.requestRefresh();
	}

	@Override
	public void active() {
		AddressBarController.getInstance().showAddressBarFor(512);
		selectPendingPage();
		BrowserEngine.getInstance().getSettingsLoader().addWindowFlag(null, 1024);
		// Workspace activation and the deferred header refresh run only on the transition from
		// inactive to active.
		if (!activated) {
			this.workspace.onActivate();
			// Set by onImageLoadConfigChanged while the page was inactive, and applied 50 ms after
			// activation.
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
		TabController localTabController = currentTab != null ? currentTab.getWebView() : null;
		// The current tab handles both page edges when it can; otherwise the edge listeners are
		// cleared.
		if ((localTabController != null) && ((localTabController instanceof QBViewPager.EdgeListener)))
			setPageListeners((QBViewPager.EdgeListener) localTabController, (QBViewPager.EdgeListener) localTabController);
		else
			setPageListeners(null, null);
		BrowserEngine.getInstance().getStartupMonitor().onHomePageActive();
	}

	public int getPageIndex(int paramInt) {
		return workspace.getHeaderPosition(paramInt);
	}

	public void removeItem(AccountInfo2 paramAccountInfo2) {
		workspace.addPendingItem(paramAccountInfo2);
	}

	public void removePageChangeListener(QBViewPager.OnPageChangeListener paramListener) {
		if (workspace != null)
			workspace.removePageListener(paramListener);
	}

	void showDialog(String paramString) {
		DialogBuilder localDialogBuilder = new DialogBuilder();
		localDialogBuilder.setMessage(paramString);
		localDialogBuilder.setTitle((String) null);
		final View.OnClickListener local5 = new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
			}
		};

		localDialogBuilder.setOnClickListener(local5);
		localDialogBuilder.setButton2(R.string.bd);
		localDialogBuilder.build().show();
	}

	@Override
	public void back(boolean paramBoolean) {
	}

	void showPendingTips(int paramInt) {
		List<String> localArrayList = new ArrayList<String>();
		for (NaviCard localNaviCard : pendingMessages) {
			// Only cards with displayMode 3 and type 0, 3 or 6 are announced, and ids 208 and 191
			// are always skipped.
			if ((localNaviCard.displayMode != 3)
					|| ((localNaviCard.type != 0) && (localNaviCard.type != 3) && (localNaviCard.type != 6)) || (localNaviCard.id == 208) || (localNaviCard.id == 191))
				continue;
			String str = localNaviCard.title;
			if (TextUtils.isEmpty(str)) {
				// A card with no title of its own falls back to the stored card's title, which may
				// still be null.
				NaviCard card = BrowserEngine.getInstance().getNaviCardManager().getCard(localNaviCard.id);
				if (card != null)
					str = card.title;
			}
			localArrayList.add(str);
		}
		// The queue is emptied whether or not anything qualified.
		pendingMessages.clear();
		if (localArrayList.size() > 0) {
			String message = "";
			for (int i = 0; i < localArrayList.size(); ++i) {
				String str = (String) localArrayList.get(i);
				if ((TextUtils.isEmpty(str)) || (TextUtils.equals(str, "null")))
					str = "";
				// Titles are wrapped in curly quotes and joined with full-width commas, e.g.
				// "“A”，“B”". Empty or "null" titles become empty quotes.
				message = message + "\u201c" + str + "\u201d";
				if (i < localArrayList.size() - 1)
					message = message + "\uff0c";
			}
			// A lone empty title would otherwise leave bare quotes, so only the suffix string is
			// shown.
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
			handler.postDelayed(task, paramInt);
		}
	}

	@Override
	public boolean can(int paramInt) {
		// Capability 7 holds only on the first page.
		if (paramInt == 7)
			return getCurrentIndex() == 0;
		else
			return super.can(paramInt);

	}

	@Override
	public void deactive() {
		// Releases the flag 512 taken in active().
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
	public void dispatchDraw(Canvas paramCanvas) {
		super.dispatchDraw(paramCanvas);
		// Only the first draw schedules loading, 600 ms later. The initialized flag in
		// loadWorkspace makes this and onAnimationEnd load the content once at most.
		if (firstDraw) {
			firstDraw = false;
			Handler localHandler = null;
			if (workspace != null)
				localHandler = workspace.getMessageHandler();
			if (localHandler != null)
				localHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadWorkspace();
					}
				}, 600L);

			PublicSettings localPublicSettings = BrowserEngine.getInstance().getSettings();
			if (localPublicSettings.isEnableBootTrace())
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

	public void hideMask() {
		if (this.maskView != null)
			this.maskView.setVisibility(8);
		// Paired with showMask, which releases address bar flag 2.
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

	public void showPushIfNeeded() {
		PushHandler localPushHandler = BrowserEngine.getInstance().getPushHandler();
		if (localPushHandler.isPending()) {
			int i = localPushHandler.getLastType();
			// && binds tighter than ||. Type 4 always shows, type 5 only off the first page, and
			// type 8 only on the first page.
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

	public void clearAll() {
		workspace.exitEditMode();
	}

	@Override
	public void loadUrl(String paramString) {
		if (TextUtils.isEmpty(paramString))
			return;
		homeUrl = paramString.toLowerCase().trim();
		int i = -1;
		String str1 = UrlParser.getFirstPathSegment(paramString);
		if (!TextUtils.isEmpty(str1)) {
			try {
				// A path segment that is not a number leaves i at -1, and nothing happens.
				i = Integer.parseInt(str1);
			} catch (Exception localException) {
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
			// Without a header yet, the switch to page 0 waits 500 ms and is animated.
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

	public int getCurrentIndex() {
		if (this.workspace != null)
			return workspace.getCurrentPage();
		return 0;
	}

	@Override
	public boolean needsGetureBackForwardAnimation(int paramInt, boolean paramBoolean) {
		// Gesture animations are disabled while the workspace is being edited.
		if (isEditing()) {
			return false;
		}
		return paramBoolean;
	}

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
		// paused is cleared even when inactive. Tips queued during the pause are shown 500 ms
		// after resume.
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
	public void onAnimationEnd(Animation paramAnimation) {
		animating = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				HomePageView.this.loadWorkspace();
			}
		});
	}

	@Override
	public void onAnimationRepeat(Animation paramAnimation) {
	}

	@Override
	public void onAnimationStart(Animation paramAnimation) {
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
	public boolean pageDown(boolean paramBoolean) {
		return false;
	}

	@Override
	public boolean pageUp(boolean paramBoolean) {
		return false;
	}

	@Override
	public void pauseAudio() {
	}

	@Override
	public void playAudio() {
	}

	public void prepareWorkspace() {
		workspace.ensureLoaded();
	}

	public void onTitleBarShown() {
	}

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
	public void setBackgroundColor(int paramInt) {
		// A color of 0 clears the background instead of drawing a transparent shape.
		if (paramInt == 0) {
			this.setBackgroundDrawable(null);
			return;
		}
		ShapeDrawable localShapeDrawable = new ShapeDrawable();
		localShapeDrawable.getPaint().setColor(paramInt);
		localShapeDrawable.setDither(true);
		setBackgroundDrawable(localShapeDrawable);
	}

	@Override
	public void setWebViewClient(PageEventListener paramPageEventListener) {
	}

	@Override
	public void showEmbededTitleBar() {
	}

	@Override
	public void shutdown() {
		int i = getCurrentIndex();
		AppSettings localAppSettings = BrowserEngine.getInstance().getPreferences();
		// Settings are written only when the value has changed. The page count stores the last
		// page index.
		if (localAppSettings.getHomePageIndex() != i)
			localAppSettings.setLastHomePageIndex(i);
		i = getLastIndex();
		PublicSettings localPublicSettings = BrowserEngine.getInstance().getSettings();
		if (localPublicSettings.getHomePageCount() != i)
			localPublicSettings.setHomePageCount(i);
		// The header is paused before the snapshot, and saveSnapshot resumes it to draw it.
		workspace.onHeaderPause();
		if (BrowserEngine.getInstance().getPageController().getSnapshotConfig().enabled)
			saveSnapshot();
	}

	@Override
	public Picture snapshotVisible(int paramInt1, int paramInt2, BrowserPage.SnapshotMode paramSnapshotMode, int snapshotFlags) {
		CardList header;
		boolean bool2;
		AddressBarView2 addressBarView2;
		int i;
		Picture localPicture;
		int j;
		int k;
		// An inactive page has not applied its pending switch yet, so apply it first and capture
		// the page that will be shown.
		if (!isActive())
			selectPendingPage();
		header = this.workspace.getHeaderView();
		if ((this.workspace.getCurrentPage() == 0) && (header != null)) {
			header.destroyDrawingCache();
		}
		invalidate();
		addressBarView2 = enable();
		// With flag bit 0 set the content is shifted up by the address bar height;
		// otherwise the address bar is drawn over it.
		bool2 = (snapshotFlags & 0x1) == 0;
		if ((addressBarView2 == null) || (bool2))
			i = 0;
		else
			i = AddressBarController.getInstance().getTopOffset();
		localPicture = new Picture();
		Canvas localCanvas = localPicture.beginRecording(getWidth(), getHeight() - i);
		j = getVisibility();
		// The view is forced visible while recording and its own visibility is restored after
		// endRecording.
		setVisibility(0);
		localCanvas.save();
		localCanvas.translate(0.0F, -i);
		BrowserEngine.getInstance().getTabManager().getTabContainer().drawBackground(localCanvas);

		draw(localCanvas);
		localCanvas.restore();
		if ((addressBarView2 != null) && (bool2)) {
			k = addressBarView2.getVisibility();
			addressBarView2.setVisibility(bool2 ? 0 : 4);
			int n = View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST);
			int i1 = View.MeasureSpec.makeMeasureSpec(AddressBarController.getInstance().getTopOffset(), View.MeasureSpec.AT_MOST);
			addressBarView2.measure(n, i1);
			addressBarView2.draw(localCanvas);
			addressBarView2.setVisibility(k);
		}
		localPicture.endRecording();
		setVisibility(j);
		return localPicture;
	}

	@Override
	public Picture snapshotWholePage(int paramInt1, int paramInt2, BrowserPage.SnapshotMode paramSnapshotMode, int snapshotFlags) {
		CardList localCardList = this.workspace.getHeaderView();
		// On the first page with a header, the header's own picture is returned and the arguments
		// are ignored.
		if ((this.workspace.getCurrentPage() == 0) && (localCardList != null))
			return localCardList.createPicture();
		return snapshotVisible(paramInt1, paramInt2, paramSnapshotMode, snapshotFlags);
	}

	@Override
	public void stopLoading() {
	}

	public HomeWorkspace getWorkspace() {
		return this.workspace;
	}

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
