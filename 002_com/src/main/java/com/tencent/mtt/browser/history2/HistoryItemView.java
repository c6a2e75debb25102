/*
 * Builds one history entry row: a site icon, a HistoryTitleUrlView with the title and shortened
 * URL, and, when showExtras is set, a button that either opens the entry as a shortcut or adds it
 * as one. The constructor lays out the row and creates the children once. bind then fills them for
 * each HistoryItem the adapter hands in, picking the icon through a chain of fallbacks. The button
 * reads the bound item only when pressed, so its action follows whichever item was bound last.
 */
package com.tencent.mtt.browser.history2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.x5.x5webview.WebIconDatabase;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.external.pagecache.TabAppUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;

/**
 * 普通记录Item
 */
public class HistoryItemView extends SkinLinearLayout {

	QBImageView2 iconView;
	HistoryTitleUrlView titleView;
	StyledButton moreButton;
	
	/**
	 * The last item passed to bind; the button's click handler reads it, and it is null until the
	 * first bind.
	 */
	HistoryItem item;
	Context context;
	Paint paint;
	/**
	 * Set once in the constructor. moreButton exists only when this is true, and updateActionText
	 * checks it before touching the button.
	 */
	boolean showExtras;
	
	/**
	 *  @param context the Context the view is running in, through which it can 
     *    			   access the current theme, resources, etc.
     *    			   
     *  @param showExtras 是否显示附加:大图标/更多
	 */
	public HistoryItemView(Context context, boolean showExtras) {
		super(context);

		this.context = context;
		this.paint = new Paint();
		this.showExtras = showExtras;
		
		// 本布局
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
		setOrientation(LinearLayout.HORIZONTAL);
		int padding = ResourceHelper
				.getDimensionPixelSize(R.dimen.history_two_button_padding_bottom);
		setPadding(padding, 0, padding, 0);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(false);
		setLongClickable(false);
		
		
		// 填充
		initViews();
	}
	
