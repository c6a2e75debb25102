/*
 * Builds a non-clickable row showing a folder icon, a folder title and a trailing arrow. The
 * constructor lays out the row and its three children once, and setBookmark afterwards only
 * changes the title text.
 */
package com.tencent.mtt.browser.bookmark.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class BookmarkFolderView extends SkinLinearLayout {
	Context context;
	
	ThemeTextView titleView;
	QBImageView2 folderIcon;
	QBImageView2 arrowIcon;
	
	Bookmark bookmark;
	
	public BookmarkFolderView(Context context){
		super(context);
		this.context = context;
		
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(HORIZONTAL);
		// Baseline alignment is off, so the icons and the text are placed by gravity alone.
		setBaselineAligned(false);
		
		int padding = ResourceHelper.getDimensionPixelSize(R.dimen.se);
		// The same horizontal padding sits on both sides; vertical space comes only from the
		// parent.
		setPadding(padding, 0, padding, 0);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(false);
		setLongClickable(false);
		initViews();
	}
	
	private void initViews(){
		folderIcon = new QBImageView2(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.sn);
		folderIcon.setLayoutParams(params);
		folderIcon.setImageNormalIds("list_folder_icon_normal");
		addView(folderIcon);
		
		titleView = new ThemeTextView(context);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		titleView.setLayoutParams(params2);
		titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		titleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
		titleView.setTextColorKey("theme_bookmark_item_text_normal");
		titleView.setLines(1);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setHorizontallyScrolling(true);
		addView(titleView);
		
		arrowIcon = new QBImageView2(context);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		arrowIcon.setLayoutParams(params3);
		arrowIcon.setImageNormalIds("theme_item_arrow_normal");
		addView(arrowIcon);
	}
	
	/**
	 * A null item or an empty title leaves the previously shown text in place, although the stored
	 * bookmark is still replaced.
	 */
	public void setBookmark(Bookmark item){
		bookmark = item;
		
		if(bookmark != null){
			if(!TextUtils.isEmpty(bookmark.title)){ 
				titleView.setText(bookmark.title);
			}
		}
	}
}
