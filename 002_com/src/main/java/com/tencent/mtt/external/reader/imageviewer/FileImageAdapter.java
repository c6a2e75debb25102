/*
 * Pages through a list of local image files, one LocalImageView per position, each loading its
 * file path as soon as it is built. The adapter keeps the caller's list itself, so replaceFile,
 * deleteCurrent and removeMissingFiles change that list in place. After a change that shrinks it,
 * setCurrentItem reattaches the adapter and moves to a clamped index so the pager rebuilds its
 * pages. The current page and index come from the pager.
 */
package com.tencent.mtt.external.reader.imageviewer;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.FileValidator;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerAdapter;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

public class FileImageAdapter extends PagerAdapter {
	private LinkedList<File> files = new LinkedList<File>();
	private ImageViewPager pager = null;
	private View.OnClickListener clickListener = null;

	public FileImageAdapter(ImageViewPager pager, LinkedList<File> files, int index, View.OnClickListener clickListener) {
		this.pager = pager;
		this.clickListener = clickListener;
		setFiles(files, index);
	}
	private void setFiles(LinkedList<File> files, int index) {
		this.files = files;
	}
	@Override
	public int getCount() {
		if (files != null)
			return files.size();
		return 0;
	}

	/**
	 * The path is fixed when the view is built, so replaceFile affects only pages created
	 * afterwards.
	 */
	protected LocalImageView createImageView(int position) {
		String path = files.get(position).getAbsolutePath();
		LocalImageView v = new LocalImageView();
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		v.setClickable(true);
		v.setPath(path);
		v.setOnClickListener(clickListener);
		v.load();
		return v;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LocalImageView view = createImageView(position);
		container.addView(view);
		return view;
	}

	public void replaceFile(int index, File file) {
		// A null file, or an index at or past the end, is ignored.
		if (file != null && index < files.size()) {
			files.set(index, file);
		}
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((QBViewPager) container).removeView((View) object);
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	public  LocalImageView getCurrentImageView() {
		Object view = pager.getPagerData();
		if (view != null && view instanceof LocalImageView) {
			return (LocalImageView) view;
		}
		return null;
	}
	public int getCurrentIndex() {
		return pager.getCurrentPosition();
	}

	/**
	 * Clamps into 0..size-1: index 7 with 5 files gives 4, and an empty list gives 0.
	 */
	public void setCurrentItem(int index) {
		if (index >= files.size()) {
			index = files.size() - 1;
		}
		if (index < 0) {
			index = 0;
		}
		pager.setAdapter(this);
		pager.setCurrentItemImmediately(index);
	}
	@Override
	public float getPageWidth(int position) {
		return 1f;
	}
	public Bitmap getCurrentBitmap() {
		LocalImageView v = getCurrentImageView();
		if (v == null) return null;
		return v.getDisplayedBitmap();
	}

	public String getCurrentPath() {
		LocalImageView v = getCurrentImageView();
		if (v == null) return null;
		return v.getPath();
	}

	/**
	 * Finds the File whose absolute path matches the shown view, deletes it on disk, then drops it
	 * from the list. The index is read before removal, so the same position now shows the next
	 * file: deleting position 4 of 5 leaves 4 files and clamps to 3. Returns false if there is no
	 * page, no match, or the delete fails.
	 */
	public boolean deleteCurrent() {
		String path = getCurrentPath();
		File file = null;
		for (File f : files) {
			if (f.getAbsolutePath().equals(path)) {
				file = f;
				break;
			}
		}

		if (file == null) return false;

		int index = getCurrentIndex();
		boolean result = FileUtils.deleteQuietly(file);
		if (result == false) return false;

		files.remove(file);

		setCurrentItem(index);

		return true;
	}

	public boolean isCurrentValid() {
		String path = getCurrentPath();
		if (path == null) return false;
		return FileValidator.isValidFile(path);
	}

	/**
	 * Drops every file that no longer exists and moves the index back by the total removed:
	 * current 5 with two missing gives 5 - 2 = 3. Nothing is re-set if no file was removed.
	 */
	public void removeMissingFiles() {
		int filesCount = files.size();

		int index = getCurrentIndex();

		Iterator<File> iter = files.iterator();
		int removeTimes = 0;
		while (iter.hasNext()) {
			File file = iter.next();
			if (!file.exists()) {
				++removeTimes;
				iter.remove();
			}
		}
		if (filesCount != files.size()) {
			setCurrentItem(index - removeTimes);
		}
	}
}
