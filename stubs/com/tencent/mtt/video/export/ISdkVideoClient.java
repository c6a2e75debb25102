// Stand-in for the outside video engine's export API: an SDK app's player that the browser may stop.
package com.tencent.mtt.video.export;

public interface ISdkVideoClient {
    void deActivePlayer() throws android.os.RemoteException;
}
