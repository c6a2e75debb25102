package com.tencent.mtt.base.account.fastlink;

import android.graphics.Bitmap;

import com.tencent.common.utils.StringUtils;

/**
 * One fast link of the start page: a web site, a light app, a plug-in or a folder (type 1001), as
 * SnapshotManager keeps it in the snapshot table. id is the link id (the table's uuid), rowId the
 * table row.
 */
public class AccountInfo2 {
    /** A folder of links. */
    public static final int TYPE_FOLDER = 1001;
    /** The "add more" tile at the end of the grid. */
    public static final int TYPE_ADD = 1002;

    /** state: shown, removed by the user, removed on the server. */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_DELETED = 1;
    public static final int STATE_REMOVED = 2;

    /** flags bits. */
    public static final int FLAG_TITLE_EDITED = 0x1;
    public static final int FLAG_FIXED = 0x2;
    public static final int FLAG_SYNC_OFF = 0x100;

    public int id = -1;
    public int rowId = -1;
    public int appId = -1;
    public int type = 0;
    public int subType = 0;
    public int appType = 0;
    public int state = STATE_NORMAL;
    public int flags = 0;
    public int order = 0;
    public int position = 0;
    public int sortIndex = 0;
    public int parentId = 0;
    public int folderId = 0;
    public int groupId = 0;
    public int source = 0;
    public long updateTime = 0L;

    public String title;
    public String name;
    public String label;
    public String text;
    public String description;
    public String url;
    public String openUrl;
    public String currentUrl;
    public String intentUrl;
    public String alternateUrl;
    public String packageName;
    public String iconUrl;
    public String iconName;
    public String iconKey;
    public String key;
    public String tag;
    public String extra;

    public Bitmap icon;
    public Bitmap iconBitmap;
    public Object listener;

    public boolean enabled = true;
    public boolean disabled = false;
    public boolean hidden = false;
    public boolean launched = false;

    public AccountInfo2() {
    }

    /** A link with its title and address (a preset from the shortcut config). */
    public AccountInfo2(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    /** The key the app center knows this link by: its app id. */
    public int getAppKey() {
        return appId;
    }

    public int getState() {
        return state;
    }

    public boolean isAddItem() {
        return type == TYPE_ADD;
    }

    public boolean isDeleted() {
        return state == STATE_DELETED;
    }

    public boolean isRemoved() {
        return state == STATE_REMOVED || hidden;
    }

    public boolean isTitleEdited() {
        return (flags & FLAG_TITLE_EDITED) != 0;
    }

    public boolean canDelete() {
        return !isAddItem() && (flags & FLAG_FIXED) == 0;
    }

    /** A link whose app is fetched as a package (apk) before it can open. */
    public boolean isDownloadable() {
        return !StringUtils.isEmpty(alternateUrl);
    }

    public boolean isEnabled() {
        return enabled && !disabled;
    }

    public boolean isTouchable() {
        return !isDeleted() && !isRemoved();
    }

    /** Same link with the same shown content: id, type, title, url, icon url and text. */
    public boolean contentEquals(AccountInfo2 other) {
        return other != null && other.id == id && other.type == type && StringUtils.isStringEqual(other.title, title)
                && StringUtils.isStringEqual(other.url, url) && StringUtils.isStringEqual(other.iconUrl, iconUrl)
                && StringUtils.isStringEqual(other.text, text);
    }

    public AccountInfo2 copy() {
        AccountInfo2 c = new AccountInfo2();
        c.id = id; c.rowId = rowId; c.appId = appId; c.type = type; c.subType = subType; c.appType = appType;
        c.state = state; c.flags = flags; c.order = order; c.position = position; c.sortIndex = sortIndex;
        c.parentId = parentId; c.folderId = folderId; c.groupId = groupId; c.source = source; c.updateTime = updateTime;
        c.title = title; c.name = name; c.label = label; c.text = text; c.description = description; c.url = url;
        c.openUrl = openUrl; c.currentUrl = currentUrl; c.intentUrl = intentUrl; c.alternateUrl = alternateUrl;
        c.packageName = packageName; c.iconUrl = iconUrl; c.iconName = iconName; c.iconKey = iconKey; c.key = key;
        c.tag = tag; c.extra = extra; c.icon = icon; c.iconBitmap = iconBitmap; c.listener = listener;
        c.enabled = enabled; c.disabled = disabled; c.hidden = hidden; c.launched = launched;
        return c;
    }
}
