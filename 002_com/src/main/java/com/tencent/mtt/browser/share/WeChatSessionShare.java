/*
 * WeChat target for a chat session: isTimeline false makes WeChatShare send with the session scene
 * and keep the URL for image shares. Type 1 and type id "9" identify it, and it has its own name
 * and icon.
 */
package com.tencent.mtt.browser.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;

public class WeChatSessionShare extends WeChatShare {

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public void handleIntent(Intent intent) {
	}

	@Override
	public String getName() {
		return ResourceHelper.getStringById(R.string.pc);
	}

	@Override
	public Bitmap getIcon() {
		return ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_btn_wechat);
	}

	@Override
	protected boolean isTimeline() {
		return false;
	}

    @Override
    public String getTypeId()
    {
        return String.valueOf(9);
    }
}
