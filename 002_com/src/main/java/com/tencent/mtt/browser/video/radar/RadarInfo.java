/*
 * Plain data for one radar result: title, videos, optional sub-groups, and whether the header can
 * expand.
 */
package com.tencent.mtt.browser.video.radar;

import MTT.GeoVideoInfo;

import java.util.ArrayList;

public class RadarInfo {
    public String title = "";
    public ArrayList<GeoVideoInfo> videos = null;
    public ArrayList<VideoGroup> groups = null;
    public boolean expandable = true;

    public class VideoGroup {
        public ArrayList<GeoVideoInfo> videos = null;
        public String name = "";
    }
}
