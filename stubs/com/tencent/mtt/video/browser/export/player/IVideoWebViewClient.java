// Stand-in for the outside video engine's export API: the engine's listener on a page it shows.
package com.tencent.mtt.video.browser.export.player;

import android.graphics.Bitmap;

public interface IVideoWebViewClient {
    void onPageStarted(String url, Bitmap favicon);

    void onPageFinished(String url);

    void onReceivedError(int errorCode, String description, String failingUrl);

    boolean shouldOverrideUrlLoading(IVideoWebViewProxy view, String url);
}
