/*
 * Fallback share target with type -1 that supplies only a name string and the application icon;
 * shareTo, handleIntent and execute are empty, so choosing it shares nothing.
 */
package com.tencent.mtt.browser.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;

public class DefaultShare implements ShareTarget {
    @Override
    public int getType() {
        return -1;
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void shareTo(ShareInfo shareInfo) {
    }

    @Override
    public String getName() {
        return ResourceHelper.getStringById(R.string.j);
    }

    @Override
    public Bitmap getIcon() {
        return ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.application_icon); 
    }

	@Override
	public void execute() {
		
	}
}
