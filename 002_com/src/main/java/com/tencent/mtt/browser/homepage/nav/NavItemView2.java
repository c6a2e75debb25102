/*
 * A navigation card view for the home page. It is a relative layout that stacks an optional folder
 * title bar, a header view holding the card's content, and an optional divider, and it draws side
 * shadows and a bottom bitmap strip around the header. Loading goes through CardPresenter and the
 * CardManager callbacks, and results are moved back onto a main-looper handler. notifyShown
 * cancels a queued hide and loads. sendDelayedRefresh queues the hide message that pauses the
 * card, and setActive replays deferred refreshes and a one-time fade. A Listener is told of
 * folding, scrolling, removal, detaching and size changes.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.account.cache.CardCallback;
import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.account.cache.CardStats;
import com.tencent.mtt.base.account.cache.NaviCard;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.homepage.HomePageView;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class NavItemView2 extends QBRelativeLayout implements View.OnClickListener,
		CardCallback, IndexChangeListener, CardPresenter.Callback,
		HomeHeaderView.HeaderListener {

	private static final String TAG = NavItemView2.class.getSimpleName();

	/**
	 * What the handler's message does: it pauses the card through onHidden and resets the header's
	 * folder state. While it is queued, hasPendingRefresh reports true.
	 */
	private static final int MSG_ON_HIDDEN = 2;

	public static final int DIVIDER_HEIGHT = ResourceHelper.getDimensionPixelSize(R.dimen.dm);

	/**
	 * Static, so it is shared by every instance, and switchSkin updates it for all of them. The
	 * static block below replaces this initial value before any view is built.
	 */
	public static int shadowWidth = ResourceHelper
			.getDimensionPixelSize(R.dimen.ck) - 1;

	static final int DEFAULT_GAP = ResourceHelper.getDimensionPixelSize(R.dimen.cg);

	// The shadow width follows the left shadow drawable, at least 2px.
	static {
		Drawable drawable = ResourceHelper
				.getDrawable(com.tencent.mtt.R.drawable.theme_home_nav_fold_content_shadow_left);
		if (drawable != null) {
			shadowWidth = drawable.getIntrinsicWidth();
			shadowWidth = (shadowWidth >= 2) ? shadowWidth : 2;
		} else {
			shadowWidth = ResourceHelper.getDimensionPixelSize(R.dimen.ck) - 1;
		}
	}
	
	/**
	 * Loaded from a dimension resource on each instance; nothing else in this class reads or
	 * writes it.
	 */
	int initialTopOffset = ResourceHelper.getDimensionPixelSize(R.dimen.c3);

	public interface Listener {
		void onCardStateChanged(NavItemView2 card, int state);
		void onCardReady(NavItemView2 card, int hintY);
		void onCardScrolled(NavItemView2 card, int hintY);
		void onCardFolded(NavItemView2 card, boolean fold);
		void onCardRemoved(NavItemView2 card);
		void onCardFolderClosed(NavItemView2 card, int hintY);
		void onCardSizeChanged(NavItemView2 card, int w, int h, int oldw, int oldh);
		void onCardDetached(NavItemView2 navItemView);
		void onCardVisible(NavItemView2 card, int hintY);
	}

	/**
	 * Bound to the main looper by MessageHandler, so posted runnables and the hide message run on
	 * the UI thread, whichever thread posted them.
	 */
	protected Handler handler = new MessageHandler();

	public NaviCard card = null;
	/**
	 * Set when an account state change has already started a reload. notifyShown skips its own
	 * load while this is set, and onCardLoaded clears it.
	 */
	boolean cardUpdated = false;
	CardPresenter presenter = null;

	FolderTitleBar titleBar = null;
	DividerView dividerView = null;
	HomeHeaderView headerView = null;
	/**
	 * Passed to the header as folder visibility by refreshCard and setShowHeader. setCardData
	 * turns it on for a home card (type 0) on tablets.
	 */
	private boolean showHeader = false;
	/**
	 * The card's enabled flag as it was when the folder last opened or was last compared.
	 * checkEnabledChanged tells a toggle apart by comparing against it.
	 */
	private boolean lastEnabled = false;

	/**
	 * When a card icon resource is set, drawChild skips its clip-and-shadow path for the header,
	 * and drawShadows draws nothing.
	 */
	private Drawable backgroundDrawable = null;
	private int backgroundRes = -1;
	private Drawable shadowLeft = ResourceHelper
			.getDrawable(com.tencent.mtt.R.drawable.theme_home_nav_fold_content_shadow_left);
	private Drawable shadowRight = ResourceHelper
			.getDrawable(com.tencent.mtt.R.drawable.theme_home_nav_fold_content_shadow_right);
	private Paint paint = new Paint();
	private boolean paused = false;
	/**
	 * Set while a refresh started by updateCard is in flight. It suppresses onAccountChanged until
	 * a load or state callback clears it.
	 */
	private boolean pendingSwitch = false;
	private Rect tempRect = new Rect();
	/**
	 * Only the bottom bitmap is drawn, under the header as a strip. The top and middle bitmaps are
	 * stored but not read here.
	 */
	private Bitmap bitmapTop = null;
	private Bitmap bitmapMiddle = null;
	private Bitmap bitmapBottom = null;
	/**
	 * The header's scroll position, reported through onScrollOffsetChanged. drawChild uses it to
	 * shift the clip and the bottom strip while the header animates.
	 */
	private int scrollOffset = 0;
	private boolean active = false;
	boolean removed = false;
	private boolean fadeInPending = false;
	private int fadeDuration = 800;
	private boolean refreshPending = false;
	private boolean pendingLayout = false;
	private CardEvent cardEvent = null;
	/**
	 * Guards loadCardNow against a second CardManager request. It is cleared by onCardsUpdated or
	 * onCardsRemoved for this card's id, and it also blocks scheduleRefresh and onCardsChanged.
	 */
	boolean loadPending = false;
	/**
	 * Starts at construction time, so a timed refresh first becomes due one interval after the
	 * view is created.
	 */
	long lastRefreshTime = System.currentTimeMillis();
	long lastReportTime = 0;

	Listener listener = null;

	public NavItemView2(Context context, NaviCard card, int displayMode) {
		super(context);
		initView(context, card);

		// displayMode 1 or 3 defers a fade-in to the first setActive(true); it runs once.
		if (displayMode == 1 || displayMode == 3) {
			fadeInPending = true;
		}
	}

	public static boolean isEngineReady() {
		return EngineConfig.getInstance() != null
				&& EngineConfig.getInstance().isEnabled();
	}

	/**
	 * The header is anchored below the title bar's id and inset by the shadow width on both sides,
	 * so the shadows drawn by drawShadows fill the margins.
	 */
	private void createHeaderView() {
		headerView = new HomeHeaderView(getContext());
		headerView.setId(0x000F0002);
		headerView.setListener(this);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				-1, -2);
		params.leftMargin = shadowWidth;
		params.rightMargin = shadowWidth;
		params.addRule(RelativeLayout.BELOW, 0x000F0001);

		addView(headerView, params);
	}

	/**
	 * Built once and kept until removeDividerView. It sits below the top margin, with the same
	 * shadow insets as the header.
	 */
	private void ensureDividerView() {
		if (dividerView == null) {
			dividerView = new DividerView(getContext());
			dividerView.setTitle(card.summary);
			if (dividerView.getParent() == null) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						-1, -2);
				params.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.cf);
				params.leftMargin = getShadowWidth();
				params.rightMargin = getShadowWidth();
				addView(dividerView, params);
			}
		}
	}

	/**
	 * Returns null for a null or empty value, so callers get no bundle rather than an empty one.
	 */
	public static Bundle createExtraBundle(String qr) {
		Bundle bundle = null;
		if (!TextUtils.isEmpty(qr)) {
			bundle = new Bundle();
			bundle.putString("qrpt", qr);
		}
		return bundle;
	}

	/**
	 * A linear scan that returns the first card with a matching id, or null for a null list or no
	 * match.
	 */
	private NaviCard findCardById(ArrayList<NaviCard> cards, int id) {
		if (cards != null) {
			Iterator<NaviCard> iterator = cards.iterator();
			while (iterator.hasNext()) {
				NaviCard current = iterator.next();
				if (current.id == id) {
					return current;
				}
			}
		}
		return null;
	}

	/**
	 * On phones, a title bar exists only when the card asks for a header and its type is not 3.
	 * The header view is created before setCardDataNoRefresh, because setCardData hands the card
	 * to it.
	 */
	private void initView(Context context, NaviCard card) {
		setFocusable(false);

		if (!HomePageBase.isTablet) {
			if (card != null && card.type != 3 && card.showHeader) {
				titleBar = createTitleBar();
			}
		}

		createHeaderView();
		setCardDataNoRefresh(card);
	}

	/**
	 * Adds each view's left and top to sum while walking up the parents, so the result is relative
	 * to the topmost View ancestor. The walk stops at the first parent that is not a View. An
	 * OrientedScrollView parent also adds its scroll position to y. For example, a view at top 40
	 * inside a parent at top 100 that is scrolled to 30 gives y += 170.
	 */
	public static void accumulateOffset(View target, Point sum) {
		if (target == null || sum == null) {
			return;
		}

		View current = target;
		while (current != null) {
			sum.x += current.getLeft();
			sum.y += current.getTop();
			ViewParent parent = current.getParent();
			if (parent == null || !(parent instanceof View)) {
				break;
			}

			if (parent instanceof OrientedScrollView) {
				sum.y += ((OrientedScrollView) parent).getScrollPos();
			}

			current = (View) parent;
		}
	}

	/**
	 * Detaches the view from any current parent first, because addView rejects a child that
	 * already has a parent. Null params fall back to the default layout params.
	 */
	private void addChildSafely(View view, RelativeLayout.LayoutParams params) {
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}

			if (params != null) {
				addView(view, params);
			} else {
				addView(view);
			}
		}
	}

	/**
	 * With no RoutineDaemon2 instance, a new thread runs the task and the delay is not applied.
	 */
	private void postTask(Runnable task, int delay) {
		if (task != null) {
			RoutineDaemon2 daemon = RoutineDaemon2.getInstance();
			if (daemon != null) {
				daemon.postDelayed(task, delay);
			} else {
				Thread thread = new Thread(task, "FastLinkActionThread");
				thread.start();
			}
		}
	}

	/**
	 * Does nothing without a summary. Otherwise it makes sure the divider exists and fades it in
	 * over 300 ms.
	 */
	private void showDividerTitle() {
		if (card == null || TextUtils.isEmpty(card.summary)) {
			return;
		}

		ensureDividerView();

		dividerView.setTitle(card.summary);

		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(300);
		dividerView.startAnimation(animation);
	}

	private void showHeaderIfHidden() {
		if (headerView != null && View.VISIBLE != headerView.getVisibility()) {
			headerView.setVisibility(View.VISIBLE);
		}
	}

	private Bitmap getBottomBitmap() {
		return this.bitmapBottom;
	}

	/**
	 * Drops the presenter reference without destroying it, then tells the listener that this card
	 * detached.
	 */
	private void resetPresenter() {
		presenter = null;
		if (listener != null) {
			listener.onCardDetached(this);
		}
	}

	/**
	 * At most one report starts per 2 seconds, and the check itself runs 2 seconds later off the
	 * calling path. It reports when the header is shorter than a dimension, or when its area
	 * exceeds the screen area. For example, a 1080×2500 header (2,700,000 px) on a 1080×1920
	 * screen (2,073,600 px) is reported.
	 */
	private void reportLayout() {
		if (card == null || headerView == null) {
			return;
		}

		long currentTime = System.currentTimeMillis();
		if (currentTime - lastReportTime > 2000) {
			lastReportTime = currentTime;

			NavItemView2.this.postTask(new Runnable() {
				public void run() {
					if (card != null && headerView != null) {
						int headerHeight = ResourceHelper
								.getDimensionPixelSize(R.dimen.bu);
						int width, height;
						try {
							width = BrowserEngine.getInstance()
									.getScreenWidth();
							height = BrowserEngine.getInstance()
									.getScreenHeight();
						} catch (Exception e) {
							// The fallback takes the shorter display side as the width and the
							// longer one as the height, so the size is read as portrait.
							DisplayMetrics metrics = BrowserEngine
									.getInstance().getContext().getResources()
									.getDisplayMetrics();
							width = Math.min(metrics.widthPixels,
									metrics.heightPixels);
							height = Math.max(metrics.widthPixels,
									metrics.heightPixels);
						}
						int screensize = height * width;
						if (headerView.getHeight() < headerHeight
								|| (screensize > 0 && headerView.getHeight() * headerView.getWidth() > screensize)) {
							CardStats.reportCardLayout(card.id, card.name,
									headerView.getWidth(),
									headerView.getHeight(), width, height,
									BrowserEngine.getInstance().isLandscape());
						}
					}
				}
			}, 2000);
		}
	}

	/**
	 * Returns -1 unless the parent is a CardList, in which case it asks for this view's visible
	 * index.
	 */
	private int getCardPosition() {
		int position = -1;
		ViewParent parent = getParent();
		if (parent != null) {
			if (parent instanceof CardList) {
				CardList cardList = (CardList) parent;
				position = cardList.getVisibleIndex(this);
			}
		}
		return position;
	}

	/**
	 * Clears refreshPending, then compares whole seconds since the last refresh against the card's
	 * interval. A transientValue of 1 uses at least 3 seconds: with refreshTime 0 and 5 seconds
	 * elapsed, 5 >= 3, so the clock resets and a refresh is scheduled. A transientValue of 2 uses
	 * at least 1 second.
	 */
	private void refreshIfDue() {
		if (card != null) {
			refreshPending = false;
			long now = System.currentTimeMillis();
			if (card.transientValue == 2) {
				int refreshTime = card.refreshTime >= 1 ? card.refreshTime : 1;
				if ((Math.abs(lastRefreshTime - now) / 1000) >= refreshTime) {
					lastRefreshTime = System.currentTimeMillis();
					canGoBack();
				}
			}
			else if (card.transientValue == 1) {
				int refreshTime = card.refreshTime < 3 ? 3 : card.refreshTime;
				if ((Math.abs(lastRefreshTime - now) / 1000) >= refreshTime) {
					lastRefreshTime = System.currentTimeMillis();
					scheduleRefresh();
				}
			}
		}
	}

	/**
	 * Restarts a 200 ms countdown on each call, so calls in quick succession collapse into one
	 * loadCardNow. Nothing is posted while a load is pending.
	 */
	private void scheduleRefresh() {
		if (!loadPending) {
			handler.removeCallbacks(this.refreshRunnable);
			handler.postDelayed(this.refreshRunnable, 200);
		}
	}

	private void pauseHeaderCard() {
		headerView.onCardPause();
	}

	public void syncSnapshot() {
		headerView.syncSnapshot();
	}

	/** Height of the folder bar shown under the title while the item is expanded. */
	public int getExpandedHeight() {
		NavFolderCard bar = headerView.searchBar;
		if (bar == null) {
			return 0;
		}
		int height = bar.getMeasuredHeight();
		return height >= 1 ? height : bar.getTotalHeight();
	}

	/** After the cards reload, a changed enabled flag is carried to the folder bar's switch. */
	public void syncState() {
		if (checkEnabledChanged()) {
			headerView.updateSearchBar();
		}
	}

	/**
	 * A snapshot that was already recycled is left as it is, and no redraw is asked for.
	 */
	public void clearSnapshot() {
		headerView.clearSnapshot();
		if (cachedSnapshot != null && !cachedSnapshot.isRecycled()) {
			cachedSnapshot.recycle();
			cachedSnapshot = null;
			invalidate();
		}
	}

	public void invalidateHeaderContent() {
		View current = headerView.getCurrentView();
		if (current instanceof HomeHeaderView.SnapshotLayout) {
			((HomeHeaderView.SnapshotLayout) current).invalidateContent();
		}
	}

	void updateWebCardActive() {
		NavCard navCard = getContentView();
		if (navCard instanceof WebCard) {
			WebCard webCard = (WebCard) navCard;
			webCard.setActive2(active);
		}
	}

	/**
	 * Prefers the presenter's type while one exists, falls back to the header's card, and returns
	 * -1 when there is neither. isCardEmpty tests 0, isLoadingState tests 1, and states 4 and 5
	 * defer refreshes and layout.
	 */
	int getCardState() {
		int state = -1;
		if (presenter != null) {
			state = presenter.getCardType();
		} else if (headerView.getCard() != null){
			state = headerView.getCardType();
		}
		return state;
	}

	public int getCardId() {
		return card != null ? card.id : 0;
	}

	public NavCard getContentView() {
		return headerView.currentCard;
	}

	/**
	 * Positions 0 to 20 map to position + 0x5a, and anything else, including -1 for no CardList
	 * parent, maps to 0x05. For example, visible index 3 gives 0x5d.
	 */
	public byte getPositionCode() {
		int position = getCardPosition();

		return (position > -1 && position <= 0x14) ? (byte) (position + 0x5a)
				: (byte) 0x05;
	}

	public void refreshWebCardHeight() {
		NavCard navCard = headerView.getCard();
		if (navCard instanceof WebCard) {
			WebCard webCard = (WebCard) navCard;
			webCard.refreshContentHeight2();
		}
	}

	/**
	 * Marks the load pending before calling CardManager. Until a matching onCardsUpdated or
	 * onCardsRemoved arrives, further calls do nothing.
	 */
	void loadCardNow() {
		if (!loadPending) {
			loadPending = true;

			CardManager manager = BrowserEngine.getInstance().getCardManager();
			manager.loadCardInfo(card, this);
		}
	}

	public void applyWebImageSetting() {
		NavCard navCard = headerView.getCard();
		if (navCard instanceof WebCard) {
			WebCard webCard = (WebCard) navCard;
			webCard.applyImageSetting();
		}
	}

	@Override
	public void onCardOpened() {
		if (listener != null) {
			listener.onCardFolded(this, true);
		}

		StatManager3.getInstance().reportBehaviorOnce(
				"H68_" + getCardId());
	}

	/**
	 * Once a removal has been confirmed, later calls show nothing. Only the button with id 100
	 * removes the card, notifying the listener before setting removed.
	 */
	@Override
	public void onCardClosed() {
		if (!removed) {
			String naviTips = ResourceHelper.getString(R.string.ac6,
					new Object[] { card != null ? card.title : "" });

			DialogBuilder builder = new DialogBuilder();
			builder.setMessage(naviTips);
			builder.setTitle((String) null);
			builder.setButton1(R.string.nd, CommonDialog.ButtonType.RED);
			builder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view.getId() == 100) {
						if (listener != null) {
							listener.onCardRemoved(NavItemView2.this);
						}
						removed = true;
					}
				}
			});
			builder.setButton2(R.string.be);
			builder.show();

			StatManager3.getInstance().reportBehaviorOnce(
					"H69_" + getCardId());
		}
	}

	/**
	 * The listener fires on the next pre-draw, when the layout after the animation is known. It
	 * removes itself after one call, and returning false cancels that one frame.
	 */
	@Override
	public void onShowAnimDone() {
		getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (titleBar != null) {
							titleBar.setExpanded(true);
						}

						if (listener != null) {
							int hintY = headerView.getScrollOffset();
							listener.onCardReady(NavItemView2.this, hintY);
						}

						getViewTreeObserver().removeOnPreDrawListener(this);
						return false;
					}
				});
	}

	@Override
	public void onHideAnimDone() {
		if (listener != null) {
			int hintY = headerView.getScrollOffset();
			listener.onCardScrolled(NavItemView2.this, hintY);
		}
	}

	/**
	 * A divider that is still animating is left to its animation's own end handler to remove.
	 */
	@Override
	public void onFolderClosed() {
		if (dividerView != null && dividerView.getAnimation() == null) {
			removeDividerView();
		}

		if (listener != null) {
			int hintY = getScrollOffsetValue();
			listener.onCardFolderClosed(NavItemView2.this, hintY);
		}
	}

	public boolean isSearchShowing() {
		return headerView.isSearchBarShowing();
	}

	public int getScrollOffsetValue() {
		return headerView.getScrollOffset();
	}

	/**
	 * Acts only for type 6 cards. Confirming with button 100 disables the bookmark helper and
	 * folds the folder away.
	 */
	@Override
	public void onSearchBarTap() {
		int cardType = getCardType();
		if (cardType == 6) {
			DialogBuilder builder = new DialogBuilder();
			builder.setMessage(R.string.ac3);
			builder.setTitle((String) null);
			builder.setButton1(R.string.ac4, CommonDialog.ButtonType.RED);
			builder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view.getId() == 100) {
						BrowserEngine.getInstance().getBookmarkHelper()
								.setEnabled(false);
						canGoBack();
						hideSearchBarAndFolder(true, true, true);
					}
				}
			});
			builder.setButton2(R.string.be);
			builder.show();

			StatManager3.getInstance().reportBehaviorOnce(
					"H126");
		}
	}

	public boolean hasPendingRefresh() {
		return handler.hasMessages(MSG_ON_HIDDEN);
	}

	public void pauseItem() {
		NavCard navCard = getContentView();
		if (navCard != null) {
			navCard.resumeWebView();
		}
	}

	public void destroyCard() {
		NavCard navCard = getContentView();
		if (navCard != null) {
			navCard.onDestroy();
		}
	}

	public void saveHeaderSnapshot() {
		if (headerView != null) {
			headerView.saveSnapshot();
		}
	}

	@Override
	public int getTitleBarHeight() {
		int height = (titleBar != null) ? titleBar.getMeasuredHeight() : 0;
		return (height < 1) ? ResourceHelper
				.getDimensionPixelSize(R.dimen.c1) : height;
	}

	@Override
	public void onScrollOffsetChanged(int y) {
		scrollOffset = y;
		invalidate();
	}

	/**
	 * A height below 1 is ignored. When height differs from unregisterHeight, the new height is
	 * stored in the card's weight and persisted, and a layout report may be sent.
	 */
	@Override
	public void onScroll(int height, int unregisterHeight) {
		if (height >= 1 && headerView != null) {
			boolean hintScroll = (height != unregisterHeight);
			headerView.updateViewHeight(height, unregisterHeight);
			if (hintScroll) {
				if (card != null) {
					card.weight = height;
				}
				updateCardHeight(height);
				reportLayout();
			}
		}
	}

	public void sendDelayedRefresh(long delay) {
		// An already queued hide message keeps its original delay; a new call does not postpone
		// it. notifyShown and load cancel it.
		if (!handler.hasMessages(MSG_ON_HIDDEN)) {
			handler.sendEmptyMessageDelayed(MSG_ON_HIDDEN, delay);
		}
	}

	/**
	 * Ignored on tablets for a home card (type 0), so that card draws no bottom strip there.
	 */
	public void setBitmaps(Bitmap top, Bitmap middle, Bitmap bottom) {
		if (!HomePageBase.isTablet || getCardType() != 0) {
			bitmapTop = top;
			bitmapMiddle = middle;
			bitmapBottom = bottom;
		}
	}

	/**
	 * The shadows run from the title bar's bottom, or 0 without one, down to the top of the bottom
	 * bitmap strip. Each is as wide as shadowWidth.
	 */
	protected void drawShadows(Canvas canvas) {
		if (shadowLeft != null && shadowRight != null) {
			int width = getWidth();
			int height = getHeight();
			Bitmap bottom = getBottomBitmap();
			int snapshotHeight = (bottom != null && !bottom.isRecycled()) ? bottom
					.getHeight() : 0;

			if (backgroundDrawable == null) {
				int top = (titleBar != null) ? titleBar.getBottom() : 0;
				int margin = getShadowWidth();

				shadowLeft.setBounds(0, top, margin, height - snapshotHeight);
				shadowLeft.draw(canvas);

				shadowRight.setBounds(width - margin, top, width, height - snapshotHeight);
				shadowRight.draw(canvas);
			}
		}
	}

	/**
	 * On becoming visible, it replays a refresh, layout or card event deferred while hidden. On
	 * leaving, it drops the presenter, and 250 ms later either refreshes a web card's height or
	 * persists the header height if it differs from the stored weight.
	 */
	@Override
	public void onViewChanged(View from, boolean visible) {
		syncWebOffset();
		if (visible) {
			if (refreshPending) {
				refreshIfDue();
			}

			if (pendingLayout) {
				handlePendingLayout();
			}

			if (cardEvent != null) {
				setCardEvent(cardEvent);
			}
		} else {
			resetPresenter();

			if (card != null) {
				handler.postDelayed(new Runnable() {
					public void run() {
						if (isHomeCard()) {
							refreshWebCardHeight();
						} else {
							int height = headerView.getHeight();
							if (card.weight != height) {
								updateCardHeight(height);
							}
						}
					}
				}, 250);
			}
		}
	}

	@Override
	public void onAccountChanged(NaviCard card) {
		if (!paused && !pendingSwitch) {
			refreshCard();
		}
	}

	/**
	 * Clears the in-flight flags and the presenter, and hides the folder. Fixed cards stop there.
	 * Otherwise state 2 reloads a card the manager still has (after clearing its name), state 3 on
	 * a type 3 card switches to the default card of that type, and every other case shows the
	 * network view.
	 */
	@Override
	public void onAccountStateChanged(NaviCard naviCard, int accountState) {
		cardUpdated = true;
		pendingSwitch = false;

		presenter = null;
		hideFolder();

		if (listener != null) {
			listener.onCardStateChanged(this, accountState);
		}

		if (!CardManager.isFixedCard(card)) {
			CardManager manager = BrowserEngine.getInstance().getCardManager();
			if (accountState == 2) {
				if (manager.hasCard(card.id)) {
					card.name = "";
					manager.loadCardInfo(card, this);
				} else {
					showNetworkView();
				}
			}
			else if (accountState == 3
					&& card.type == 3) {
				NaviCard current = manager.findDefaultCard(card.type);
				if (current != null) {
					setCardDataNoRefresh(current);
					load();
				}
			} else {
				showNetworkView();
			}
		}
	}

	/**
	 * A new card with no weight inherits the previous card's weight. For example, an old weight of
	 * 300 and a new weight of 0 keep 300. A type 3 card is loaded immediately.
	 */
	public void setCardData(NaviCard card, boolean hasChanged) {
		int weight = (this.card != null) ? this.card.weight : 0;

		this.card = card;
		if (card != null) {
			if (card.id == 170
					&& !CardManager.canShowSpecialCards()) {
				card.switchText = "";
			}

			if (card.type == 6) {
				card.tag = ResourceHelper.getStringById(R.string.ac2);
				card.extra = com.tencent.mtt.R.drawable.home_nav_folder_clear;
			} else if (card.type == 0 && HomePageBase.isTablet) {
				showHeader = true;
			}

			if (card.weight < 1 && weight > 0) {
				card.weight = weight;
			}

			if (titleBar != null) {
				titleBar.setTitle(card.title);
				if (hasChanged) {
					titleBar.invalidate();
				}
			}
		}

		headerView.setAccountInfo(card);

		if (card != null && card.type == 3) {
			load();
		}
	}

	/**
	 * A forced refresh, or a card whose state is 0, marks a switch as pending and loads.
	 */
	public void updateCard(NaviCard card, boolean hasChanged, boolean refresh) {
		setCardData(card, hasChanged);

		if (refresh || isCardEmpty()) {
			pendingSwitch = true;
			load();
		}
	}

	void setIconFromCard(NavCard navCard) {
		if (navCard != null) {
			backgroundRes = navCard.getIconRes();
			backgroundDrawable = (backgroundRes > 0) ? ResourceHelper
					.getDrawable(backgroundRes) : null;
		}
	}

	/**
	 * The header is shown on phones for every card type except 3, and never on tablets.
	 */
	void setCardInternal(NavCard navCard, boolean fade) {
		boolean showhead = (DeviceUtils2.isTablet());
		if (showhead || getCardType() == 3) {
			showhead = false;
		} else {
			showhead = true;
		}

		headerView.setCard(navCard, showhead, fade);
		updateWebCardActive();
	}

	/**
	 * For any state other than 0, the event is held and replayed by onViewChanged when the view
	 * becomes visible. In state 0 it goes to the header straight away and any held event is
	 * dropped.
	 */
	public void setCardEvent(CardEvent event) {
		if (!isCardEmpty()) {
			cardEvent = event;
		} else {
			cardEvent = null;
			if (headerView != null) {
				headerView.setCardEvent(event);
			}
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onCardLoaded(final NavCard navCard, final boolean hasChanged) {
		cardUpdated = false;
		pendingSwitch = false;
		// While paused, the loaded result is dropped entirely. Both flags are still cleared, so
		// onAccountChanged and notifyShown can act again.
		if (!paused) {
			Runnable runnable = new Runnable() {
				public void run() {
					if (navCard == null || navCard.getView() == null) {
						showNetworkView();
						if (listener != null) {
							listener.onCardStateChanged(NavItemView2.this, 3);
						}
					} else {
						setIconFromCard(navCard);
						setTitleBarVisible(navCard.needsRefresh());
						setCardInternal(navCard, hasChanged);
					}
				}
			};
			// A type 3 card applies the result synchronously. Other cards wait 200 ms when the
			// header holds a cached image view, and otherwise go through the handler with no
			// delay.
			if (getCardType() == 3) {
				runnable.run();
			} else {
				long delay = headerView.hasCachedImageView() ? 200 : 0;
				handler.postDelayed(runnable, delay);
			}
		}
	}

	@Override
	public void onCardsChanged(ArrayList<NaviCard> cards) {
		if (!loadPending) {
			NaviCard found = findCardById(cards, getCardId());
			if (found != null) {
				refreshCard();
			}
		}
	}

	/**
	 * Clears loadPending only for this card's id. Java precedence groups the condition as (type
	 * not 0 and not 3) or fixed or pinned; matching cards are updated with a forced refresh on the
	 * handler, and other cards go through the removal path.
	 */
	@Override
	public void onCardsUpdated(ArrayList<NaviCard> cards) {
		final NaviCard found = findCardById(cards, getCardId());
		if (found == null) {
			return;
		}

		loadPending = false;

		if (found.displayMode == 4) {
			return;
		}

		if (found.displayMode == 3) {
			HomePageBase page = BrowserEngine.getInstance().getTabManager().getCurrentTab().getHomePage();
			if (page != null && page.getPreferredHeight() == 0) {
				((HomePageView) page).addMessages(cards);
			}
			return;
		}

		if (found.type != 0 && found.type != 3
				|| CardManager.isFixedCard(found) || CardManager.isPinnedCard(found)) {
			handler.post(new Runnable() {
				public void run() {
					updateCard(found, true, true);
				}
			});
		} else {
			ArrayList<NaviCard> removes = new ArrayList<NaviCard>();
			removes.add(found);
			onCardsRemoved(removes);
		}
	}

	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
		headerView.setFolderVisible(showHeader);
	}

	@Override
	public int getShadowWidth() {
		return shadowWidth;
	}

	/**
	 * A removal that answers this card's own pending load only clears the flag. Otherwise the
	 * network view is shown on the handler.
	 */
	@Override
	public void onCardsRemoved(ArrayList<NaviCard> cards) {
		final NaviCard find = findCardById(cards, getCardId());
		if (find != null) {
			if (loadPending) {
				loadPending = false;
			} else {
				handler.post(new Runnable() {
					public void run() {
						showNetworkView();
					}
				});
			}
		}
	}

	public void setNightMode(boolean mode) {
		headerView.setNightMode(mode);
	}

	/**
	 * The animated path removes the divider on the handler after the 300 ms fade, not from inside
	 * the animation callback.
	 */
	void hideDividerView(boolean animate) {
		if (dividerView != null && dividerView.getParent() != null) {
			if (animate) {
				AlphaAnimation animation = new AlphaAnimation(1, 0);
				animation.setDuration(300);
				animation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						handler.post(new Runnable() {
							public void run() {
								removeDividerView();
							}
						});
					}

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}
				});

				dividerView.startAnimation(animation);
			} else {
				removeDividerView();
			}
		}
	}

	void removeDividerView() {
		if (dividerView != null) {
			removeView(dividerView);
			dividerView = null;
		}
	}

	public void setTitleBarVisible(boolean visible) {
		if (titleBar != null) {
			int visibility = visible ? View.VISIBLE : View.GONE;
			if (visibility != titleBar.getVisibility()) {
				titleBar.setVisibility(visibility);
			}
		}
	}

	private Bitmap cachedSnapshot = null;

	/**
	 * A live cached snapshot replaces all child drawing. Nothing is drawn when there are no
	 * children or when any child slot is null.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (cachedSnapshot != null && !cachedSnapshot.isRecycled()) {
			canvas.drawBitmap(cachedSnapshot, 0, 0, paint);
			return;
		}

		int count = getChildCount();
		if (count < 1) {
			return;
		}

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child == null) {
				return;
			}
		}

		super.dispatchDraw(canvas);
	}

	/**
	 * On phones, and on tablets for non-home cards, the header is clipped above the bottom strip
	 * when no icon background is set; then the side shadows and the strip are drawn. While
	 * animating, scrollOffset shifts both. For example, with bottom 500, strip 80 and offset -30,
	 * 500 - 80 - 30 = 390 > 0, so the clip ends at 390.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long evenTime) {
		boolean result = true;
		boolean isHeaderView = (child == headerView);
		if (isHeaderView && (!HomePageBase.isTablet || !isHomeCard()) && backgroundDrawable == null) {
			int left = child.getLeft();
			int top = child.getTop();
			int right = child.getRight();
			int bottom = child.getBottom();
			int snapshotOffset = 0;
			Rect rect = tempRect;
			Bitmap bottomBitmap = getBottomBitmap();
			int snapshotHeight = (bottomBitmap != null && !bottomBitmap.isRecycled()) ? bottomBitmap
					.getHeight() : 0;

			if (headerView.animating && (bottom - snapshotHeight + scrollOffset) > 0) {
				snapshotOffset = scrollOffset;
			}

			rect.set(left, top + 0, right, bottom - snapshotHeight + snapshotOffset);

			canvas.save();
			canvas.clipRect(rect);
			result = super.drawChild(canvas, child, evenTime);
			canvas.restore();

			drawShadows(canvas);

			if (bottomBitmap != null && !bottomBitmap.isRecycled()) {
				Paint pt = paint;
				int childWidth = getWidth();
				int topOffset = snapshotOffset + (getHeight() - snapshotHeight);
				rect.set(0, topOffset, childWidth, topOffset + snapshotHeight);
				canvas.drawBitmap(bottomBitmap, null, rect, pt);
			}
		} else {
			result = super.drawChild(canvas, child, evenTime);
		}

		return result;
	}

	public NaviCard getCard() {
		return this.card;
	}

	private Runnable refreshRunnable = new Runnable() {
		public void run() {
			loadCardNow();
		}
	};

	/**
	 * Only a real change of state does anything. A state-0 card refreshes at once if due; states 4
	 * and 5 mark the refresh pending until the view becomes visible.
	 */
	public void setActive(boolean active) {
		if (this.active != active) {
			this.active = active;
			updateWebCardActive();

			if (active) {
				if (isCardEmpty()) {
					syncWebOffset();
					refreshIfDue();
				} else if (getCardState() == 4 || getCardState() == 5){
					refreshPending = true;
				}
				
				if (fadeInPending) {
					AlphaAnimation animation = new AlphaAnimation(0, 1);
					animation.setDuration(fadeDuration);
					startAnimation(animation);
					fadeInPending = false;
				}
			}

		}
	}

	public int getCardType() {
		return card != null ? card.type : 0;
	}

	/**
	 * Writes the switch to CardManager only when it differs from the requested visibility. The
	 * folder folds away 20 ms later.
	 */
	@Override
	public void onFolderVisibility(boolean visible) {
		if (card != null) {
			card.enabled = visible;

			CardManager manager = BrowserEngine.getInstance().getCardManager();
			if (manager.isSwitchOn(card.id) != visible) {
				manager.setSwitch(card.id, visible);
			}

			StatManager3.getInstance().reportBehaviorOnce(
					"H127_" + getCardId());

			handler.postDelayed(new Runnable() {
				public void run() {
					refreshState();
				}
			}, 20);
		}
	}

	/**
	 * A bar that has not been added yet may have no layout params, which addChildSafely handles. A
	 * tap opens the folder when the search bar is hidden and folds it otherwise.
	 */
	protected FolderTitleBar createTitleBar() {
		FolderTitleBar bar = new FolderTitleBar(getContext());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bar.getLayoutParams();
		bar.setId(0x000F0001);
		bar.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!headerView.isSearchBarShowing()) {
					showFolderContent();
					StatManager3.getInstance().reportBehaviorOnce(
							"H67_" + getCardId());
				} else {
					refreshState();
				}
			}
		});
		addChildSafely(bar, params);
		return bar;
	}

	@Override
	public void onFadeChanged(boolean down) {
		if (listener != null) {
			int hintY = getScrollOffsetValue();
			listener.onCardVisible(NavItemView2.this, hintY);
		}
	}

	/**
	 * A card whose state is 0, or that is already loading, or that was just reloaded by an account
	 * change, is not loaded again.
	 */
	public void notifyShown() {
		handler.removeMessages(MSG_ON_HIDDEN);
		paused = false;

		if (!cardUpdated && !isCardEmpty() && !isLoadingState()) {
			load();
		}
	}

	/**
	 * Cancels a queued hide first, so a load is not undone by a late pause. An editable header is
	 * paused instead of reloaded. Otherwise any old presenter is destroyed before a new one
	 * starts, so only one presenter runs at a time.
	 */
	public void load() {
		if (card != null) {
			handler.removeMessages(MSG_ON_HIDDEN);

			if (headerView.isCardEditable()) {
				pauseHeaderCard();
			} else {
				if (presenter != null) {
					presenter.destroy();
				}

				paused = false;
				presenter = new CardPresenter(this.getContext(), card, this);
				presenter.start();
			}
		}
	}

	public boolean isLoadingState() {
		return (getCardState() == 1);
	}

	public boolean isCardUpdated() {
		return cardUpdated;
	}

	/**
	 * Resets the folder only when the card state is not 0, and makes the header visible in every
	 * case.
	 */
	public void refreshCard() {
		if (!isCardEmpty()) {
			headerView.showFolder(false);
			headerView.setFolderVisible(showHeader);
		}
		showHeaderIfHidden();
	}

	public void hideFolder() {
		headerView.setFolderVisible(false);
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Leaves a folder panel on screen in place. A tap on the network view turns the header on and
	 * retries the load.
	 */
	public void showNetworkView() {
		View view = headerView.getCurrentView();
		if (view == null || !(view instanceof NavFolderHolder.FolderPanel)) {
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setShowHeader(true);
					load();
				}
			};
			int count = (card != null ? card.count : 0);
			int width = (card != null ? card.weight : 0);
			headerView.showNetworkView(count, width, listener);
		}
	}

	public boolean isCardEmpty() {
		return (getCardState() == 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (listener != null) {
			listener.onCardSizeChanged(NavItemView2.this, w, h, oldw, oldh);
		}
	}

	protected void resetPaused() {
		paused = false;
	}

	public boolean canGoBack() {
		return (headerView != null) ? headerView.canGoBack() : false;
	}

	/**
	 * States 4 and 5 keep the layout pending for the next onViewChanged; any other state clears it
	 * and tells the header its card is gone.
	 */
	public void handlePendingLayout() {
		if (getCardState() == 4
				|| getCardState() == 5) {
			pendingLayout = true;
		} else {
			pendingLayout = false;
			if (headerView != null) {
				headerView.onCardDestroyed();
			}
		}
	}

	public void onHidden() {
		paused = true;
		if (presenter != null) {
			presenter.destroy();
		}

		headerView.onCardResume();
	}

	/**
	 * Reloads the shadow drawables and clamps the shared width to at least 2. It updates the
	 * header's margins in place and reloads the icon background so it matches the new skin.
	 */
	@Override
	public void switchSkin() {
		if (titleBar != null) {
			titleBar.switchSkin();
		}
		if (dividerView != null) {
			dividerView.switchSkin();
		}

		headerView.onSkinChanged();

		shadowLeft = ResourceHelper
				.getDrawable(com.tencent.mtt.R.drawable.theme_home_nav_fold_content_shadow_left);
		shadowRight = ResourceHelper
				.getDrawable(com.tencent.mtt.R.drawable.theme_home_nav_fold_content_shadow_right);
		if (shadowLeft != null && shadowWidth != shadowLeft.getIntrinsicWidth()) {
			shadowWidth = shadowLeft.getIntrinsicWidth();
			shadowWidth = (shadowWidth >= 2) ? shadowWidth : 2;
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
		if (params.leftMargin != shadowWidth || params.rightMargin != shadowWidth) {
			params.leftMargin = params.rightMargin = shadowWidth;
		}

		backgroundDrawable = (backgroundRes > 0) ? ResourceHelper
				.getDrawable(backgroundRes) : null;
		invalidate();
	}

	/**
	 * A card that is still loading is paused and its network view removed first. The presenter is
	 * then destroyed and cleared, and paused is reset.
	 */
	public void release() {
		if (isLoadingState()) {
			onHidden();
			headerView.removeNetworkView();
		}

		if (presenter != null) {
			presenter.destroy();
			presenter = null;
		}

		headerView.clearCurrentView();
		resetPaused();
	}

	@Override
	public String toString() {
		return card != null ? card.title : super.toString();
	}

	/**
	 * Runs only when the card exists, the search bar is hidden, and the current view is showing.
	 * The folder offset is the divider's height plus its top margin minus the title bar height,
	 * floored at 0. For example, 40 + 12 - 60 gives 0, and the title bar's own divider stays
	 * visible.
	 */
	void showFolderContent() {
		if (card == null || headerView.isSearchBarShowing() || !headerView.isCurrentViewShowing()) {
			return;
		}

		showDividerTitle();

		int measuredHeight = 0;
		if (dividerView != null) {
			int width = this.getWidth() - getShadowWidth() * 2;
			dividerView.measure(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			measuredHeight = dividerView.getMeasuredHeight();
		}

		if (measuredHeight > 0) {
			measuredHeight += ResourceHelper.getDimensionPixelSize(R.dimen.cf);
			if (titleBar != null) {
				measuredHeight -= titleBar.getHeight();
			}
			if (measuredHeight < 0) {
				measuredHeight = 0;
			}
		}

		if (titleBar != null) {
			titleBar.setDividerVisible(measuredHeight <= 0);
		}

		lastEnabled = card.enabled;

		headerView.showSearchBar(measuredHeight);
	}

	public void refreshState() {
		hideSearchBarAndFolder(true, true, true);
	}

	/**
	 * Updates lastEnabled when it differs from the card's enabled flag, so each toggle is reported
	 * once.
	 */
	public boolean checkEnabledChanged() {
		boolean changed = false;
		if (card != null) {
			if (card.enabled != lastEnabled) {
				lastEnabled = card.enabled;
				canGoBack();
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Runs only while the search bar shows and the current view does not. When the enabled flag
	 * has changed, the hide waits 50 ms so syncState can update the switch first.
	 */
	public void hideSearchBarAndFolder(final boolean hideDivider, final boolean resetState, final boolean back) {
		if (!headerView.isSearchBarShowing() || headerView.isCurrentViewShowing()) {
			return;
		}

		if (titleBar != null) {
			titleBar.setExpanded(false);
			titleBar.setDividerVisible(true);
			titleBar.invalidate();
		}

		boolean enabledChanged = checkEnabledChanged();
		if (!enabledChanged) {
			hideDividerView(hideDivider);
			headerView.hideSearchBar(hideDivider, resetState, back);
		} else {
			handler.postDelayed(new Runnable() {
				public void run() {
					hideDividerView(hideDivider);
					headerView.hideSearchBar(hideDivider, resetState, back);
				}
			}, 50);
		}
	}

	/**
	 * A view not yet laid out estimates its width from the parent's width minus padding and its
	 * own margins, and returns -1 when that is still unknown. For example, a parent 1080 wide with
	 * 20 + 20 padding and 10 + 10 margins, less two 4 px shadows, gives 1012.
	 */
	@Override
	public int getContentWidth() {
		int contentWidth = this.getWidth();
		if (contentWidth <= 0) {
			ViewGroup parent = (ViewGroup) this.getParent();
			if (parent != null) {
				if (parent.getWidth() > 0) {
					contentWidth = parent.getWidth() - parent.getPaddingLeft()
							- parent.getPaddingRight();
					if (this.getLayoutParams() instanceof MarginLayoutParams) {
						MarginLayoutParams layoutParams = (MarginLayoutParams) this
								.getLayoutParams();
						contentWidth = contentWidth - layoutParams.leftMargin
								- layoutParams.rightMargin;
					}
				}
			}

			if (contentWidth <= 0) {
				return -1;
			}
		}

		return contentWidth - getShadowWidth() * 2;
	}

	/**
	 * Heights of 10 or less are not stored. The write runs through postTask and rechecks the card
	 * at run time.
	 */
	void updateCardHeight(final int height) {
		if (card != null && height > 10) {
			postTask(new Runnable() {
				public void run() {
					if (card != null) {
						BrowserEngine.getInstance().getCardManager()
								.updateExtendInt(card.id, height);
					}
				}
			}, 10);
		}
	}

	public void setCardDataNoRefresh(NaviCard card) {
		setCardData(card, false);
	}

	public void syncWebOffset() {
		headerView.forceSyncWebOffset();
	}

	public void notifyCardIdle() {
		headerView.onCardIdle();
	}

	public boolean isHomeCard() {
		return (card != null && card.type == 0);
	}

	/** A card that loads its content from the network: CardList limits how many load at once. */
	public boolean isDeferred() {
		return !isHomeCard();
	}

	/** A load of the card's data is outstanding. */
	public boolean isBusy() {
		return loadPending;
	}

	/** Starts the card's load after the delay (a deferred card waiting for its turn). */
	public void setDelay(long delay) {
		handler.postDelayed(new Runnable() {
			public void run() {
				load();
			}
		}, delay);
	}

	/** A card being edited in its header is not reloaded under the user. */
	public boolean isLocked() {
		return headerView != null && headerView.isCardEditable();
	}

	/** Hidden (paused) since onHidden, until notifyShown. */
	public boolean isHidden() {
		return paused;
	}

	/** Opens the folder content, or folds it away through hideSearchBarAndFolder. */
	public void setExpanded(boolean expanded, boolean animate, boolean back) {
		if (expanded) {
			showFolderContent();
		} else {
			hideSearchBarAndFolder(animate, true, back);
		}
	}

	private class MessageHandler extends Handler {

		/**
		 * Bound to the main looper, so MSG_ON_HIDDEN is handled on the UI thread.
		 */
		MessageHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ON_HIDDEN:
				onHidden();
				headerView.resetFolderState();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
