// Stand-in for the outside video engine's export API: a WUP request the video code hands to the
// browser's resolver, told of the outcome through onWupReqCompleted.
package com.tencent.mtt.video.browser.export.data;

public abstract class VideoWupRequester {
    /** What to send (a Bundle of string values). */
    public Object mReqObj;
    public int mReqMethodType;
    /** The server's answer, set before onWupReqCompleted(0). */
    public Object mRspObj;

    /** 0 on success, else the failure's code. */
    public abstract void onWupReqCompleted(int errorCode);
}
