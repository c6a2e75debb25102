package com.tencent.mtt.extension;

/** The plain records the browser and its plug-ins hand each other. */
public class PluginPojo {

    /** The page element a plug-in acts on: its address, title and text. */
    public static class PluginEventTarget {
        public String mUrl;
        public String mTitle;
        public String mText;
    }

    /** A file a plug-in asks the browser to download, and where to. */
    public static class DownFileInfo {
        public String mUrl;
        public String mFileName;
        public String mSavePath;
    }

    /** The kind of network the device moved to. */
    public enum NetWorkType {
        NONE, WIFI, MOBILE
    }
}
