package com.android.browserirob.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mtt.browser.account.WXLoginProxy;
import com.tencent.mtt.browser.share.WeChatShare;

/**
 * Where the WeChat app returns to (it looks for <package>.wxapi.WXEntryActivity): a sign-in answer
 * goes to WXLoginProxy, a share answer ends the share that WeChatShare started. Closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /** Set by WeChatShare when the pending share goes to the timeline rather than to a chat. */
    public static boolean isTimeLine = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        WeChatShare.getApi(this).handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            WXLoginProxy.getInstance().onResp(resp);
        } else {
            isTimeLine = false;
        }
    }
}
