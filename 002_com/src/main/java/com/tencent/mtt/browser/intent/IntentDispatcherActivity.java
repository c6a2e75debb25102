/*
 * Short-lived activity that reads the launching intent's action and data string, hands the intent
 * to exactly one handler, and closes itself once its window gains focus.
 */
package com.tencent.mtt.browser.intent;

import android.os.Bundle;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.share.QQShareHandler;

public class IntentDispatcherActivity extends QbActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        String url = getIntent().getDataString();
      // Branches are tested in order and only the first match runs, so a share action wins even
      // when its data also looks like a share url. An intent matching none does nothing.
      if ("com.android.browserirob.action.SHARE".equals(action)) {
            BrowserEngine.getInstance().sendIntentMessage(getIntent());
            return;
        } else if (UrlUtils2.isShareRequestUrl(url)) {
            QQShareHandler.showShareDialog(url);
        }else if( UrlUtils2.isShareCallbackUrl(url)){
            QQShareHandler.handleCallback(url);
        } else if ("com.android.browserirob.action.VIEW_IN_FUNC_WND".equals(action)) {
            // Any status other than 0 counts as running.
            boolean isBrowserRunning = BrowserEngine.getInstance().getCurrentStatus() != 0;
            IntentDispatcher.getInstance().dispatch(getIntent(), IntentDispatcher.SOURCE_INTERNAL, isBrowserRunning);   
        }
    }

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus)
			finish();
	}

	
}
