/*
 * Draws one chooser row as a QBListItemContent holding a fixed-size file-type icon followed by a
 * SettingItemView that shows the title and an explain line. The icon size comes from the browser's
 * thumbnail size info, and setIconForName picks the bitmap for the file name's type index at that
 * size.
 */
package com.tencent.mtt.browser.download.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.base.SettingItemView;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBListItemContent;

public class BtFileItemView extends EditableItemBase {
	private SettingItemView titleView = null;
    private QBImageView2 iconView = null;
	QBListItemContent itemContent = null;
	
	protected int itemWidth = 0;
	protected int itemHeight = 0;
	protected int leftMargin = 0;
	protected int spacing = 0;
	/**
	 * Field initializers run before the constructor body, so this is set when the icon margins are
	 * applied.
	 */
	protected int rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.lp);
	protected int textColor;
	
	public BtFileItemView(Context context) {

		itemContent = new QBListItemContent(context);
		iconView = new QBImageView2(context);
		ImageSizeInfo imgSizeInfo = BrowserFileHelper.createThumbnailSizeInfo();
		itemWidth = imgSizeInfo.width;
		itemHeight = imgSizeInfo.height;
		// The icon is sized to the thumbnail width and height and centered vertically in the row.
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
		llParams.gravity = Gravity.CENTER_VERTICAL;
		leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.lo);
		spacing = ResourceHelper.getDimensionPixelSize(R.dimen.lq);
		llParams.setMargins(leftMargin, 0, rightMargin, 0);
		
		titleView = new SettingItemView(context);
		textColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_history_url_text_normal);
		// The icon goes in slot 1 and the text view in slot 2 of the item content.
		itemContent.addChildWithParams(iconView,llParams,1);
		itemContent.addChild(titleView,2);
		
		// The assembled item becomes the row's content view for the base class.
		super.contentView = itemContent;
	}
	
	public void setTitle(String text) {
		titleView.setTitle(text);
	}
	
	public void setSubtitle(String text) {
		// The subtitle is shown as the title view's explain line.
		titleView.setExplain(text);
	}
	
	/**
	 * 通过文件名设定ICON
	 */
	public void setIconForName(String fileUrl) {
	    int stype =  BrowserFileHelper.getFileTypeIndex(fileUrl);
        // Uses the width and height taken in the constructor, so every icon matches the thumbnail
        // size.
        iconView.setImageBitmap(ResourceHelper.getSizedBitmap(stype, itemWidth, itemHeight));
	}
	
}
