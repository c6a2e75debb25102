/*
 * A navigation card that shows frequently visited sites through a FrequentVisitView. initContent
 * must run first: it builds the view, binds the sites and reports the card as loaded. Until then
 * getView and getSites return null and isSelectable returns false. Most lifecycle hooks do
 * nothing. Hiding the card syncs favicons, and a skin change reaches the view.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.base.account.cache.NaviCard;
import com.tencent.mtt.browser.history.HistoryItem;

import java.util.List;

public class FrequentVisitPage implements NavCard {
	public static final String TAG = FrequentVisitPage.class.getSimpleName();
	private Context context = null;
	private FrequentVisitView frequentView = null;
	private NaviCard account = null;
	private int position = 0;
	private CardPresenter.Callback listener = null;
	
	public FrequentVisitPage(Context context, NaviCard account, CardPresenter.Callback listener) {
		this.context = context;
		this.account = account;
		this.listener = listener;
	}
	
	/**
	 * Tells the callback the card has loaded, passing false as the second argument.
	 */
	public void initContent() {
		frequentView = new FrequentVisitView(context);
		frequentView.bindItems();
		
		if (listener != null) {
			listener.onCardLoaded(this, false);
		}
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public View getView() {
		return frequentView;
	}

	@Override
	public boolean isSelectable() {
		// This rebinds every cell, so it has side effects. It returns true only when some cell
		// reported a change.
		return frequentView != null ? frequentView.bindItems() : false;
	}

	@Override
	public void onShown() {

	}

	@Override
	public int getStyle() {
		// position is never assigned in this class, so the style is always 0.
		return position;
	}

	@Override
	public void onSkinChanged() {
		if (frequentView != null) {
			frequentView.switchSkin();
		}
	}

	@Override
	public void onHidden() {
		if (frequentView != null) {
			frequentView.syncIcons();
		}
	}

	@Override
	public void stopLoading() {

	}

	@Override
	public void resumeWebView() {

	}

	@Override
	public boolean needsRefresh() {
		return true;
	}

	@Override
	public int getIconRes() {
		return -1;
	}
	
	/**
	 * The list from the view's last bindItems call, not a fresh load.
	 */
	public List<HistoryItem> getSites() {
		return frequentView != null ? frequentView.getItems() : null;
	}
	
	@Override
	public boolean isHeaderVisible() {
		return false;
	}

	@Override
	public boolean isFooterVisible() {
		return false;
	}

	@Override
	public boolean isDraggable() {
		return false;
	}
}
