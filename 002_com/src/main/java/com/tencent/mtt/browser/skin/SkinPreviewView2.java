/*
 * Preview image for a SkinDownloadBar card. applyShader points it at the bar's skin preview URL,
 * decodeBitmap then loads the skin's icon through the skin resources instead of decoding the
 * fetched data, and processBitmap rounds the corners.
 */
package com.tencent.mtt.browser.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tencent.mtt.base.resource.SkinManager;
import com.tencent.mtt.base.ui.iconlabel.WebImageView;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.ThumbnailManager;

public class SkinPreviewView2 extends WebImageView {

    private SkinManager bitmapLoader;
    public SkinDownloadBar downloadBar;

	public SkinPreviewView2(Context c) {
		super(c);
		bitmapLoader = BrowserEngine.getInstance().getLoader();
		setCacheBypass(true);
	}
	
    @Override
	protected Bitmap processBitmap(Bitmap bmp) {
    	
        // Corner radius 10 on both axes, over the full bitmap size.
        return ColorUtils.createRoundedBitmap(bmp, 10F, 10F, bmp.getWidth(), bmp.getHeight());
    }
	
    @Override
	protected Bitmap decodeBitmap(String url, String originUrl) {
        Bitmap bitmap;
        // Without an owning bar or skin it falls back to normal decoding; a loaded icon is also
        // saved as the thumbnail for this URL.
        if (downloadBar != null && downloadBar.currentSkin != null) {
            bitmap = bitmapLoader.getSkinResources().loadSkinIcon(downloadBar.currentSkin);
            if (bitmap != null)
                ThumbnailManager.saveThumbnail(url, bitmap);
        } else
        {
            bitmap = super.decodeBitmap(url, originUrl);
        }
        return bitmap;
    }

	public void applyShader() {
		
		refreshDefaultDrawable();
		setScaleType(ImageView.ScaleType.FIT_XY);
		if ((downloadBar != null) && (downloadBar.currentSkin != null)) {
			setImageUrl(downloadBar.currentSkin.previewUrl);
		}
		setImageMaskColorId("qqmarket_btn_pressed_mask_color");
		setLoadEnabled(true);
	}

}
