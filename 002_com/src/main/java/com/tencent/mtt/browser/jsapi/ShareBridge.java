/*
 * Gates a page's share requests behind the host's isShareEnabled flag. canShareTo asks the host
 * and yields -1 when there is no host or sharing is off. Both share overloads forward to a
 * JsActions helper built from the same host, and they do nothing otherwise.
 */
package com.tencent.mtt.browser.jsapi;

import com.tencent.mtt.browser.jsbridge.JsActions;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;

/**
 * 分享功能Bridge
 */
public class ShareBridge {
    
    private JsBridgeHost callback = null;
    /**
     * Built in the constructor even when the host is null. It is never reached in that case,
     * because every call first checks callback.
     */
    private JsActions   shareHelper = null;
    
    public ShareBridge(JsBridgeHost cb) {
        callback = cb;
        shareHelper = new JsActions(cb);
    }
    
    /**
     * 能否将当前页面分享到指定目标
     * @return 分享不可用时返回-1
     */
    public int canShareTo(String param) {
        if ( callback != null && callback.isShareEnabled() ) {
            return callback.canShareTo(param);
        }   
        return -1;
    }
    
    /**
     * 调用分享接口
     */
    public void share(String param) {
        if ( callback != null && callback.isShareEnabled() ) {
            shareHelper.share(param);
        }    
    }
    
    /**
     * 调用分享接口
     */
    public void share(String param, String dataParam) {
        if ( callback != null && callback.isShareEnabled() ) {
            shareHelper.share(param, dataParam);
        }    
    }
}
