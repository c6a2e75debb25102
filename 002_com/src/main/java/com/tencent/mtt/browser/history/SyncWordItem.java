/*
 * Search-history entry that also holds the fields of a suggestion word and, optionally, one
 * serialized JCE struct given by structType and structBytes. parseStruct decodes those bytes into
 * one of eight struct classes by type code. hasStruct, sameStructTarget, sameContent and matches
 * compare the item with an AssociationalWordInfo, and copyFrom fills it from one. Structs are
 * decoded again on every comparison rather than cached.
 */
package com.tencent.mtt.browser.history;

import MTT.AssAppInfo;
import MTT.AssNovelInfo;
import MTT.AssVideoInfo;
import MTT.AssWordAstro;
import MTT.AssWordLottery;
import MTT.AssWordTime;
import MTT.AssWordWeather;
import MTT.AssociationalWordInfo;
import MTT.KuZhanInfo;

import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.StringUtils;

public class SyncWordItem extends HistoryItem {
    /**
     * Shown in place of title by getDisplayWord when not empty.
     */
    public String displayText = "";
    public String extra3 = "";
    public String extraInfo = "";
    public int flags = 0;
    /**
     * Stays -1 until set; matches and isValid treat only values above 0 as a real id.
     */
    public int itemId = -1;
    /**
     * 0 means no struct; hasStruct also needs non-empty structBytes.
     */
    public int structType = 0;
    public byte[] structBytes = null;
    public String subtitle = "";
    /** The EXTENDTEXT link of a suggestion word; the searched text itself is url. */
    public String extendUrl = "";
    /** Position of the suggestion row the item was made from; not stored. */
    public int sequence = -1;

    public SyncWordItem() {
    }

    /** The searched word. */
    public String getWord() {
        return title;
    }

    public SyncWordItem(HistoryItem itemSrc) {
        super(itemSrc);
    }

    public SyncWordItem(String title, String keyword) {
        super(title, keyword);
    }

    /**
     * The displayText parameter is stored in subtitle and url in extendUrl; the displayText field
     * keeps its empty default.
     */
    public SyncWordItem(String title, String keyword, int askId, int flag, String displayText, String url, String gt) {
        super(title, keyword);
        this.itemId = askId;
        this.flags = flag;
        this.subtitle = displayText;
        this.extendUrl = url;
        this.extra3 = gt;
    }

    /**
     * Maps type to struct class: 1 weather, 2 lottery, 3 astro, 4 time, 5 video, 6 novel, 7 app, 8
     * KuZhanInfo. Null or empty data, any other type, or any Throwable while reading returns null,
     * so callers must handle null. Strings are read as UTF-8.
     */
    public static Object parseStruct(byte[] data, int type) {
        JceStruct item = null;
        if (data != null && data.length > 0) {
            if (type == 2) {
                try {
                    AssWordLottery lottery = new AssWordLottery();
                    item = lottery;
                    JceInputStream fromLottery = new JceInputStream(data);
                    fromLottery.setServerEncoding("UTF-8");
                    lottery.readFrom(fromLottery);
                } catch (Throwable th) {
                    item = null;
                }
            } else if (type == 4) {
                try {
                    AssWordTime time = new AssWordTime();
                    item = time;
                    JceInputStream fromTime = new JceInputStream(data);
                    fromTime.setServerEncoding("UTF-8");
                    time.readFrom(fromTime);
                } catch (Throwable th2) {
                    item = null;
                }
            } else if (type == 1) {
                try {
                    AssWordWeather weather = new AssWordWeather();
                    item = weather;
                    JceInputStream fromWeather = new JceInputStream(data);
                    fromWeather.setServerEncoding("UTF-8");
                    weather.readFrom(fromWeather);
                } catch (Throwable th3) {
                    item = null;
                }
            } else if (type == 3) {
                try {
                    AssWordAstro astro = new AssWordAstro();
                    item = astro;
                    JceInputStream fromAstro = new JceInputStream(data);
                    fromAstro.setServerEncoding("UTF-8");
                    astro.readFrom(fromAstro);
                } catch (Throwable th4) {
                    item = null;
                }
            } else if (type == 6) {
                try {
                    AssNovelInfo novel = new AssNovelInfo();
                    item = novel;
                    JceInputStream fromNovel = new JceInputStream(data);
                    fromNovel.setServerEncoding("UTF-8");
                    novel.readFrom(fromNovel);
                } catch (Throwable th5) {
                    item = null;
                }
            } else if (type == 5) {
                try {
                    AssVideoInfo video = new AssVideoInfo();
                    item = video;
                    JceInputStream fromVideo = new JceInputStream(data);
                    fromVideo.setServerEncoding("UTF-8");
                    video.readFrom(fromVideo);
                } catch (Throwable th6) {
                    item = null;
                }
            } else if (type == 7) {
                try {
                    AssAppInfo app = new AssAppInfo();
                    item = app;
                    JceInputStream fromApp = new JceInputStream(data);
                    fromApp.setServerEncoding("UTF-8");
                    app.readFrom(fromApp);
                } catch (Throwable th7) {
                    item = null;
                }
            } else if (type == 8) {
                try {
                    KuZhanInfo ku = new KuZhanInfo();
                    item = ku;
                    JceInputStream fromKu = new JceInputStream(data);
                    fromKu.setServerEncoding("UTF-8");
                    ku.readFrom(fromKu);
                } catch (Throwable th8) {
                    item = null;
                }
            }
        }
        return item;
    }

