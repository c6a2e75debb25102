/*
 * Pager adapter with exactly one page. The page shows the bitmap given to the constructor in a
 * full-size LocalImageView that uses the shared click listener. Each call to instantiateItem
 * builds a new view and adds it to the container. Removal casts the container to QBViewPager.
 */
package com.tencent.mtt.external.reader.imageviewer;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.base.ui.viewpager.PagerAdapter;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;

public class ImagePagerAdapter extends PagerAdapter
{
	private ImageViewPager host;
	private Bitmap bitmap = null;
	private View.OnClickListener clickListener = null;

	public ImagePagerAdapter(ImageViewPager host, Bitmap bitmap, View.OnClickListener onClick)
	{
        this.bitmap = bitmap;
		this.host = host;
		this.clickListener = onClick;
	}

	protected LocalImageView createPage(int position) {
        LocalImageView imageView = new LocalImageView();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setOnClickListener(clickListener);
        imageView.setBitmap(bitmap);
        return imageView;
    }


	@Override
	public int getCount() {
		// Fixed at one page, so position is never used to pick content.
		return 1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
        // Creates a new view on every call; no view is reused between instantiations.
        View view = createPage(position);
        container.addView(view);
		return view;
	}

	/**
	 * The container must be a QBViewPager, or the cast throws ClassCastException.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) 
	{
		((QBViewPager) container).removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public int getItemPosition()
	{
		return 0;
	}

}
