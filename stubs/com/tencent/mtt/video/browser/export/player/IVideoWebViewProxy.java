// Stand-in for the outside video engine's export API: a web view the browser lends the engine.
package com.tencent.mtt.video.browser.export.player;

import android.view.View;

public interface IVideoWebViewProxy {
    void addJavascriptInterface(Object object, String name);

    void destroy();

    View getView();

    void loadUrl(String url);

    void setVideoWebViewClient(IVideoWebViewClient client);
}