    /**
     * Valid with a positive id and a non-empty subtitle, or else with a struct. Example: itemId 5
     * with an empty subtitle falls to hasStruct, so it is valid only when struct bytes are
     * present.
     */
    public boolean isValid() {
        return (this.itemId <= 0 || TextUtils.isEmpty(this.subtitle)) ? hasStruct() : true;
    }

    /**
     * Tried in order: same struct key, then title equal to word ignoring case with an equal
     * positive id, then url equal to keyword ignoring case. A null info never matches. Example:
     * two items without structs whose titles agree but whose itemId is -1 can match only through
     * url.
     */
    public boolean matches(AssociationalWordInfo info) {
        boolean z = false;
        if (info != null) {
            if (sameStructTarget(info)) {
                z = true;
            } else {
                if (!TextUtils.isEmpty(this.title) && this.title.equalsIgnoreCase(info.word) && this.itemId > 0 && this.itemId == info.itemId) {
                    z = true;
                } else if (!TextUtils.isEmpty(this.url) && this.url.equalsIgnoreCase(info.keyword)) {
                    z = true;
                }
            }
        }
        return z;
    }

    public String getDisplayWord() {
        return TextUtils.isEmpty(this.displayText) ? this.title : this.displayText;
    }

    public boolean hasStruct() {
        return this.structType > 0 && this.structBytes != null && this.structBytes.length > 0;
    }

    /**
     * When both sides carry struct data the raw bytes decide; otherwise six fields must agree:
     * title with word, itemId, extendUrl with url, subtitle, url with keyword, and extra3 with
     * extraText. A struct on only one side therefore falls back to the field comparison.
     */
    public boolean sameContent(AssociationalWordInfo info) {
        boolean z = false;
        if (info != null) {
            if (!hasStruct() || info.structData == null) {
                if (StringUtils.isStringEqualsIgnoreCase(this.title, info.word) && this.itemId == info.itemId && StringUtils.isStringEqualsIgnoreCase(this.extendUrl, info.url) && StringUtils.isStringEqualsIgnoreCase(this.subtitle, info.subtitle) && StringUtils.isStringEqualsIgnoreCase(this.url, info.keyword) && StringUtils.isStringEqualsIgnoreCase(this.extra3, info.extraText)) {
                    z = true;
                }
            } else if (ByteUtils.isEqual(this.structBytes, info.structData.bytes)) {
                z = true;
            }
        }
        return z;
    }

    /**
     * info must not be null; matches checks it first. Both struct blobs are decoded, and the
     * result is true only when both decode to the same class with keys equal ignoring case;
     * differing types, a failed decode or a type outside 1 to 8 gives false.
     */
    public boolean sameStructTarget(AssociationalWordInfo info) {
        if (!hasStruct() || info.structData == null) {
            return false;
        }
        Object item = parseStruct(this.structBytes, this.structType);
        Object itemAstro = parseStruct(info.structData.bytes, info.structData.type);
        if ((item instanceof AssWordAstro) && (itemAstro instanceof AssWordAstro)) {
            return StringUtils.isStringEqualsIgnoreCase(((AssWordAstro) item).key, ((AssWordAstro) itemAstro).key);
        }
        if ((item instanceof AssWordLottery) && (itemAstro instanceof AssWordLottery)) {
            return StringUtils.isStringEqualsIgnoreCase(((AssWordLottery) item).key, ((AssWordLottery) itemAstro).key);
        }
        if ((item instanceof AssWordWeather) && (itemAstro instanceof AssWordWeather)) {
            return StringUtils.isStringEqualsIgnoreCase(((AssWordWeather) item).key, ((AssWordWeather) itemAstro).key);
        }
        if ((item instanceof AssNovelInfo) && (itemAstro instanceof AssNovelInfo)) {
            return StringUtils.isStringEqualsIgnoreCase(((AssNovelInfo) item).key, ((AssNovelInfo) itemAstro).key);
        }
        if ((item instanceof AssVideoInfo) && (itemAstro instanceof AssVideoInfo)) {
            return StringUtils.isStringEqualsIgnoreCase(((AssVideoInfo) item).key, ((AssVideoInfo) itemAstro).key);
        }
        if ((item instanceof AssAppInfo) && (itemAstro instanceof AssAppInfo)) {
            return StringUtils.isStringEqualsIgnoreCase(((AssAppInfo) item).key, ((AssAppInfo) itemAstro).key);
        }
        if ((item instanceof KuZhanInfo) && (itemAstro instanceof KuZhanInfo)) {
            return StringUtils.isStringEqualsIgnoreCase(((KuZhanInfo) item).key, ((KuZhanInfo) itemAstro).key);
        }
        return false;
    }

    /**
     * Copies word, id, links, subtitle, extra text and extra info; flags and displayText are left
     * as they are.
     */
    public void copyFrom(AssociationalWordInfo info) {
        this.title = info.word;
        this.itemId = info.itemId;
        this.extendUrl = info.url;
        this.subtitle = info.subtitle;
        this.extra3 = info.extraText;
        this.url = info.keyword;
        this.extraInfo = info.extraInfo;
        // Without structData the previous struct fields stay; with it, structBytes refers to the
        // same array as info rather than a copy.
        if (info.structData != null) {
            this.structType = info.structData.type;
            this.structBytes = info.structData.bytes;
        }
    }
}
