/*
 * Pager adapter whose pages are images taken from a list of archives, one per position. Each page
 * is a fresh ArchiveImageView that starts its own extraction as soon as it is created. The view
 * itself is the page key, so destroyItem removes it and isViewFromObject compares by identity. The
 * current page is read from the pager rather than tracked here.
 */
package com.tencent.mtt.external.reader.imageviewer;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.external.archiver.IMttArchiver;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerAdapter;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;

import java.util.ArrayList;

public class ArchiverImageAdapter extends PagerAdapter {

	private ArrayList<IMttArchiver> archives = new ArrayList<IMttArchiver>();
	
	private ImageViewPager pager;
	
	private View.OnClickListener clickListener = null;
	
	public ArchiverImageAdapter(ImageViewPager pager, ArrayList<IMttArchiver> archives, int index, View.OnClickListener clickListener) {
		this.pager = pager;
		this.clickListener = clickListener;
		this.archives = archives;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero pages.
		if (archives != null)
			return archives.size();
		return 0;
	}

	/**
	 * Extraction begins here, at page creation, not when the page becomes the current one.
	 */
	protected ArchiveImageView createImageView(int position) {
		IMttArchiver archive = archives.get(position);
		ArchiveImageView v = new ArchiveImageView();
		v.setOnClickListener(clickListener);
		v.setArchive(archive);
		v.loadFromArchive();
		return v;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ArchiveImageView view = createImageView(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((QBViewPager) container).removeView((View) object);
	}
	
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	
	public int getCurrentIndex() {
		return pager.getCurrentPosition();
	}

	/**
	 * Returns null when the pager's current page data is absent or not an archive view; the two
	 * getters below pass that null on.
	 */
	public  ArchiveImageView getCurrentImageView() {
		Object view = pager.getPagerData();
		if (view != null && view instanceof ArchiveImageView) {
			return (ArchiveImageView) view;
		}
		return null;
	}
	
	public Bitmap getCurrentBitmap() {
		ArchiveImageView v = getCurrentImageView();
		if (v == null) return null;
		return v.getDisplayedBitmap();
	}
	
	public String getCurrentPath() {
		ArchiveImageView v = getCurrentImageView();
		if (v == null) return null;
		return v.getPath();
	}
}
