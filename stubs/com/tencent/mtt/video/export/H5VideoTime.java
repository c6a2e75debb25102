// Stand-in for the outside video engine's export API: a played video's position and length.
package com.tencent.mtt.video.export;

public class H5VideoTime {
    public String mUrl;
    public int mCurrentPlayTime;
    public int mDuration;
}
