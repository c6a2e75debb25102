/*
 * Holds one live channel's id, title and per-source map, copied from a VideoLiveChannelInfo, plus
 * the row height that the channel list adapter reads when laying out rows. The height follows the
 * layout type: type 1 sizes the row by how many summary strings SummaryDialog holds for this
 * channel id, and any other type uses the default height.
 */
package com.tencent.mtt.browser.video.live;

import MTT.VideoLiveChannelInfo;
import MTT.VideoLiveChannelMulSrcInfo;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;

import java.util.ArrayList;
import java.util.Map;

public class LiveChannel
{
    /**
     * These heights are read from dimension resources once, when the class is loaded, and stay
     * fixed after that.
     */
    public static final int threeItemHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.a7u);
    public static final int twoItemHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.a7o);
    public static final int oneItemHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.a7k);
    public static final int defaultItemHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.a7g);
    /**
     * LiveChannelAdapter reads this field directly for row and total heights, and only
     * setLayoutType changes it.
     */
    protected int currentHeight = defaultItemHeight;
    public byte layoutType = 2;
    public long channelId = -1l;
    public String channelTitle = "";
    public Map<Integer, VideoLiveChannelMulSrcInfo> channelMultiSrcInfos;

    public void setLayoutType(byte layoutType) {
        this.layoutType = layoutType;
        // Type 1 looks the summaries up by channelId, so setChannelInfo should run first. A null
        // map, a missing entry or an empty list keeps the previous height. For example, two
        // summaries give twoItemHeight and five give threeItemHeight.
        if (layoutType == 1) {
            Map<Long,ArrayList<String>> map = com.tencent.mtt.browser.video.live.SummaryDialog.getInstance().getChannelSummaries();
            if (map !=  null) {
                ArrayList<String> summarys = map.get(this.channelId);
                if (summarys != null) {
                    if (summarys.size() == 1) {
                        this.currentHeight = oneItemHeight;
                    }
                    else if (summarys.size() == 2) {
                        this.currentHeight = twoItemHeight;
                    }
                    else if (summarys.size() >= 3) {
                        this.currentHeight = threeItemHeight;
                    }
                }
            }
        }
        else {
            this.currentHeight = defaultItemHeight;
        }
    }
    
    /**
     * A null info leaves the id, title and map as they were.
     */
    public void setChannelInfo(VideoLiveChannelInfo channelInfo) {
        if (channelInfo != null) {
            this.channelId = channelInfo.a;
            this.channelTitle = channelInfo.b;
            this.channelMultiSrcInfos = channelInfo.e;
        }
    }
}
