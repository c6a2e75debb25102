/*
 * An account card that hosts one CardFlipper: a PictureCardView in mode 1, otherwise a
 * NavFlipTextItem. openStream exposes the account's content string as a byte stream. onCardData
 * receives the parsed site lists, keeps the items without an extra flag and passes them to the
 * flipper. It shows the card only when advance reports something to show.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.homepage.HomeSiteList;
import com.tencent.mtt.browser.homepage.content.HomepageCard;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class FlipperContainer extends BaseAccountCard {

	private CardFlipper content;
	private int mode = 1;

	public FlipperContainer(Context context, int mode) {
		super(context);
		this.mode = mode;
		buildContent(context);
	}

	private void buildContent(Context context) {
		setGravity(Gravity.CENTER);
		setFocusable(true);

		// Both modes take their width from PictureCardView; only the height differs.
		int w = PictureCardView.getParentStyle();
		int h;

		if (mode == 1) {
			h = ResourceHelper.getDimensionPixelSize(R.dimen.c1);
			content = new PictureCardView(context);
			content.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		} else {
			h = ResourceHelper.getDimensionPixelSize(R.dimen.bs);
			content = new NavFlipTextItem(context);
			content.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		}

		addView(content);
	}

	@Override
	protected int getParseMode() {
		return 2;
	}

	@Override
	protected boolean onCardData(ArrayList<HomeSiteList> src, Object referrer) {
		// Missing data hides the card and reports false.
		if (account == null || content == null || src == null
				|| src.size() < 1) {
			hideCard();
			return false;
		}

		// Only the first site list is used.
		HomeSiteList siteList = src.get(0);
		if (siteList == null || !siteList.hasItems()) {
			hideCard();
			return false;
		}

		// Keep only the items that have not been closed, tagged with their position.
		ArrayList<HomepageCard> all = siteList.getItems();
		ArrayList<HomepageCard> last = new ArrayList<HomepageCard>();
		for (int i = 0, size = all.size(); i < size; ++i) {
			if (!CardManager.hasExtraFlag(account, "" + i)) {
				HomepageCard site = all.get(i);
				// guid becomes the item's position in the full list, so the keys stay stable after
				// filtering: with items 0 to 3 and position 1 flagged, the kept guids are "0", "2"
				// and "3".
				site.guid = "" + i;
				last.add(site);
			}
		}

		boolean showNewAd = false;
		if (last.size() > 0) {
			content.setData(account, last);
			// After setData resets the index, advance shows item 0, or the forced index if it is
			// in range.
			showNewAd = content.advance();
		}
		if (showNewAd) {
			showCard();
		} else {
			hideCard();
		}
		return showNewAd;
	}

	@Override
	protected InputStream openStream() {
		InputStream is = null;
		if (account != null && !TextUtils.isEmpty(account.content)) {
			String html = account.content;
			try {
				is = new ByteArrayInputStream(html.getBytes());
			} catch (Exception e) {
				is = null;
			}
		}
		return is;
	}

	public CardFlipper getPosition() {
		return content;
	}

	public boolean hasNextItem() {
		// This calls advance, so it also moves the flipper to the next item.
		return content != null ? content.advance() : false;
	}

	public void reloadContent() {
		// Only picture mode has anything to reload.
		if (content instanceof PictureCardView) {
			((PictureCardView) content).refresh2();
		}
	}

	@Override
	public void switchSkin() {
		super.switchSkin();
		if (content != null) {
			content.refresh();
		}
	}

}
