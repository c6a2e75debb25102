/*
 * Holds a classify entry's id, name, level and leaf flag, copied from a VideoLiveClassifyInfo, and
 * derives its view type and row height from them. A non-leaf entry at level -1 becomes view type 1
 * with compactHeight. Every other entry becomes type 2 with fullHeight, which is also the default
 * before any info is set.
 */
package com.tencent.mtt.browser.video.live;

import MTT.VideoLiveClassifyInfo;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;

public class LiveClassifyItem
{
    public static final int compactHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.a6r);
    public static final int fullHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.a7c);
    protected int currentHeight = fullHeight;
    public byte viewType = 2;
    /**
     * LiveGroupItemView reads this field, and a value of 1 gives the title the playing colour.
     */
    public byte status = 2;
    public int classifyId = -1;
    public String classifyName = "";
    public int level = -2;
    public boolean isLeaf = false;
    
    
    public void setStatus(byte status) {
        this.status = status;
    }

    public void setClassifyInfo(VideoLiveClassifyInfo classifyInfo) {
        if(classifyInfo != null) {
            this.classifyId = classifyInfo.a;
            this.classifyName = classifyInfo.b;
            this.level = classifyInfo.c;
            this.isLeaf = classifyInfo.d;
            // For example, level -1 with isLeaf false gives type 1 and compactHeight, while level
            // -1 as a leaf, or level 0, gives type 2 and fullHeight. A null info changes nothing.
            if (this.level == -1 && !this.isLeaf) {
                this.viewType =  1;
                this.currentHeight =  LiveClassifyItem.compactHeight;
            }
            else {
                this.viewType = 2;
                this.currentHeight = LiveClassifyItem.fullHeight;
            }
            
        }
    }
    
}
