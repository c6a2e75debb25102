/*
 * Copies the shared page's URL to the clipboard instead of sending it anywhere: shareTo normalizes
 * the URL, sets it as clipboard text, clears the clipboard's address flag for it, shows a short
 * toast and sends statistics. handleIntent and execute are empty, so the whole action runs inside
 * shareTo.
 */
package com.tencent.mtt.browser.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class CopyLinkShare implements ShareTarget {
    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void shareTo(ShareInfo shareInfo) {
        StatCollector.getInstance().recordAction(262);
        BrowserEngine.getInstance().getClipboard().setText2(UrlUtils2.normalizeUrl(shareInfo.getUrl()));
        // The URL is normalized again for this call, which gives the same string that was just set
        // as clipboard text.
        BrowserEngine.getInstance().getClipboard().clearAddressFlag(UrlUtils2.normalizeUrl(shareInfo.getUrl()));
        ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.az), Toast.LENGTH_SHORT);

        // Display mode 7 adds the N102 report; the N136 report below is sent on every copy.
        if (shareInfo.getDisplayMode() == 7)
        {
            StatManager3.getInstance().reportBehaviorOnce("N102");            
        }
                
        StatManager3.getInstance().reportBehaviorOnce("N136");
    }

    @Override
    public String getName() {
        return ResourceHelper.getStringById(R.string.p_);
    }

    @Override
    public Bitmap getIcon() {
        return ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_btn_copylink);
    }

	@Override
	public void execute() {
		
	}
}
