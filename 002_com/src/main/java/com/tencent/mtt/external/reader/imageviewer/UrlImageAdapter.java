/*
 * Pager adapter over a list of image URLs, one UrlImageView per page. Each view gets the adapter's
 * keepOriginal flag and title and is loaded at creation. The URLs are copied into the adapter's
 * own list, and appendUrls grows that list and notifies the pager. A ReadModeHost, when given,
 * supplies per-URL page titles and is told to leave read mode when there is at most one URL.
 */
package com.tencent.mtt.external.reader.imageviewer;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.browser.x5.readmode.ReadModeHost;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerAdapter;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;

import java.util.LinkedList;
import java.util.List;

public class UrlImageAdapter extends PagerAdapter {

	private LinkedList<String> urls = new LinkedList<String>();

	private ImageViewPager pager;

	private ReadModeHost mediaPlayer;

	protected View.OnClickListener clickListener = null;
    private boolean keepOriginal = false;
    private String title = null;

	public UrlImageAdapter(ImageViewPager pager, List<String> urls, int index, ReadModeHost mediaPlayer,
			View.OnClickListener clickListener, Boolean keepOriginal, String title) {
		this.pager = pager;
		this.keepOriginal = keepOriginal;
		this.title = title;
		this.clickListener = clickListener;
		this.mediaPlayer = mediaPlayer;
		loadUrls(urls);
	}

	/**
	 * When a host is present, its title for this URL replaces the adapter-wide title.
	 */
	private UrlImageView createImageView(int position) {
		String url = urls.get(position);
		UrlImageView v = new UrlImageView();
		v.setUrl(url);
		v.setKeepOriginal(keepOriginal);
		v.setTitle(title);
		if (mediaPlayer != null) {
			v.setTitle(mediaPlayer.getPageTitle(url));
		}
		v.setOnClickListener(clickListener);
		v.load();
		return v;
	}

	/**
	 * With one URL or none, an active read mode is exited right after the copy.
	 */
	private void loadUrls(List<String> us) {
		for (String url : us) {
			urls.add(url);
		}

		if (urls.size() <= 1 && mediaPlayer != null && mediaPlayer.isInReadMode()) {
			mediaPlayer.exitReadMode();
		}
	}

	@Override
	public int getCount() {
		if (urls != null)
			return urls.size();
		return 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		UrlImageView view = createImageView(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((QBViewPager) container).removeView((View) object);
	}

	/**
	 * New pages are added after the existing ones; notifyDataSetChanged lets the pager see the
	 * larger count.
	 */
	public void appendUrls(LinkedList<String> newUrls) {
		urls.addAll(newUrls);
		notifyDataSetChanged();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public int getCurrentIndex() {
		return pager.getCurrentPosition();
	}

	/**
	 * Null unless the pager's current page is a UrlImageView; the getters below return null then.
	 */
	public UrlImageView getCurrentImageView() {
		Object view = pager.getPagerData();
		if (view != null && view instanceof UrlImageView) {
			return (UrlImageView) view;
		}
		return null;
	}

	public Bitmap getCurrentBitmap() {
		UrlImageView v = getCurrentImageView();
		if (v == null) return null;
		return v.getDisplayedBitmap();
	}

	public String getCurrentUrl() {
	    UrlImageView v = getCurrentImageView();
	    if (v == null) return null;
	    return v.getUrl();
	}

}
