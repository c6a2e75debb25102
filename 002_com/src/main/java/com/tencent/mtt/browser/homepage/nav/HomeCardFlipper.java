/*
 * Shows one page of home navigation cards, chosen by pageIndex in the card cache. It starts with a
 * loading placeholder. If the cache has a URL for the page, it creates a WebCard, which reports
 * back through onCardLoaded. That schedules showPage, which fades the card in and then removes the
 * placeholder and the previous card. Cache callbacks either reload when the URL changes or, when
 * there is no URL and nothing is loading, swap the placeholder for an error view whose reload
 * button asks the shelf for the card pool again. registerListener must be called before cache
 * events arrive, and destroy removes the listener and tears the page down.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.android.browserirob.R;
import com.tencent.mtt.base.account.cache.CardSectionCache;
import com.tencent.mtt.base.account.cache.NaviCard;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.SettingsPageLifecycle;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public class HomeCardFlipper extends ViewFlipper implements CardSectionCache.Listener, CardPresenter.Callback, SettingsPageLifecycle
{
	public static final String TAG = HomeCardFlipper.class.getSimpleName();
	/**
	 * Set only when a fade-in finishes, so while the animation runs it still points to the
	 * previous card.
	 */
	NavCard currentPage = null;
	private LoadingView placeholderView = null;
	private SkinLinearLayout errorView = null;
	Context context = null;
	private int pageIndex = 0;
	/**
	 * True from onAccountChanged until onAccountStateChanged or onCardLoaded. While it is set, a
	 * pending error check does not show the error view.
	 */
	boolean accountBusy = false;
	/**
	 * Ensures registerListener schedules only one retry, however many times it is called.
	 */
	private boolean registered = false;
	/**
	 * Set once a load has started or a card has arrived, and never cleared here. It stops
	 * onIdChanged from showing the error view and lengthens the delays in onCardLoaded and
	 * registerListener.
	 */
	private boolean pageLoading = false;
	private int backgroundColor = 0;


	public HomeCardFlipper(Context context, int pageIndex) {
		super(context);
		this.context = context;
		this.pageIndex = pageIndex;
		initBackground();
		restoreState();
	}

	/**
	 * Each call builds a new placeholder in the current background colour. showPlaceholder
	 * replaces the stored reference with it.
	 */
	private LoadingView createPlaceholderView()
	{
		LoadingView holder = new LoadingView(context, false);
		LayoutParams lp= new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		holder.setLayoutParams(lp);
		holder.setBackgroundColor(backgroundColor);

		return holder;
	}

	private SkinLinearLayout createErrorView()
	{
		// Builds a vertical stack: a network-error icon, one hint line, two smaller hint lines and
		// a reload button. Colours and night-mode alpha are read at build time.
		SkinLinearLayout errorView = new SkinLinearLayout(getContext());
		errorView.setOrientation(LinearLayout.VERTICAL);
		errorView.setGravity(Gravity.CENTER_HORIZONTAL);

		int iconHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ug);
		int iconWidth = ResourceHelper.getDimensionPixelSize(R.dimen.uh);


		QBImageView2 networkErrorIcon = new QBImageView2(getContext());
		networkErrorIcon.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_erroricon_network));
		float alpha = BrowserEngine.getInstance().getLoader().isNightMode() ? 0.5019608f : 1.0f;
		ViewAlphaHelper.setAlpha(networkErrorIcon, alpha);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(iconWidth, iconHeight);
		networkErrorIcon.setLayoutParams(layoutParams);
		errorView.addView(networkErrorIcon);

		int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
		String text = ResourceHelper.getStringById(R.string.tj);

		ThemeTextView textTitle = new ThemeTextView(getContext());
		textTitle.setTextSize(textSize);
		textTitle.setText(text);
		textTitle.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.read_error_hint_text));

		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
		layoutParams2.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.xc);
		errorView.addView(textTitle, layoutParams2);


		int textSize1 = ResourceHelper.getDimensionPixelSize(R.dimen.hj);
		String text2 = ResourceHelper.getStringById(R.string.tk);

		ThemeTextView textTitle2 = new ThemeTextView(getContext());
		textTitle2.setTextSize(textSize1);
		textTitle2.setText(text2);
		textTitle2.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.read_error_sub_hint_text));

		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
		layoutParams3.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.xd);
		errorView.addView(textTitle2, layoutParams3);

		//second
		String text3 = ResourceHelper.getStringById(R.string.tl);

		ThemeTextView textTitle3 = new ThemeTextView(getContext());
		textTitle3.setTextSize(textSize1);
		textTitle3.setText(text3);
		textTitle3.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.read_error_sub_hint_text));

		LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-2, -2);
		layoutParams4.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6d);
		errorView.addView(textTitle3, layoutParams4);


		//add reload
		ThemeTextView reloadView = new ThemeTextView(getContext());
		reloadView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hk));
		reloadView.setText(ResourceHelper.getStringById(R.string.acc));
		reloadView.setTextColorKeys("theme_home_nav_reload_text_normal", "theme_home_nav_reload_text_pressed");
		alpha = BrowserEngine.getInstance().getLoader().isNightMode() ? 0.5f : 1.0f;
		ViewAlphaHelper.setAlpha(reloadView, alpha);

		LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(-2, -2);
		paramsTitle.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.xc);
		// The placeholder is shown before the request, so a later onIdChanged still sees it
		// showing and can fall back to the error view.
		reloadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				showPlaceholder();
				retryLoad();
			}
		});
		errorView.addView(reloadView, paramsTitle);



		return errorView;
	}

	private void initBackground()
	{
		// Night mode uses 0, which is fully transparent; otherwise the background is opaque white.
		// The value is kept for new placeholders.
		int c = BrowserEngine.getInstance().getLoader().isNightMode() ? 0 : 0xffffffff;
		setBackgroundColor(c);
		backgroundColor = c;
	}

	@Override
	public int getTitleBarHeight() {
		return 0;
	}

	@Override
	public void onIdChanged(int id)
	{
		// Only a callback for this page, while the placeholder is up and nothing is loading,
		// reaches the error check. The check is posted and repeated in run, because an account
		// change or card hide may happen before it runs.
		if(id == pageIndex && isPlaceholderShowing() && !pageLoading)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run()
				{
					if(!accountBusy && isPlaceholderShowing())
					{
						showErrorView();
					}
				}
			});
		}
	}

	@Override
	public void onScroll(int xOffset, int yOffset)
	{

	}

	@Override
	public void onAccountChanged(NaviCard account) {
		accountBusy = true;
	}

	@Override
	public void onAccountStateChanged(NaviCard account, int state) {
		accountBusy = false;
	}
	/**
	 * A null card, or one with no view, does nothing. The view is first detached from any other
	 * parent, because a view can have only one parent.
	 */
	void showPage(final NavCard card)
	{
		View v = card != null ? card.getView() : null;
		if (v != null) {
			LayoutParams lp = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			if(v.getParent() != null && v.getParent() instanceof ViewGroup)
			{
				ViewGroup parent = (ViewGroup)v.getParent();
				parent.removeView(v);
			}

			super.addView(v, lp);

			Animation inAnim = new AlphaAnimation(0.0f, 1.0f);
			inAnim.setDuration(250);
			inAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) { }

				@Override
				public void onAnimationEnd(Animation animation)
				{
					final NavCard previous = currentPage;
					currentPage = card;
					// Clearing the in-animation stops later view changes from reusing this 250 ms
					// fade.
					HomeCardFlipper.super.setInAnimation(null);

					// The placeholder and any previous card are removed on a later main-loop pass,
					// not inside the animation callback.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run()
						{
							hidePlaceholder();
							// The previous card is removed and told it is hidden only if it is a
							// different card whose view is still a child of this flipper.
							if(previous != null && previous != card)
							{
								View old = previous.getView();
								if(old != null && old.getParent() == HomeCardFlipper.this)
								{
									removeView(old);
								}
								previous.onHidden();
							}
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) { }
			});

			super.setInAnimation(inAnim);
			super.showNext();
		}
	}

	@Override
	public void onCardLoaded(final NavCard card, boolean result) {
		accountBusy = false;
		View v = card != null ? card.getView() : null;
		if (v != null)
		{
			Handler h = new Handler(Looper.getMainLooper());
			// A first card waits 50 ms and later ones wait 250 ms. Night mode overrides both with
			// 300 ms.
			long delayMillis = pageLoading ? 250 : 50;
			final boolean needWait = BrowserEngine.getInstance().getLoader().isNightMode();
			if(needWait) delayMillis = 300;
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					showPage(card);
				}
			}, delayMillis);
			pageLoading = true;
		}
	}
	/**
	 * The card is created on the main thread with this flipper as its callback, so its result
	 * arrives through onCardLoaded. The URL is passed in the icon field.
	 */
	void loadUrl(final String url)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				NaviCard data = new NaviCard();
				data.icon = url;

				WebCard card = new WebCard(context, data, HomeCardFlipper.this, false);
				card.startLoad();
			}
		});
	}

	@Override
	public void onSectionsChanged(boolean dataChanged, int index)
	{
		if(index == pageIndex)
		{
			// An empty URL is handled as an id change, which may lead to the error view. A
			// non-empty URL reloads only when dataChanged is true; otherwise nothing happens.
			String newUrl = BrowserEngine.getInstance().getCardManager().getCardCache().getCardUrl(index);

			if(TextUtils.isEmpty(newUrl))
			{
				onIdChanged(index);
			}
			else if(dataChanged)
			{
				loadUrl(newUrl);
			}
		}
	}

	@Override
	public int getContentWidth() {
		// Before layout the width is 0, so the screen width is returned instead. For example, on a
		// 1080-pixel-wide display this returns 1080.
		int w = super.getWidth();
		if (w < 1) {
			w = this.context.getResources().getDisplayMetrics().widthPixels;
		}
		return w;
	}

	public void onPageHidden(int pageIndex)
	{
		if(currentPage != null)
		{
			currentPage.onSkinChanged();
		}
	}

	public void onPageFinished() {

	}

	@Override
	public int getShadowWidth() {
		return 0;
	}

	/**
	 * Only a WebCard receives the call. For example, a hashCode of 42 runs
	 * "javascript:onHistoryBack(42);".
	 */
	public void notifyHistoryBack(int hashCode)
	{
		if(currentPage != null && currentPage instanceof WebCard)
		{
			((WebCard)currentPage).loadUrlInView(String.format("javascript:onHistoryBack(%d);", hashCode));
		}
	}

	public boolean isTransparent() {
		return false;
	}

	/**
	 * With no cached URL, the placeholder stays until a cache callback or the retry from
	 * registerListener changes things.
	 */
	void restoreState()
	{
		showPlaceholder();

		String url = BrowserEngine.getInstance().getCardManager().getCardCache().getCardUrl(pageIndex);
		if(!TextUtils.isEmpty(url))
		{
			loadUrl(url);
			pageLoading = true;
		}
	}

	/**
	 * Any error view is dropped first. The new placeholder is added last, so it is drawn above the
	 * other children.
	 */
	void showPlaceholder()
	{
		this.removeErrorView();

		placeholderView = createPlaceholderView();
		placeholderView.show();

		super.addView(placeholderView);
	}

	boolean isPlaceholderShowing()
	{
		// isShown also requires that every ancestor is visible and attached to a window.
		return placeholderView != null && placeholderView.getParent() == this && placeholderView.isShown();
	}


	void hidePlaceholder()
	{
		if(placeholderView != null)
		{
			placeholderView.resumeLoading();

			if(placeholderView.getParent() == this)
			{
				removeView(placeholderView);
			}
		}
	}

	void retryLoad()
	{
		BrowserEngine.getInstance().getCardManager().getShelf().requestCardPool(pageIndex);
	}

	/**
	 * The error view is built once and added centred at its wrapped size, and only if it is not
	 * already attached.
	 */
	void showErrorView()
	{
		if(isPlaceholderShowing())
		{
			hidePlaceholder();
		}

		if(errorView == null)
		{
			errorView = createErrorView();
		}

		if(errorView.getParent() == null)
		{
			LayoutParams lp= new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;

			super.addView(errorView, lp);
		}
	}

	void removeErrorView()
	{
		// Setting the field to null makes the next showErrorView rebuild the view with the current
		// night-mode alpha and colours.
		if(errorView != null)
		{
			super.removeView(errorView);
			errorView = null;
		}
	}

	@Override
	public void onResume()
	{
		// Only a current card whose view is an IX5WebView receives resume and pause calls.
		if(currentPage != null && currentPage.getView() instanceof IX5WebView)
		{
			((IX5WebView)currentPage.getView()).onResume();
		}
	}

	@Override
	public void onPause()
	{
		if(currentPage != null && currentPage.getView() instanceof IX5WebView)
		{
			((IX5WebView)currentPage.getView()).onPause();
		}
	}

	public void onSkinChanged()
	{

	}

	/**
	 * The listener is added on every call. The single retry waits 2000 ms if a load is already
	 * under way, otherwise 50 ms.
	 */
	public void registerListener()
	{
		BrowserEngine.getInstance().getCardManager().getCardCache().addListener(this);

		if(!registered)
		{
			registered = true;

			int delay = pageLoading ? 2000 : 50;
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					retryLoad();
				}
			}, delay);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// An IllegalArgumentException from the superclass detach stops flipping instead of
		// propagating, and any other exception is ignored.
		try
		{
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			stopFlipping();
		} catch (Exception e)
		{
		}
	}

	public void destroy()
	{
		// The listener is removed first so no cache callback reaches a page that is being torn
		// down. The current card is destroyed after its view has been removed.
		BrowserEngine.getInstance().getCardManager().getCardCache().removeListener(this);

		hidePlaceholder();
		super.removeAllViews();

		if(currentPage != null) {
			currentPage.onDestroy();
		}
	}

	public int getPageIndex() {
		return pageIndex;
	}
}
