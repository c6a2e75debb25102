/*
 * Supplies danmu head icons by URL: requestHeadIcon starts a WebImageView load per URL and keeps
 * the view in headCache, and getHeadIcon returns the bitmap from the browser's shared image cache
 * when present. On a miss it asks the kept view, if any, to load again and returns null. destroy
 * cancels every kept load and drops the map.
 */
package com.tencent.mtt.browser.video.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.image.cache.ImageCache;
import com.tencent.image.cache.ImageResult;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.ui.iconlabel.WebImageView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.video.browser.export.player.IPlayerDanmuHeadController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DanmuHeadController implements IPlayerDanmuHeadController {

	private Map<String, WebImageView> headCache = new HashMap<String, WebImageView>();
	
	@Override
	public void destroy() {
		for (Map.Entry<String, WebImageView> entry : headCache.entrySet()) {
		   WebImageView WebImageView = entry.getValue();
		   WebImageView.cancelLoad();
		}
		headCache.clear();
		// headCache is null after this, so later calls that reach the map throw.
		headCache = null;
	}

	@Override
	public Bitmap getHeadIcon(String heads) {
		ImageCache ic = BrowserEngine.getInstance().getImageCache();
		// Only non-empty http URLs are looked up; anything else returns null.
		if(!TextUtils.isEmpty(heads) && UrlUtils.isHttpUrl(heads)) {
			ImageResult ir = ic.getCachedImage(heads);
			if(ir != null && BitmapUtils.isAvailable(ir.getBitmap())) {
				return ir.getBitmap();
			}
			WebImageView WebImageView = headCache.get(heads);
			if(WebImageView != null) {
				WebImageView.requestLoad();
			}
		}
		return null;
	}
	
	@Override
	public void requestHeadIcon(ArrayList<String> userHeads) {
		if(userHeads != null && userHeads.size() > 0) {
			for(int i = 0; i < userHeads.size(); i++) {
				WebImageView WebImageView = new WebImageView(BrowserEngine.getInstance().getContext());
				WebImageView.setImageUrl(userHeads.get(i));
				WebImageView.requestLoad();
				// A repeated URL replaces the earlier view in the map.
				headCache.put(userHeads.get(i), WebImageView);
			}
		}
	}
}
