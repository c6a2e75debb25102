// Stand-in for the outside video engine's export API: the player features the browser allows, as bits.
package com.tencent.mtt.video.export;

public class FeatureSupport {
    private long flags;

    public void setFeatureFlag(long flag) {
        flags |= flag;
    }

    public void clearFeatrueFlag(long flag) {
        flags &= ~flag;
    }

    public boolean isSupport(long flag) {
        return (flags & flag) == flag;
    }
}