	void initViews() {
		
		// 图标
		iconView = new QBImageView2(context);
		if (BrowserEngine.getInstance().getLoader()
				.isNightMode()) {
			// The night mask is chosen once, when the view is built, and is not updated for later
			// mode changes.
			ViewAlphaHelper.enableNightMask(iconView, 0.5f);
		}
		int iconSize = ResourceHelper
				.getDimensionPixelSize(R.dimen.history_edit_item_icon_size);
		LinearLayout.LayoutParams lp;
		lp = new LinearLayout.LayoutParams(iconSize, iconSize);
		lp.rightMargin = ResourceHelper
				.getDimensionPixelSize(R.dimen.history_edit_item_padding_left);
		iconView.setLayoutParams(lp);
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(iconView);
		
		// 标题网址
		titleView = new HistoryTitleUrlView(context);
		// The cast holds because HistoryTitleUrlView sets LinearLayout.LayoutParams on itself in
		// its constructor. The margin keeps the text apart from the button.
		if(showExtras) {
			((LinearLayout.LayoutParams) titleView.getLayoutParams()).rightMargin = 
					ResourceHelper
					.getDimensionPixelSize(R.dimen.history_two_button_padding_bottom);
		}
		addView(titleView);
		
		// 更多
		if(showExtras) {
			moreButton = new StyledButton(context);
			int moreButtonWidth = ResourceHelper
					.getDimensionPixelSize(R.dimen.history_edit_button_width);
			int moreButtonHeight = ResourceHelper
					.getDimensionPixelSize(R.dimen.history_edit_button_height);
			lp = new LinearLayout.LayoutParams(moreButtonWidth, moreButtonHeight);
			moreButton.setLayoutParams(lp);
			moreButton.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if(item != null) {
						// 若是快捷访问，进入快捷访问
						if(item.pinned) {
							if (!TextUtils.isEmpty(item.url)) {
								BrowserEngine.getInstance().openUrlWithFlag(item.url,
										(byte) 2, 33);
								
								// 检查当前Activity，若是近期浏览页面，将内容关了
								if(HistoryItemView.this.context instanceof MttFunctionActivity) {
									((MttFunctionActivity)HistoryItemView.this.context).forceFinishActivity();
								}
							}
						}
						// 若不是快捷访问，提交添加为快捷访问
						else {
							// An addLink result of 0 counts as success. Only then is the item
							// marked pinned and the button switched to its enter text; a failed
							// add leaves both unchanged.
							boolean success = 
									BrowserEngine.getInstance()
									.getSnapshotManager().addLink(item.title,
									item.url, null, null, false, true) == 0;
							if(success) {
								item.pinned = true;
								updateActionText(true);
							}
						}
					}				
				}
	        	
	        });
			addView(moreButton);
		}
	}
	
	/** 绑定记录 */
	public void bind(HistoryItem item) {
		
		// An empty title or URL is shown as empty text, so a reused view does not keep the
		// previous item's text when the new item lacks them.
		this.item = item;
		// A null item leaves the children showing what they had before.
		if(this.item != null) {
			
			// 图标
			loadIcon(this.item.url);
	        
			// 标题
			if (!TextUtils.isEmpty(this.item.title)) {
				titleView.setTitle(this.item.title);
			} else {
				titleView.setTitle("");
			}
			
			// 网址
			if (!TextUtils.isEmpty(this.item.url)) {
				titleView.setUrl(getDisplayUrl(this.item.url));
			} else {
				titleView.setUrl("");
			}
			
			// 按钮
			updateActionText(this.item.pinned);
		}
	}
	
	/** 加载图标 */
	void loadIcon(String url) {        
		Bitmap bitmap = BrowserEngine.getInstance().getHomepageDataManager().getBitmapForUrl(url);
	    if(null == bitmap) {
	        bitmap = WebIconDatabase.getInstance().getIconForPageUrl(url);
	        if(bitmap != null && BitmapUtils.isTransparent(bitmap, 25)) {
	            bitmap = null;
	        }
	    }
	        
        // 尝试获取 TabApp 图标
        if (bitmap == null) {
        	if(UrlUtils2.isValidUrl(url)) {
        		if(url.startsWith("qb://ext/tabapp")) {
                    bitmap = TabAppUtils.getTabIcon(url);
        		}
        	}
        }
        
        // 若存在，直接用，否则用默认图标
        if(bitmap != null) {
        	iconView.setImageBitmap(bitmap);
        }
        else {
        	// The default icon is tinted with the bookmark icon colour in night mode and used
        	// unchanged otherwise. A null default leaves the previous image in place.
        	boolean nightModel = BrowserEngine.getInstance().getLoader().isNightMode();
            if(nightModel){
            	bitmap = ColorUtils.tintBitmap(ResourceHelper.getBitmapById(
            			com.tencent.mtt.R.drawable.theme_icon_site_normal),
            			ResourceHelper.getColor(com.tencent.mtt.R.color.theme_bookmark_item_icon_image_color));
            }else{
            	bitmap = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_icon_site_normal);
            }
            if(bitmap != null) {
                iconView.setImageBitmap(bitmap);
            }
        }
	}
	
	/** 更新按钮文字 */
	void updateActionText(boolean isBookmarkAdded) {
		// Without extras there is no button, so the call does nothing.
		if(showExtras) {
			if (isBookmarkAdded) {
				// Pinned items show the enter text with style 8; the others show the add-shortcut
				// text with style 10.
				moreButton.setStyle(8);
				moreButton.setText(ResourceHelper.getStringById(R.string.history_enter));
			} else {
				moreButton.setStyle(10);
				moreButton.setText(ResourceHelper.getStringById(R.string.history_add_shortcut));
			}
		}
	}
	
	/** 获取短网址显示 */
	String getDisplayUrl(String url) {
		
		// If stripping the prefix leaves an empty string, the full URL is shown instead.
		String display = UrlUtils.deletePrefix(url);
		if(TextUtils.isEmpty(display)) {
			display = url;
		}
		
		return display;
	}
}
