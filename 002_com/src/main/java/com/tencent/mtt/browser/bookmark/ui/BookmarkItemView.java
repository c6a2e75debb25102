/*
 * Draws one indented row of a folder tree: folder icon, title and a check mark, with a one-pixel
 * divider along the bottom. The constructor turns the nesting level into left padding. setBookmark
 * and setTitle fill in the text, and setChecked shows or hides the mark.
 */
package com.tencent.mtt.browser.bookmark.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class BookmarkItemView extends SkinLinearLayout {
	Context context;
	
	ThemeTextView titleView;
	QBImageView2 folderIcon;
	QBImageView2 checkIcon;
	
	Bookmark bookmark;
	int level;
	
	Paint linePaint;
	
	public BookmarkItemView(Context context, int max, int level){
		super(context);
		this.context = context;
		linePaint = new Paint(); 
		this.level = level;
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				ResourceHelper.getDimensionPixelSize(R.dimen.sk));
		setLayoutParams(params);
		
		Drawable d = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.list_folder_icon_normal);
		// The indent step is the folder icon's intrinsic width, or a dimension resource when the
		// drawable can't be loaded.
		int size = d != null ? d.getIntrinsicWidth() : ResourceHelper.getDimensionPixelSize(R.dimen.s_);
		int padding = ResourceHelper.getDimensionPixelSize(R.dimen.se);
		// indent by nesting level, shrinking the step once there are more than six levels
		level = (max < 6 ? size * level : size * 6 / max * level) + padding;
		// The parameter level is reused for the left padding in pixels, while the field this.level
		// keeps the nesting depth. The divisor is only used when max is 6 or more, so it is never
		// zero. Integer division runs before the multiply: with size 40 and max 7, the step is
		// 40*6/7 = 34 (not 34.3), so level 3 gives 102 + padding.
		setPadding(level, 0, padding, 0);
		setGravity(Gravity.CENTER_VERTICAL);
		
		setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, "theme_list_item_bg_normal",
				ViewBackgroundHelper.NONE, "theme_list_item_pressed_color");

		setClickable(false);
		setLongClickable(false);
		createChildViews();
	}

	private void createChildViews(){
		folderIcon = new QBImageView2(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.sn);
		folderIcon.setLayoutParams(params);
		folderIcon.setImageNormalIds("list_folder_icon_normal");
		addView(folderIcon);
		
		titleView = new ThemeTextView(context);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 makes the title take up the free width, so the check icon stays at the right
		// edge.
		params2.weight = 1;
		titleView.setLayoutParams(params2);
		titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		titleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
		titleView.setTextColorKey("theme_bookmark_item_text_normal");
		titleView.setLines(1);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		addView(titleView);
		
		checkIcon = new QBImageView2(context);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		checkIcon.setLayoutParams(params3);
		checkIcon.setImageNormalIds("theme_item_selected_normal");
		// INVISIBLE rather than GONE keeps the check icon's width reserved, so the title width
		// does not change when setChecked toggles it.
		checkIcon.setVisibility(View.INVISIBLE);
		addView(checkIcon);
	}
	
	public Bookmark getBookmark(){
		return bookmark;
	}
	
	/**
	 * item must not be null, as its title is read directly; the title is shown with the prefix
	 * added by setTitle.
	 */
	public void setBookmark(Bookmark item){
		bookmark = item;
		setTitle(item.title);
	}
	
	public void setTitle(String title){
		// The shown text is a string resource followed by the title; a null title appears as the
		// text "null" through string concatenation.
		titleView.setText(ResourceHelper.getText(R.string.a5d) + title);
	}
	
	public void setChecked(boolean status){
		int visibility = status ? View.VISIBLE : View.INVISIBLE; 
		checkIcon.setVisibility(visibility);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		canvas.save();
		linePaint.setColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_item_line));  
		linePaint.setStrokeWidth(1.0f);  
		linePaint.setAntiAlias(true);
		canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, linePaint);
		canvas.restore();
	}
}
