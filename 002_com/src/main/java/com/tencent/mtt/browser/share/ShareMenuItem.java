/*
 * A grid cell view that shows an icon and a label for one share target, identified by itemId. The
 * constructor keeps the label and any usable bitmap. updateIcon later wraps that bitmap with an
 * alpha chosen by night mode and hands it to the image view.
 */
package com.tencent.mtt.browser.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class ShareMenuItem extends QBImageTextView {
	
	private Bitmap icon;
	
	public int badge = 0;
	
	public int itemId;
	
	private int iconAlpha = 255;
	
	public ShareMenuItem(Context context) {
		super(context, 3);
		this.setFocusable(true);
	}
	
	public ShareMenuItem(Context context, int itemId, String name, Bitmap icon) {
		super(context, 3);
		
		this.itemId = itemId;
		this.setFocusable(true);
		// An itemId of -1 leaves the item with no text and no icon.
		if (itemId != -1) {
			if (!StringUtils.isEmpty(name)) {
				this.setText(name);
				this.setTextNormalIds(
						"theme_common_color_a4",
						ViewBackgroundHelper.NONE,
						ViewBackgroundHelper.NONE,
						127);
				this.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.ae0));
			}
			
			// A recycled bitmap is not kept, so the icon field stays null.
			if (icon != null && !icon.isRecycled()) {
				this.icon = icon;
			}
		}
	}
	
	public void updateIcon() {
		// Night mode uses alpha 32 and day mode 102, out of 255.
		if (BrowserEngine.getInstance().getLoader().isNightMode()) {
			iconAlpha = 32;
		} else {
			iconAlpha = 102;
		}
		
		BitmapDrawable icon = new BitmapDrawable(this.getContext().getResources(), this.icon);
		
		imageView.setImageNormalDisableDrawables(icon, iconAlpha);
		imageView.setUseMaskForNightMode(true);
	}
}
