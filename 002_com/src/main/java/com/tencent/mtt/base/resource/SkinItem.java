package com.tencent.mtt.base.resource;

/**
 * One skin: a row of the skin table (its columns are the first twenty fields, in the order the
 * constructor takes them) plus what the skin pages show of it while it is listed or downloaded.
 */
public class SkinItem {
    public int id;
    public int skinIndex;
    /** 2 built-in bitmap skin, 4 installed from a file, 5 built-in theme. */
    public int type;
    public String name;
    public String path;
    /** Where path lies: 1 and other values packaged assets; 2, 4, 5 the skins folder; 3 shared storage. */
    public int pathType;
    public int startColor;
    public int version;
    public String description;
    public String titleBmpName;
    public String thumbBmpName;
    public long modifiedDate;
    public long installDate;
    public long ext1;
    public int ext2;
    public String md5;
    public String iconUrl;
    public String url;
    public int priority;
    public int skinId;

    /** Shown while listed or downloaded. */
    public String title;
    public String previewUrl;
    public String extraInfo;
    public long size;
    /** Download state: 2 downloading, 4 and 5 on the device. */
    public int status;
    /** A download has been asked for and not yet started. */
    public boolean pending;

    public SkinItem() {
    }

    public SkinItem(int id, int skinIndex, int type, String name, String path, int pathType, int startColor,
                    int version, String description, String titleBmpName, String thumbBmpName, long modifiedDate,
                    long installDate, long ext1, int ext2) {
        this.id = id;
        this.skinIndex = skinIndex;
        this.type = type;
        this.name = name;
        this.path = path;
        this.pathType = pathType;
        this.startColor = startColor;
        this.version = version;
        this.description = description;
        this.titleBmpName = titleBmpName;
        this.thumbBmpName = thumbBmpName;
        this.modifiedDate = modifiedDate;
        this.installDate = installDate;
        this.ext1 = ext1;
        this.ext2 = ext2;
    }

    public SkinItem(int id, int skinIndex, int type, String name, String path, int pathType, int startColor,
                    int version, String description, String titleBmpName, String thumbBmpName, long modifiedDate,
                    long installDate, long ext1, int ext2, String md5, String iconUrl, String url, int priority,
                    int skinId) {
        this(id, skinIndex, type, name, path, pathType, startColor, version, description, titleBmpName,
                thumbBmpName, modifiedDate, installDate, ext1, ext2);
        this.md5 = md5;
        this.iconUrl = iconUrl;
        this.url = url;
        this.priority = priority;
        this.skinId = skinId;
    }
}
