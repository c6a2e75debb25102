// Stand-in for the outside video engine's export API: told when following a show has finished.
package com.tencent.mtt.video.browser.export.data;

public interface IChaseVideoListener {
    void onChaseVideoComplete(boolean userClick, int resultCode);
}
