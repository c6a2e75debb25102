/*
 * Manages a home-page header that shows one current child at a time: a card's view (a WebCard view
 * is wrapped in SnapshotLayout), a loading view, a network error view, or an image loaded from a
 * saved screenshot file. A search bar overlay can be faded in over the current view and faded out
 * again, and HeaderListener is told of each step. The snapshot path ties several methods together:
 * captureSnapshot renders a SnapshotLayout into a bitmap that it then draws in place of live
 * children, saveSnapshot writes that bitmap to a file, and loadCachedImage reads the file back on
 * the next setAccountInfo. Most show and switch methods end by calling removeOtherChildren, so
 * only the new current view, and sometimes the search bar, stay attached.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.account.cache.NaviCard;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.io.File;
import java.util.ArrayList;

public class HomeHeaderView extends FrameLayout
{
	private static final String TAG = HomeHeaderView.class.getSimpleName();
	/**
	 * Fallback height in pixels for the error and loading views when no positive height is given.
	 */
	int headerHeight = ResourceHelper.getDimensionPixelSize(R.dimen.c3);

	NavCard currentCard = null;
	private NavCard previousCard = null;
	private LoadingView folderView = null;
	private LoadingErrorView networkView = null;
	NavFolderCard searchBar = null;
	View currentView = null;
	ImageView cachedImageView = null;
	/**
	 * Last offset computed by getScrollOffset, returned again whenever a fresh one can't be
	 * measured.
	 */
	int offsetHeight = 0;
	Animation fadeAnimation = null;

	private boolean nightMode = true;
	/**
	 * Passed to the search bar as the enabled state of its delete button.
	 */
	private boolean showTitle = true;
	/**
	 * Set by onSizeChanged after a width change; the next showCurrentView or finishCardSwitch
	 * consumes it with a delayed WebCard height refresh, and showSearchBar drops it.
	 */
	private boolean pendingRefresh = false;
	/**
	 * 1.0 or 0.8, chosen by updateViewAlpha and applied to status views and to cards without an
	 * icon background.
	 */
	private float alphaValue = 1.0f;
	public boolean animating = false;

	/**
	 * -1 means no background resource has been applied yet; setBackgroundRes ignores -1.
	 */
	private int backgroundRes = -1;
	/**
	 * Applied to all four sides with the background; for a shadowWidth of 5 this gives 10 pixels.
	 */
	private int padding = NavItemView2.shadowWidth * 2;
	/**
	 * Set when loadCachedImage puts a screenshot image up; while it is true showFolder does
	 * nothing, and the next WebCard in setCard deletes the file and skips the fade.
	 */
	private boolean hasCachedImage = false;
	private HeaderListener listener = null;

	private Bitmap cacheBitmap = null;
	private Paint cachePaint = null;
	private boolean drawing = false;

	public static interface HeaderListener {
		public void onShowAnimDone();
		public void onHideAnimDone();
		public void onFolderVisibility(boolean flag);
		public void onViewChanged(View currentView, boolean withAnim);
		public void onFolderClosed();
		public void onCardOpened();
		public void onCardClosed();
		public void onSearchBarTap();
		public void onFadeChanged(boolean visible);
	}

	// Draws a cached bitmap of its content while one is held
	public static class SnapshotLayout extends SkinLinearLayout {
		/**
		 * Holds the rendered content; null or recycled means children draw live.
		 */
		private Bitmap snapshot = null;
		private Paint snapshotPaint = null;
		private View contentView = null;
		/**
		 * True only while captureSnapshot renders into the bitmap, so dispatchDraw draws the real
		 * children rather than the old bitmap.
		 */
		boolean drawingSnapshot = false;
		public SnapshotLayout(Context context) {
			super(context);
			super.setFocusable(false);
		}
		public View getContentView() {
			return contentView;
		}
		public void setContentView(View v) {
			super.addView(v);
			contentView = v;
		}
		/**
		 * Returns true only if at least one child's width differed and was changed; the caller
		 * must still request a layout.
		 */
		public boolean setChildrenWidth(int width) {
			int n = getChildCount();
			boolean changed = false;
			for (int i = 0;i < n;i++) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getChildAt(i).getLayoutParams();
				if (params != null && params.width != width) {
					params.width = width;
					changed = true;
				}
			}
			return changed;
		}
		public boolean hasSnapshot() {
			return snapshot != null && !snapshot.isRecycled();
		}
		public boolean setChildrenHeight(int height) {
			int n = getChildCount();
			boolean changed = false;
			for (int i = 0;i < n;i++) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getChildAt(i).getLayoutParams();
				if (params != null && params.height != height) {
					params.height = height;
					changed = true;
				}
			}
			return changed;
		}
		/**
		 * Reuses the bitmap when the size matches, after erasing it to transparent, and otherwise
		 * allocates a new ARGB_8888 bitmap. If allocation runs out of memory the snapshot stays
		 * null and the layout keeps drawing live. At zero width or height any old bitmap is
		 * dropped.
		 */
		public void captureSnapshot() {
			int w = getWidth();
			int h = getHeight();

			if (w > 0 && h > 0) {
				try {
					if (snapshot == null ||
							snapshot.isRecycled() ||
							snapshot.getWidth() != w ||
							snapshot.getHeight() != h) {
						recycleSnapshot();
						snapshot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					}
					else {
						snapshot.eraseColor(0);
					}
				} catch (OutOfMemoryError e) {
					snapshot = null;
				}
				if (snapshot != null && !snapshot.isRecycled()) {
					invalidateContent();
					Canvas c = new Canvas(snapshot);
					drawingSnapshot = true;
					// Renders the children into the bitmap through the base drawing path; from
					// this point on, dispatchDraw shows the frozen image.
					super.dispatchDraw(c);
					drawingSnapshot = false;
				}
			} else {
				recycleSnapshot();
			}
		}

		public void invalidateContent() {
			invalidate();
			if (contentView != null) {
				contentView.invalidate();
			}
		}

		/**
		 * Only recycles a live bitmap; the invalidate makes the next frame draw the children
		 * again.
		 */
		public void recycleSnapshot() {
			if (snapshot != null && !snapshot.isRecycled()) {
				snapshot.recycle();
				snapshot = null;
				invalidate();
			}
		}
		public Bitmap getSnapshot() {
			return snapshot;
		}
		@Override
		public void dispatchDraw(Canvas canvas) {
			if (drawingSnapshot || snapshot == null || snapshot.isRecycled()) {
				super.dispatchDraw(canvas);
			}
			else {
				canvas.drawBitmap(snapshot, 0, 0, snapshotPaint);
			}
		}
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// A touch starting on the layout drops the frozen image, so the user works with
				// live content.
				recycleSnapshot();
			}
			return super.onInterceptTouchEvent(ev);
		}
		@Override
		protected void onSizeChanged (int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// A bitmap captured at the old size no longer fits, so it is discarded.
			recycleSnapshot();
		}
	}

	public HomeHeaderView(Context context) {
		super(context);
	}

	private void cancelAnimation() {
		// Animation.cancel exists only from API 8, so on older devices a running fade is left to
		// finish.
		if (fadeAnimation != null && !fadeAnimation.hasEnded() && DeviceUtils2.getSdkVersion() >= 8) {
			fadeAnimation.cancel();
		}
	}

	/**
	 * Undoes any fixed width on the current view and, for a SnapshotLayout, on its children, so
	 * everything fills the header again.
	 */
	private void resetCurrentLayout() {
		if (currentView != null) {
			LayoutParams params = (FrameLayout.LayoutParams) currentView.getLayoutParams();
			if (params != null) {
				params.width = LayoutParams.FILL_PARENT;
			}
			if (currentView instanceof SnapshotLayout) {
				((SnapshotLayout) currentView).setChildrenWidth(LayoutParams.FILL_PARENT);
			}
		}
	}

	/**
	 * On the default account, a snapshot is taken first so the 300 ms fade to zero animates the
	 * frozen bitmap. With fillAfter the view stays transparent until its animation is cleared.
	 */
	private void fadeOutCurrent() {
		if(currentView != null) {
			if (isDefaultAccount() && !isCurrentViewCached()) {
				syncSnapshot();
			}
			AlphaAnimation aa = new AlphaAnimation(1, 0);
			aa.setDuration(300);
			aa.setFillAfter(true);
			currentView.startAnimation(aa);
		}
	}

	/**
	 * Alpha is applied only when the card has no icon background (icon resource 0 or below) and
	 * the account is not the default one.
	 */
	private void refreshCurrentView() {
		if (currentView != null &&
			(currentCard == null || currentCard.getIconRes() <= 0) &&
			!isDefaultAccount()) {
			applyViewAlpha(currentView);
		}
	}
	NaviCard accountInfo = null;

	/**
	 * With no account info the alpha is 1.0; otherwise it is 0.8 while the engine's loader is
	 * dimmed and 1.0 when it isn't.
	 */
	private void updateViewAlpha() {
		if (accountInfo == null) {
			alphaValue = 1.0f;
		}
		else {
			BrowserEngine engine = BrowserEngine.getInstance();
			boolean flag = engine.getLoader().dimmed;
			alphaValue = (flag ? 0.8f : 1.0f);
		}
	}

	/**
	 * The refresh runs 50 ms later on the main thread, and the card type is checked again then
	 * because setCard may have swapped the card meanwhile.
	 */
	private void refreshWebCard() {
		if (currentCard instanceof WebCard) {
			Handler h = new Handler(Looper.getMainLooper());
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (currentCard instanceof WebCard) {
						((WebCard)currentCard).refreshContentHeight2();
					}
				}}, 50);
		}
	}

	/**
	 * Skips -1 and an unchanged resource unless force is set, which onSkinChanged uses to reload
	 * the drawable for a new skin. Inside a RelativeLayout, the side margins are zeroed before the
	 * background and padding are applied.
	 */
	private void setBackgroundRes(int resource, boolean force) {
		if (resource != -1 && (backgroundRes != resource || force)) {
			ViewGroup.LayoutParams params = this.getLayoutParams();
			if (params != null && params instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams)params).leftMargin = 0;
				((RelativeLayout.LayoutParams)params).rightMargin = 0;
				setLayoutParams(params);
			}

			Drawable d = ResourceHelper.getDrawable(resource);
			setBackgroundDrawable(d);
			setPadding(padding, padding, padding, padding);
			backgroundRes = resource;
		}
	}

	private void applyViewAlpha(View view) {
		if (view != null) {
			// View alpha needs API 11, so older devices keep full opacity.
			if (Build.VERSION.SDK_INT >= 11) {
				ViewAlphaHelper.setAlpha(view, alphaValue);
			}
		}
	}

	/**
	 * Whatever width and height an existing FrameLayout.LayoutParams carries are replaced with
	 * FILL_PARENT by WRAP_CONTENT; other kinds of params are replaced entirely.
	 */
	private void addFullWidthView(View view) {
		if (view != null) {
			LayoutParams params = null;
			ViewGroup.LayoutParams temp = view.getLayoutParams();
			if (temp != null && temp instanceof FrameLayout.LayoutParams) {
				params = (FrameLayout.LayoutParams) temp;
				if (params.width != LayoutParams.FILL_PARENT ||
						params.height != LayoutParams.WRAP_CONTENT) {
					params.width = LayoutParams.FILL_PARENT;
					params.height = LayoutParams.WRAP_CONTENT;
				}
			}
			else {
				params = new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
			view.setLayoutParams(params);
			addChildSafely(view, params);
		}
	}

	private void addChildSafely(View child, FrameLayout.LayoutParams params) {
		if (child != null) {
			// A view with a parent can't be added again, so it is detached from its old parent
			// first.
			if (child.getParent() instanceof ViewGroup) {
				((ViewGroup)child.getParent()).removeView(child);
			}
			if (params != null) {
				addView(child, params);
			}
			else {
				addView(child);
			}
		}
	}

	private void removeChildIfAttached(View child) {
		if (child != null && child.getParent() == this) {
			removeView(child);
		}
	}

	private void showCurrentView(boolean withAnim) {
		if (currentView != null) {
			currentView.setVisibility(View.VISIBLE);
			currentView.clearAnimation();
			if (currentView.getParent() == null) {
				addView(currentView);
			}
			if (isDefaultAccount() && !isCurrentViewCached()) {
				syncSnapshot();
			}
			if (pendingRefresh) {
				refreshWebCard();
				pendingRefresh = false;
			}
			if (withAnim) {
				AlphaAnimation aa = new AlphaAnimation(0, 1);
				aa.setDuration(300);
				aa.setFillAfter(true);
				currentView.startAnimation(aa);
			}
		}
	}

	/**
	 * Children are collected first and removed afterwards, so removal doesn't shift indexes during
	 * the scan. When undeletable is true the search bar is kept as well. The matching field is
	 * cleared for each removed helper view, so the show methods create a new one next time.
	 */
	private void removeOtherChildren(View exceptTarget, boolean undeletable) {
		if (exceptTarget != null) {
			int n = getChildCount();
			if (n >= 1) {
				ArrayList<View> list = new ArrayList<View>();
				for (int i = 0;i < n;i++) {
					View child = getChildAt(i);
					if (child != exceptTarget && (!undeletable || child != searchBar)) {
						list.add(child);
					}
				}
				for (View child : list) {
					if (child instanceof NavFolderCard) {
						if (child.isShown()) {
							// A visible search bar is hidden at once, without animation, before
							// its view is removed.
							hideSearchBar(false, true, true);
						}
						searchBar = null;
					}
					else if (child instanceof LoadingView) {
						((LoadingView) child).resumeLoading();
						folderView = null;
					}
					else if (child instanceof LoadingErrorView) {
						networkView = null;
					}
					else if (child instanceof ImageView) {
						cachedImageView = null;
					}
					child.clearAnimation();
					removeView(child);
				}
			}
		}
	}

	/**
	 * Puts the loading view in front with animation, then hides its loading indicator.
	 */
	public void resetFolderState() {
		if (currentCard != null && currentCard.isHeaderVisible()) {
			showFolder(true);
			setFolderVisible(false);
		}
	}

	public void onCardPause() {
		if (currentCard != null) {
			currentCard.resumeWebView();
		}
	}

	public void onCardResume() {
		if (currentCard != null) {
			currentCard.stopLoading();
		}
	}

	public NavCard getCard() {
		return currentCard;
	}

	/**
	 * Runs only when the search bar is hidden and the current view is showing. The bar is fading
	 * in over 300 ms while onShowFinished starts fading the current view out. When the bar's fade
	 * ends, onHideAnimEnd sets the current view to GONE and clears animating.
	 */
	public void showSearchBar(int offset) {
		if (!isSearchBarShowing() && isCurrentViewShowing()) {
			if (searchBar == null) {
				searchBar = new NavFolderCard(getContext());
			}
			setSearchBarHeight(offset);
			updateSearchBar();
			if (searchBar.getParent() == null) {
				LayoutParams params = new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				addView(searchBar, params);
			}
			if (searchBar.getVisibility() != View.VISIBLE) {
				searchBar.setVisibility(View.VISIBLE);
			}
			animating = true;
			bringChildToFront(searchBar);
			FadeAnimation aa = new FadeAnimation(0, 1);
			aa.setDuration(300);
			aa.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					onHideAnimEnd();
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {}
			});
			searchBar.startAnimation(aa);
			onShowFinished();
			pendingRefresh = false;
		}
	}

	/**
	 * currentAlpha keeps the last alpha the animation applied, starting at 1.0.
	 */
	public static class FadeAnimation extends AlphaAnimation {
		public float currentAlpha = 1.0f;
		public FadeAnimation(float fromAlpha, float toAlpha) {
			super(fromAlpha, toAlpha);
		}
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			currentAlpha = t.getAlpha();
		}
	}

	/**
	 * A width or height of 0 or below falls back to FILL_PARENT or headerHeight; with (0, 0) the
	 * view fills the width and is headerHeight pixels tall. The message depends on whether Apn
	 * reports a connection. All other children are then removed, including the search bar.
	 */
	public void showNetworkView(int w, int h, View.OnClickListener listener) {
		if (currentView instanceof LoadingView &&
			currentView.getParent() != null &&
			currentView.getVisibility() == View.VISIBLE) {
			removeNetworkView();
		}
		if (networkView == null) {
			networkView = new LoadingErrorView(getContext());
		}
		if (Apn.isNetworkConnected()) {
			networkView.showConnectedMessage();
		}
		else {
			networkView.showOfflineMessage();
		}
		applyViewAlpha(networkView);
		networkView.setReloadClickListener(listener);
		if (networkView.getParent() == null) {
			int width = w;
			int height = h;
			if (width <= 0) {
				width = LayoutParams.FILL_PARENT;
			}
			if (height <= 0) {
				height = headerHeight;
			}
			LayoutParams params = new FrameLayout.LayoutParams(width, height);
			addView(networkView, params);
		}
		bringChildToFront(networkView);
		currentView = networkView;
		removeOtherChildren(currentView, false);
	}

	/**
	 * Recomputes the alpha and, in portrait, puts up the saved screenshot for this account.
	 */
	public void setAccountInfo(NaviCard info) {
		accountInfo = info;
		updateViewAlpha();
		loadCachedImage();
	}

	@SuppressLint("NewApi")
	public void setCard(NavCard card, boolean animate, boolean hideSearch) {
		if (card != null) {
			View nextView = card.getView();
			if (nextView != null && nextView.getParent() == null) {
				cancelAnimation();
				this.previousCard = currentCard;
				this.currentCard = card;
				ViewGroup.LayoutParams params = nextView.getLayoutParams();
				// The old height is carried over, or -1 (MATCH_PARENT) when the view had no
				// params.
				int height = -1;
				if (params != null) {
					height = params.height;
				}
				nextView.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						height));

				if (card instanceof WebCard) {
					SnapshotLayout layout = new SnapshotLayout(getContext());
					layout.setLayoutParams(new FrameLayout.LayoutParams(
							LayoutParams.FILL_PARENT, height));
					layout.setContentView(nextView);
					// A screenshot image is on show: its file is deleted and the switch happens
					// without a fade.
					if (hasCachedImage) {
						deleteCachedImage();
						hasCachedImage = false;
						animate = false;
					}
					nextView = layout;
				}

				setBackgroundRes(card.getIconRes(), false);
				// While the search bar covers the header, the new view is added as GONE with no
				// fade; hideSearchBar reveals it later.
				if (hideSearch && isSearchBarShowing()) {
					animate = false;
					nextView.setVisibility(View.GONE);
				}

				currentView = nextView;
				refreshCurrentView();
				addFullWidthView(currentView);

				if (animate) {
					fadeAnimation = new AlphaAnimation(0, 1);
					fadeAnimation.setDuration(200);
					currentView.startAnimation(fadeAnimation);

					Handler h = new Handler(Looper.getMainLooper());
					// Runs when the 200 ms fade is over; the fade has no listener, so this delay
					// ends the switch.
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							currentView.clearAnimation();
							finishCardSwitch(hideSearch);
						}
					}, 200);
				}
				else {
					finishCardSwitch(hideSearch);
				}
			}
		}
	}

	public void setCardEvent(CardEvent arg) {
		if (currentCard instanceof WebCard) {
			((WebCard) currentCard).handleJsCall(arg);
		}
	}

	public void setListener(HeaderListener arg) {
		listener = arg;
		if (searchBar != null) {
			searchBar.setActionListener(listener);
		}
	}

	/**
	 * Removes every child except the new view and the search bar, then tells the previous card it
	 * is hidden unless the same card was set again. The flag passed in is the hideSearch value
	 * from setCard; it is forwarded to onViewChanged and also gates a pending WebCard refresh.
	 */
	void finishCardSwitch(boolean animate) {
		removeOtherChildren(currentView, true);
		resetCurrentLayout();
		if (previousCard != null) {
			if (previousCard != currentCard) {
				previousCard.onHidden();
			}
			previousCard = null;
		}
		if (listener != null) {
			listener.onViewChanged(currentView, animate);
		}
		if (animate && pendingRefresh) {
			refreshWebCard();
			pendingRefresh = false;
		}
	}

	/**
	 * Sets animating whether or not there is a fade; onHideAnimEnd and removeSearchBar clear it.
	 */
	void showCurrent(boolean withAnim, boolean transition) {
		showCurrentView(withAnim);
		animating = true;
		if (transition && listener != null) {
			listener.onFadeChanged(withAnim);
		}
	}

	/**
	 * Runs only while the search bar shows over a hidden current view. With animation, the bar
	 * fades out over 300 ms while the current view fades in, and onHideFinished waits for the
	 * bar's fade to end; without animation, both happen at once.
	 */
	public void hideSearchBar(final boolean withAnim, final boolean undeletable, final boolean haveListener) {
		if (isSearchBarShowing() && !isCurrentViewShowing()) {
			if (withAnim) {
				FadeAnimation aa = new FadeAnimation(1, 0);
				aa.setDuration(300);
				aa.setFillAfter(true);
				aa.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						onHideFinished(undeletable, haveListener);
					}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationStart(Animation animation) {}
				});
				searchBar.startAnimation(aa);
				showCurrent(withAnim, haveListener);
			}
			else {
				showCurrent(withAnim, haveListener);
				onHideFinished(undeletable, haveListener);
			}
		}
	}

	/**
	 * The first argument is the new height in pixels. The change is posted to the main thread, so
	 * true means an update was scheduled, not that it has already been applied.
	 */
	public boolean updateViewHeight(int withAnim, int haveListener) {
		boolean needUpdate = false;
		View targetView = currentView;
		if (targetView != null) {
			final ViewGroup.LayoutParams params = targetView.getLayoutParams();
			if (params.height != withAnim) {
				Handler h = new Handler(Looper.getMainLooper());
				h.post(new Runnable() {
					public void run() {
						params.height = withAnim;
						if (currentView instanceof SnapshotLayout) {
							((SnapshotLayout)currentView).setChildrenHeight(withAnim);
						}
						requestLayout();
						postInvalidate();
					}
				});
				needUpdate = true;
			}
		}
		return needUpdate;
	}

	public View getCurrentView() {
		return currentView;
	}

	public void setSearchBarHeight(int topPadding) {
		if (searchBar != null) {
			int current = searchBar.getTopPadding();
			if (current != topPadding) {
				searchBar.setTopPadding(topPadding);
				searchBar.requestLayout();
			}
		}
	}

	/**
	 * Does nothing while a screenshot image is shown. Width and height come from the account's
	 * count and weight fields, with 0 or below falling back as in showNetworkView. When withAnim
	 * is set the search bar is kept and the view starts GONE if the bar is up; otherwise the bar
	 * is removed too.
	 */
	public void showFolder(boolean withAnim) {
		if (!hasCachedImage) {
			if (folderView == null) {
				folderView = new LoadingView(getContext());
			}
			if (withAnim && isSearchBarShowing()) {
				folderView.setVisibility(View.GONE);
			}
			applyViewAlpha(folderView);
			if (folderView.getParent() == null) {
				int w = 0;
				if (accountInfo != null) {
					w = accountInfo.count;
				}
				int h = 0;
				if (accountInfo != null) {
					h = accountInfo.weight;
				}
				if (w <= 0) {
					w = LayoutParams.FILL_PARENT;
				}
				if (h <= 0) {
					h = headerHeight;
				}
				LayoutParams params = new FrameLayout.LayoutParams(w, h);
				addView(folderView, params);
			}
			bringChildToFront(folderView);
			currentView = folderView;
			removeOtherChildren(currentView, withAnim);
		}
	}

	/**
	 * The snapshot is released 30 ms later, so the current view switches from the frozen bitmap
	 * back to live drawing.
	 */
	void onHideFinished(boolean undeletable, boolean withTransition) {
		if (undeletable) {
			removeSearchBar();
		}
		Handler h = new Handler(Looper.getMainLooper());
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				clearSnapshot();
			}
		}, 30);
		if (withTransition && listener != null) {
			listener.onFolderClosed();
		}
	}

	/**
	 * The offset is the current view's height minus the search bar's height. For a SnapshotLayout
	 * whose params height is 600 and a bar measured at 200, it returns 400 and stores it. When a
	 * view is missing or not yet measured, the last stored value is returned.
	 */
	public int getScrollOffset() {
		int ret = 0;
		if (searchBar != null &&
			searchBar.getParent() != null &&
			currentView != null &&
			currentView.getParent() != null) {
			// The measured height only decides whether layout has run yet; the value used below
			// may instead come from the layout params.
			int height = currentView.getMeasuredHeight();
			if (height >= 1) {
				int scrollHeight = searchBar.getMeasuredHeight();
				if (scrollHeight < 1) {
					// Before its first measure the bar reports its own total height.
					scrollHeight = searchBar.getTotalHeight();
				}
				int originHeight = 0;
				if (currentView instanceof SnapshotLayout &&
					currentView.getLayoutParams() != null) {
					originHeight = currentView.getLayoutParams().height;
				}
				if (originHeight < 1) {
					originHeight = currentView.getMeasuredHeight();
				}
				ret = originHeight - scrollHeight;
				offsetHeight = ret;
			}
			else {
				ret = offsetHeight;
			}
		}
		else {
			ret = offsetHeight;
		}
		return ret;
	}

	public void setFolderVisible(boolean visible) {
		if (folderView != null) {
			// 4 is the value of View.INVISIBLE, used when the indicator is not visible.
			int visibility = 4;
			if (visible) {
				visibility = View.VISIBLE;
			}
			folderView.setLoadingVisibility(visibility);
		}
	}

	public void setNightMode(boolean isNight) {
		nightMode = isNight;
		if (searchBar != null) {
			searchBar.setSecondButtonEnabled(isNight);
		}
	}

	public boolean hasCachedImageView() {
		return hasCachedImage;
	}

	/**
	 * In landscape only the saved screenshot file is deleted. In portrait a readable file becomes
	 * a FIT_XY ImageView that fills the header and becomes the current view. The other children
	 * are left attached behind it.
	 */
	public void loadCachedImage() {
		BrowserEngine engine = BrowserEngine.getInstance();
		if (engine.isLandscape()) {
			deleteCachedImage();
		}
		else {
			System.currentTimeMillis();
			File f = CardManager.getScreenshotFile(accountInfo.id);
			if (f != null && f.exists()) {
				Bitmap bm = BrowserFileHelper.loadBitmapFile(f);
				if (bm != null) {
					if (!accountInfo.showHeader) {
						setBackgroundRes(com.tencent.mtt.R.drawable.theme_home_nav_folder_bkg, false);
					}
					cachedImageView = new ImageView(getContext());
					cachedImageView.setImageBitmap(bm);
					cachedImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					cachedImageView.setLayoutParams(params);
					addView(cachedImageView);
					bringChildToFront(cachedImageView);
					currentView = cachedImageView;
					hasCachedImage = true;
				}
			}
		}
	}

	public boolean isSearchBarShowing() {
		return searchBar != null && searchBar.getParent() != null && searchBar.getVisibility() == View.VISIBLE;
	}

	public boolean isCurrentViewShowing() {
		return currentView != null && currentView.getParent() != null && currentView.getVisibility() == View.VISIBLE;
	}

	public void updateSearchBar() {
		if (searchBar != null && accountInfo != null) {
			NaviCard info = accountInfo;
			NavFolderCard card = searchBar;
			// Each row is shown only when its text is non-empty.
			card.setFoldRowVisible(!TextUtils.isEmpty(info.switchText));
			card.setExpandTitle(info.switchText);
			card.setExpandChecked(info.enabled);
			card.setFirstRowVisible(!TextUtils.isEmpty(info.tag));
			card.setFirstButtonText(info.tag);
			card.setExtra(info.extra);
			card.setSecondButtonEnabled(nightMode);
			card.setDeleteButtonEnabled(showTitle);
			card.setActionListener(listener);
			// On this view type, the first button follows the bookmark helper's enabled state.
			if (getCurrentView() instanceof FrequentVisitView) {
				BrowserEngine engine = BrowserEngine.getInstance();
				boolean enabled = engine.getBookmarkHelper().isEnabled();
				card.setFirstButtonEnabled(enabled);
			}
		}
	}

	/**
	 * Called as soon as the search bar's fade-in starts, not when it ends.
	 */
	void onShowFinished() {
		fadeOutCurrent();
		if (listener != null) {
			listener.onShowAnimDone();
		}
	}

	void onHideAnimEnd() {
		if (currentView != null) {
			currentView.clearAnimation();
			currentView.setVisibility(View.GONE);
		}
		animating = false;
		if (listener != null) {
			listener.onHideAnimDone();
		}
	}

	/**
	 * The default account is account type 0.
	 */
	public boolean isDefaultAccount() {
		return accountInfo != null && accountInfo.type == 0;
	}

	public void removeSearchBar() {
		animating = false;
		if (searchBar != null) {
			searchBar.clearAnimation();
			removeView(searchBar);
			searchBar = null;
		}
	}

	public int getCardType() {
		int ret = -1;
		if (currentCard != null) {
			ret = currentCard.getStyle();
		}
		return ret;
	}

	/**
	 * Acts only when the current view is a LoadingView attached to this header; the current view
	 * is cleared afterwards.
	 */
	public void removeNetworkView() {
		if (currentView instanceof LoadingView &&
			currentView.getParent() == this) {
			((LoadingView) currentView).resumeLoading();
			removeChildIfAttached(currentView);
			currentView = null;
		}
	}

	/**
	 * Reloads the background for the new skin, recomputes the alpha, and reskins each helper view
	 * that exists. Any snapshot is dropped, because it still shows the old skin.
	 */
	public void onSkinChanged() {
		setBackgroundRes(backgroundRes, true);
		updateViewAlpha();
		if (currentCard != null) {
			currentCard.onSkinChanged();
			refreshCurrentView();
		}
		if (networkView != null) {
			networkView.switchSkin();
			applyViewAlpha(networkView);
		}
		if (folderView != null) {
			folderView.switchSkin();
			applyViewAlpha(folderView);
		}
		if (searchBar != null) {
			searchBar.switchSkin();
		}
		clearSnapshot();
	}

	/**
	 * Emptying the SnapshotLayout detaches the card's own view, so setCard will accept that view
	 * again.
	 */
	public void clearCurrentView() {
		removeNetworkView();
		if (currentView instanceof SnapshotLayout) {
			removeChildIfAttached(currentView);
			((SnapshotLayout) currentView).removeAllViews();
		}
		if (currentCard != null) {
			currentCard.onHidden();
		}
	}

	/**
	 * Drops any snapshot as a side effect before asking the card.
	 */
	public boolean canGoBack() {
		boolean ret = false;
		if (currentCard != null) {
			clearSnapshot();
			ret = currentCard.isSelectable();
		}
		return ret;
	}

	public void onCardDestroyed() {
		if (currentCard != null) {
			clearSnapshot();
			currentCard.onShown();
		}
	}

	public boolean isCurrentViewCached() {
		boolean ret = false;
		if (currentView instanceof SnapshotLayout) {
			if (((SnapshotLayout) currentView).hasSnapshot()) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Captures only for a WebCard with buffer drawing enabled whose view is wrapped in a
	 * SnapshotLayout; clearSnapshot uses the same test.
	 */
	public void syncSnapshot() {
		if (currentCard instanceof WebCard &&
			((WebCard) currentCard).isBufferDrawEnabled() &&
			currentView instanceof SnapshotLayout) {
			((SnapshotLayout) currentView).captureSnapshot();
		}
	}

	@Override
	public String toString() {
		// The account title stands in for the default View description when one is set.
		String ret = super.toString();
		if (accountInfo != null) {
			ret = accountInfo.title;
		}
		return ret;
	}

	public void clearSnapshot() {
		if (currentCard instanceof WebCard &&
			((WebCard) currentCard).isBufferDrawEnabled() &&
			currentView instanceof SnapshotLayout) {
			((SnapshotLayout) currentView).recycleSnapshot();
		}
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
			cacheBitmap = null;
			invalidate();
		}
	}

	/**
	 * Portrait only. Captures the WebCard layout afresh and writes the bitmap to this account's
	 * screenshot file, which loadCachedImage reads back. The snapshot stays held, so the layout
	 * keeps drawing it until it is released.
	 */
	public void saveSnapshot() {
		BrowserEngine engine = BrowserEngine.getInstance();
		if (!engine.isLandscape()) {
			System.currentTimeMillis();
			if (currentView instanceof SnapshotLayout &&
				currentCard instanceof WebCard) {
				File f = CardManager.getScreenshotFile(accountInfo.id);
				((SnapshotLayout) currentView).captureSnapshot();
				Bitmap bm = ((SnapshotLayout) currentView).getSnapshot();
				if (bm != null) {
					BrowserFileHelper.saveBitmapToFile(f, bm);
				}
			}
		}
	}

	public void deleteCachedImage() {
		// Deletion is posted to RoutineDaemon2, and accountInfo is read when the task is posted.
		final NaviCard info = accountInfo;
		RoutineDaemon2.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// Without account info there is no file to find, and a missing file is left alone.
				if (info == null) {
					return;
				}
				File f = CardManager.getScreenshotFile(info.id);
				if (f != null) {
					if (f.exists()) {
						f.delete();
					}
				}
			}
		});
	}

	/**
	 * Acts only when the wrapped content view is an IX5WebView.
	 */
	public void forceSyncWebOffset() {
		View current = getCurrentView();
		if (current instanceof SnapshotLayout) {
			View v = ((SnapshotLayout)current).getContentView();
			if (v instanceof IX5WebView) {
				((IX5WebView)v).forceSyncOffsetToCore();
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a width change counts. It marks a refresh while the search bar shows, or when the
		// card style is 4 or 5.
		if (w != oldw) {
			if (isSearchBarShowing() || getCardType() == 4 || getCardType() == 5) {
				pendingRefresh = true;
			}
		}
	}

	public void onCardIdle() {
		if (currentCard instanceof WebCard) {
			((WebCard)currentCard).forceRelayout();
		}
	}

	/**
	 * False when no card is set; otherwise the card's draggable state.
	 */
	public boolean isCardEditable() {
		boolean ret = false;
		if (currentCard != null) {
			ret = currentCard.isDraggable();
		}
		return ret;
	}
}
