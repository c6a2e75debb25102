/*
 * Moves the news reader's summaries, article pictures and portal tabs in and out of the main
 * database, with every read and write going through db(). Summary rows are written by toValues and
 * read back by fromCursor, so the two must keep the same column-to-field pairing; tab rows make
 * the same round trip through tabValues and toTab. The scalar lookups share firstLong, count and
 * firstString, which close their cursors and fall back to 0 or null when no row matches. The only
 * instance state is the two strings kept by savePortal and saveDiscovery.
 */
package com.tencent.mtt.external.read;

import MTT.BaseContent;
import MTT.CidSummaryId;
import MTT.CommentSum;
import MTT.Content;
import MTT.CoolReadPic;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.database.MainDatabase;
import com.tencent.mtt.base.utils.ChannelInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * The news reader's store in the main database: the article summaries of each channel
 * (read_summary, and read_portal_summary for the portal), the portal's locked summaries, the
 * pictures of each article (read_news_content_pic), and the portal's tabs
 * (read_portal_tab_custom), which the portal handles as PictureRequest records. A summary row is
 * keyed by its id (SID); SNextID links it to the next summary of its channel in list order.
 */
public class PageInfoMapper {
    /**
     * SUMMARY and PORTAL share the summary columns, so table() can point the same query at either
     * one.
     */
    static final String SUMMARY = "read_summary";
    static final String PORTAL = "read_portal_summary";
    static final String LOCKED = "read_portal_locked_summary";
    static final String CHANNEL = "read_channel";
    static final String TABS = "read_portal_tab_custom";
    static final String PICS = "read_news_content_pic";
    static final String SUBSCRIPTIONS = "read_table_subscriptions";
    /** Read rows older than this are dropped by autoClean. */
    static final long CLEAN_AGE_MS = 7L * 24 * 60 * 60 * 1000;

    /**
     * The names fromCursor and toValues use must match these columns.
     */
    public static final String[] readSummaryColumns = {"ID", "CID", "SID", "STitle", "SDescrib", "SPublicTime", "SFrom",
            "SImageUrl", "SOrder", "SNextID", "SIsCreatePage", "iType", "SIsRead", "iISOfflineDownload",
            "iToupaiExpiredTime", "iToupaiPriority", "iPicWidth", "iPicHeight", "SStatic", "iFlagType", "iCommitNum", "iIsAd"};
    public static final String[] readChannelColumns = {"ID", "AppID", "CID", "CName", "COrder", "CIconUrl", "CDescrib",
            "CFrom", "CIsOffline", "CHeadJsUrl", "CTailJsUrl"};
    /**
     * The summary columns plus the portal's schedule, hot and focus fields; of these extras
     * fromCursor reads only iPortalBeginTime and iPortalEndTime.
     */
    public static final String[] readPortalSummaryColumns = {"ID", "CID", "SID", "STitle", "SDescrib", "SPublicTime",
            "SFrom", "SImageUrl", "SOrder", "SNextID", "SIsCreatePage", "iType", "SIsRead", "iISOfflineDownload",
            "iToupaiExpiredTime", "iToupaiPriority", "iPicWidth", "iPicHeight", "iPortalBeginTime", "iPortalEndTime",
            "sPortalChannelId", "sPortalIsHot", "sPortalChannelUrl", "sPortalHotExpirationTime", "SStatic",
            "iPortalFocusType", "iPortalFocusTime", "iFlagType", "iPortalFocusIconType", "iPortalFocusIconName",
            "iPortalFocusGroupId", "iCommitNum", "iIsAd"};
    /**
     * toTab and tabValues map each of these eleven columns onto a PictureRequest field.
     */
    public static final String[] readPortalTabCustomColumns = {"sPortalTabName", "sPortalTabCid", "sPortalTabShowType",
            "sPortalTabSubType", "sPortalTabSnapUrl", "sPortalTabSelected", "sPortalTabLocked", "sPortalTabPosition",
            "sPortalTabFromId", "sPortalTabNewsType", "sPortalTabQbUrl"};
    /**
     * The portal columns plus a position and an expiration time; saveLockedItems fills the
     * position from channelId.
     */
    public static final String[] readPortalLockedSummaryColumns = {"ID", "CID", "SID", "STitle", "SDescrib",
            "SPublicTime", "SFrom", "SImageUrl", "SOrder", "SNextID", "SIsCreatePage", "iType", "SIsRead",
            "iISOfflineDownload", "iToupaiExpiredTime", "iToupaiPriority", "iPicWidth", "iPicHeight",
            "iPortalBeginTime", "iPortalEndTime", "sPortalChannelId", "sPortalIsHot", "sPortalChannelUrl",
            "sPortalHotExpirationTime", "SStatic", "read_portal_locked_position", "read_portal_locked_expiration_time",
            "iFlagType", "iCommitNum", "iIsAd"};
    public static final String[] readNewsContentPicColumns = {"ID", "SID", "NewsPicUrl", "NewsPicDes", "NewsPicOriUrl"};
    public static final String[] readTableSubscriptionsColumns = {"ID", "subscription_url", "subscription_image_url",
            "subscription_title", "subscription_description", "subscription_added_time",
            "subscription_recent_news_title", "subscription_recent_news_time", "subscription_cid", "subscription_appid"};

    /** Discovery list and portal description as the server last sent them. */
    private String discovery = "";
    private String portalInfo = "";

    /**
     * Every method here reaches the database through this singleton.
     */
    static MainDatabase db() {
        return MainDatabase.getInstance();
    }

    /**
     * Callers pass the same flag on to fromCursor and toValues, so the portal-only columns are
     * read and written only on the portal table.
     */
    static String table(boolean portal) {
        return portal ? PORTAL : SUMMARY;
    }

    // ---------------------------------------------------------------- whole store

    /** Empties every reader table (user data wipe). */
    public static void clear() {
        // clearDatabase runs first, so articles and pictures go along with the channels, tabs and
        // subscriptions.
        clearDatabase();
        db().clearTable(CHANNEL);
        db().clearTable(TABS);
        db().clearTable(SUBSCRIPTIONS);
    }

    /** Drops the cached articles and their pictures; tabs and subscriptions stay. */
    public static void clearDatabase() {
        // Pictures are keyed only by SID, so they are cleared together with the summaries they
        // belong to.
        db().clearTable(SUMMARY);
        db().clearTable(PORTAL);
        db().clearTable(LOCKED);
        db().clearTable(PICS);
    }

    /**
     * Drops read summaries published more than a week ago, then the pictures of articles that no
     * summary holds any more.
     */
    public static void autoClean() {
        // One clock reading serves the whole pass. With CLEAN_AGE_MS at 7 × 24 × 60 × 60 × 1000 =
        // 604,800,000 ms, a read row published 8 days before now is deleted and one published 6
        // days before is kept.
        long now = System.currentTimeMillis();
        for (String t : new String[]{SUMMARY, PORTAL}) {
            // Only read rows are candidates; an unread summary stays however old it is.
            Cursor c = db().query(t, new String[]{"SID", "SPublicTime"}, "SIsRead=1", null, null);
            try {
                while (c.moveToNext()) {
                    // Age is measured from SPublicTime as ChannelInfo.parseTime reads it, not from
                    // when the row was stored.
                    if (now - ChannelInfo.parseTime(c.getString(1)) > CLEAN_AGE_MS) {
                        db().delete(t, "SID=?", new String[]{String.valueOf(c.getLong(0))});
                    }
                }
            } finally {
                c.close();
            }
        }
        // This runs after both summary tables are pruned, so a picture survives as long as either
        // table still holds its SID.
        db().execSQL("DELETE FROM " + PICS + " WHERE SID NOT IN (SELECT SID FROM " + SUMMARY
                + ") AND SID NOT IN (SELECT SID FROM " + PORTAL + ")");
    }

    // ---------------------------------------------------------------- summaries

    /** The article of a summary row. */
    public static ReadArticleInfo fromCursor(Cursor c, boolean portal) {
        ReadArticleInfo info = new ReadArticleInfo();
        // SID serves as the numeric timestamp and, turned into text, as the article id.
        info.timestamp = c.getLong(c.getColumnIndex("SID"));
        info.articleId = String.valueOf(info.timestamp);
        info.category = c.getString(c.getColumnIndex("CID"));
        info.title = nonNull(c.getString(c.getColumnIndex("STitle")));
        info.summary = nonNull(c.getString(c.getColumnIndex("SDescrib")));
        // toValues writes SPublicTime as text in the yyyy-MM-dd HH:mm:ss pattern; it is parsed
        // back to a time here.
        info.lastModified = ChannelInfo.parseTime(c.getString(c.getColumnIndex("SPublicTime")));
        info.sourceName = nonNull(c.getString(c.getColumnIndex("SFrom")));
        info.imageUrl = nonNull(c.getString(c.getColumnIndex("SImageUrl")));
        // the list and article views read the title from coverImage, and the abstract from tagName
        info.coverImage = info.title;
        info.tagName = info.summary;
        // Several columns land on differently named fields: iToupaiExpiredTime in rank, iFlagType
        // in flagCount, iCommitNum in viewCount. toValues writes the same pairs back, so change
        // the two together.
        info.position = c.getInt(c.getColumnIndex("SOrder"));
        info.articleType = c.getInt(c.getColumnIndex("iType"));
        // toValues never writes SIsRead, so rewriting a row through saveItems keeps its read
        // state.
        info.loadState = c.getInt(c.getColumnIndex("SIsRead"));
        info.rank = c.getInt(c.getColumnIndex("iToupaiExpiredTime"));
        info.priority = c.getInt(c.getColumnIndex("iToupaiPriority"));
        info.linkUrl = nonNull(c.getString(c.getColumnIndex("SStatic")));
        info.flagCount = c.getInt(c.getColumnIndex("iFlagType"));
        info.viewCount = c.getInt(c.getColumnIndex("iCommitNum"));
        // The column check lets the portal flag come with a cursor that lacks the portal columns;
        // getColumnIndex gives -1 there, and startTime and endTime keep their defaults.
        if (portal && c.getColumnIndex("iPortalBeginTime") >= 0) {
            info.startTime = c.getLong(c.getColumnIndex("iPortalBeginTime"));
            info.endTime = c.getLong(c.getColumnIndex("iPortalEndTime"));
        }
        return info;
    }

    /**
     * Android's query binding rejects a null selection argument, so arguments go through this;
     * text read into objects is made non-null the same way.
     */
    static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * SIsRead and SIsCreatePage are left out, so an update keeps whatever the row held; nextId
     * becomes SNextID, and portal adds the schedule columns.
     */
    static ContentValues toValues(ReadArticleInfo info, long nextId, boolean portal) {
        ContentValues v = new ContentValues();
        v.put("CID", info.category);
        v.put("SID", info.timestamp);
        v.put("STitle", info.title);
        v.put("SDescrib", info.summary);
        // Written in the pattern that fromCursor's ChannelInfo.parseTime reads back.
        v.put("SPublicTime", ChannelInfo.formatTime(info.lastModified, "yyyy-MM-dd HH:mm:ss"));
        v.put("SFrom", info.sourceName);
        v.put("SImageUrl", info.imageUrl);
        v.put("SOrder", info.position);
        v.put("SNextID", nextId);
        v.put("iType", info.articleType);
        v.put("iToupaiExpiredTime", info.rank);
        v.put("iToupaiPriority", info.priority);
        v.put("SStatic", info.linkUrl);
        v.put("iFlagType", info.flagCount);
        v.put("iCommitNum", info.viewCount);
        if (portal) {
            v.put("iPortalBeginTime", info.startTime);
            v.put("iPortalEndTime", info.endTime);
        }
        return v;
    }

    /**
     * Stores the summaries in list order, each linked to the one after it. With replace, a row
     * that is already stored is rewritten; without, it is kept as it is.
     */
    public void saveItems(ArrayList<ReadArticleInfo> items, boolean portal, boolean replace) {
        String t = table(portal);
        for (int i = 0; i < items.size(); i++) {
            ReadArticleInfo info = items.get(i);
            // Each row points at the next item's id, and the last one points at 0: for ids 30, 20,
            // 10 the links are 30→20, 20→10, 10→0.
            long next = i + 1 < items.size() ? items.get(i + 1).timestamp : 0L;
            String[] args = {String.valueOf(info.timestamp)};
            // One existence check per row. An id that repeats within items is inserted the first
            // time, and on its second appearance it is rewritten or kept by the same replace rule.
            if (count(t, "SID=?", String.valueOf(info.timestamp)) > 0) {
                if (replace) {
                    db().update(t, toValues(info, next, portal), "SID=?", args);
                }
            } else {
                db().insert(t, toValues(info, next, portal));
            }
        }
    }

    /** Replaces the locked summaries of the portal page urlSum; true when any were stored. */
    public boolean saveLockedItems(ArrayList<ReadArticleInfo> items, boolean portal, String urlSum) {
        // The page's earlier locked rows are deleted first, so an empty list clears them and the
        // method returns false.
        clearLockedItems(urlSum);
        for (int i = 0; i < items.size(); i++) {
            // Locked rows carry no link (SNextID 0) and always get the portal columns; the page
            // address and the item's channelId, stored as its position, identify them.
            ContentValues v = toValues(items.get(i), 0L, true);
            v.put("sPortalChannelUrl", urlSum);
            v.put("read_portal_locked_position", items.get(i).channelId);
            db().insert(LOCKED, v);
        }
        return !items.isEmpty();
    }

    /** The locked summaries of the portal page urlSum, each with its place in channelId. */
    public ArrayList<ReadArticleInfo> getLockedItems(String urlSum) {
        ArrayList<ReadArticleInfo> items = new ArrayList<ReadArticleInfo>();
        // Ordering by the stored position returns items in the places saved from channelId, which
        // the loop puts back onto channelId.
        Cursor c = db().query(LOCKED, null, "sPortalChannelUrl=?", new String[]{nonNull(urlSum)},
                "read_portal_locked_position ASC");
        try {
            while (c.moveToNext()) {
                ReadArticleInfo info = fromCursor(c, true);
                info.channelId = c.getInt(c.getColumnIndex("read_portal_locked_position"));
                items.add(info);
            }
        } finally {
            c.close();
        }
        return items;
    }

    public void clearLockedItems(String urlSum) {
        db().delete(LOCKED, "sPortalChannelUrl=?", new String[]{nonNull(urlSum)});
    }

    /** The rows of a channel, newest first; beforeSid keeps only ids below the given one. */
    public Cursor queryRows(String cid, String sid, boolean portal) {
        // Only an all-digit sid narrows the query; an empty or non-numeric one returns the whole
        // channel.
        if (!TextUtils.isEmpty(sid) && TextUtils.isDigitsOnly(sid)) {
            return db().query(table(portal), null, "CID=? AND SID<?", new String[]{nonNull(cid), sid}, "SID DESC");
        }
        return db().query(table(portal), null, "CID=?", new String[]{nonNull(cid)}, "SID DESC");
    }

    /** The summaries of the channel, in list order. */
    public Cursor querySummaries(String cid) {
        // Ordered by SOrder, the server's list order, not by id as queryRows is.
        return db().query(SUMMARY, null, "CID=?", new String[]{nonNull(cid)}, "SOrder ASC");
    }

    public void deleteSummaries(String cid) {
        db().delete(SUMMARY, "CID=?", new String[]{nonNull(cid)});
    }

    /** Deletes the channel's rows; true when any were there. */
    public boolean deleteNewsRows(String cid, boolean portal) {
        // delete returns the number of rows removed.
        return db().delete(table(portal), "CID=?", new String[]{nonNull(cid)}) > 0;
    }

    /**
     * Deletes from both tables, since the caller need not know which one holds the id; the
     * article's pictures stay until autoClean finds no summary for them.
     */
    public void removeSummary(Long sid) {
        for (String t : new String[]{SUMMARY, PORTAL}) {
            db().delete(t, "SID=?", new String[]{String.valueOf(sid)});
        }
    }

    /** A toupai summary is taken out of its channel's list order. */
    public void markToupaiSummary(Long sid) {
        // Only read_summary is marked; fromCursor then reports flagCount 1 for the row.
        ContentValues v = new ContentValues();
        v.put("iFlagType", 1);
        db().update(SUMMARY, v, "SID=?", new String[]{String.valueOf(sid)});
    }

    public boolean hasSummary(Long sid) {
        // A null or 0 id counts as absent without a query; 0 is also the SNextID of a list's last
        // item.
        return sid != null && sid.longValue() != 0L
                && (count(SUMMARY, "SID=?", String.valueOf(sid)) > 0 || count(PORTAL, "SID=?", String.valueOf(sid)) > 0);
    }

    /** The id stored after sid in its channel, or 0 when there is none. */
    public Long getNextId(long sid) {
        // Reads the link that saveItems wrote, from read_summary only; firstLong gives 0 both for
        // a last item and for an unknown sid.
        return Long.valueOf(firstLong("SELECT SNextID FROM " + SUMMARY + " WHERE SID=?", String.valueOf(sid)));
    }

    public Long getNextId(Long sid) {
        // A null id is looked up as 0.
        return getNextId(sid == null ? 0L : sid.longValue());
    }

    /** The first id of the channel stored below sid, or 0. */
    public Long getSummaryTime(long sid, String cid) {
        // The MAX of the lower ids is the nearest older one: for ids 10, 20, 30 and sid 25 it
        // gives 20. Below 10 the MAX is NULL, which firstLong turns into 0.
        return Long.valueOf(firstLong("SELECT MAX(SID) FROM " + SUMMARY + " WHERE CID=? AND SID<?", nonNull(cid), String.valueOf(sid)));
    }

    public Long getSummaryTime(Long sid, String cid) {
        return getSummaryTime(sid == null ? 0L : sid.longValue(), cid);
    }

    /** The first id of the channel stored above sid, or 0. */
    public long getNextSummaryTime(Long sid, String cid) {
        // The MIN of the higher ids: for ids 10, 20, 30 and sid 25 it gives 30, and above 30 it
        // gives 0.
        return firstLong("SELECT MIN(SID) FROM " + SUMMARY + " WHERE CID=? AND SID>?", nonNull(cid), String.valueOf(sid));
    }

    /** Rows of the channel with from < SID < to. */
    public int countBetween(String cid, long from, long to) {
        // Both ends are exclusive: for ids 10, 20, 30 with from 10 and to 30, the count is 1.
        return count(SUMMARY, "CID=? AND SID>? AND SID<?", nonNull(cid), String.valueOf(from), String.valueOf(to));
    }

    /** Rows of the channel with SID >= from. */
    public int countAfter(String cid, long from) {
        // Inclusive at from: for ids 10, 20, 30 with from 20, the count is 2.
        return count(SUMMARY, "CID=? AND SID>=?", nonNull(cid), String.valueOf(from));
    }

    /**
     * Reads column 0 of the first row; no row, or a NULL such as MAX and MIN give over no rows,
     * yields 0. The cursor is closed on every path.
     */
    static long firstLong(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }

    static int count(String table, String where, String... args) {
        // where is pasted into the SQL text; every caller here passes a fixed clause with ?
        // placeholders and puts the values in args.
        return (int) firstLong("SELECT COUNT(*) FROM " + table + " WHERE " + where, args);
    }

    static String firstString(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            // Returns null when no row matches, unlike firstLong's 0; a stored NULL also comes
            // back as null.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Ids of the channel below topId, newest first, at most count. */
    public ArrayList<Long> getNextIds(String cid, Long topId, int count) {
        return getNextIdsForUrls(new String[]{cid}, topId, count);
    }

    /**
     * Channels are queried in turn, each limited to count rows, and the list stops at count in
     * total, so earlier channels fill it first. With count 3 and channels holding 5 and 4 older
     * ids, all 3 come from the first channel.
     */
    public ArrayList<Long> getNextIdsForUrls(String[] cids, Long topId, int count) {
        ArrayList<Long> ids = new ArrayList<Long>();
        for (String cid : cids) {
            // A null or non-positive topId means no upper bound.
            long below = topId != null && topId.longValue() > 0 ? topId.longValue() : Long.MAX_VALUE;
            // This overload of the platform query takes the row limit as its last argument.
            Cursor c = db().getSQLiteDatabase().query(SUMMARY, new String[]{"SID"}, "CID=? AND SID<?",
                    new String[]{nonNull(cid), String.valueOf(below)}, null, null, "SID DESC", String.valueOf(count));
            try {
                while (c.moveToNext() && ids.size() < count) {
                    ids.add(c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        return ids;
    }

    /** Ids of the channel from sid on, in list order. */
    public ArrayList<Long> getIdsForUrl(String cid, Long sid) {
        ArrayList<Long> ids = new ArrayList<Long>();
        // Filters by id but orders by SOrder, so the result follows list order, not id order; a
        // null sid is compared as 0.
        Cursor c = db().query(SUMMARY, new String[]{"SID"}, "CID=? AND SID>=?",
                new String[]{nonNull(cid), String.valueOf(sid == null ? 0L : sid)}, "SOrder ASC");
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /** Marks the summaries as laid out into pages (state 1) or not (0). */
    public void markIds(ArrayList<Long> ids, int state, boolean portal) {
        // The same values object serves every id, with one update per id.
        ContentValues v = new ContentValues();
        v.put("SIsCreatePage", state);
        for (Long id : ids) {
            db().update(table(portal), v, "SID=?", new String[]{String.valueOf(id)});
        }
    }

    public boolean isCachedId(String cid) {
        // True only for a stored tab whose selected flag is set: toTab loads sPortalTabSelected
        // into useProxy.
        PictureRequest tab = getRecord(cid);
        return tab != null && tab.useProxy;
    }

    /** The newest id of the channel, 0 when none is stored. */
    public Long getSummaryId(String cid, boolean portal) {
        // MAX over no rows is NULL, which firstLong returns as 0.
        return Long.valueOf(firstLong("SELECT MAX(SID) FROM " + table(portal) + " WHERE CID=?", nonNull(cid)));
    }

    /** The article address of the summary. */
    public String getSummaryUrl(Long sid, boolean portal) {
        // SStatic holds the article address; fromCursor loads it into linkUrl.
        return firstString("SELECT SStatic FROM " + table(portal) + " WHERE SID=?", String.valueOf(sid));
    }

    public String getSummaryDesc(String sid) {
        return firstString("SELECT SDescrib FROM " + SUMMARY + " WHERE SID=?", nonNull(sid));
    }

    public String getSummaryAuthor(String sid) {
        return firstString("SELECT SFrom FROM " + SUMMARY + " WHERE SID=?", nonNull(sid));
    }

    public String getNewsSummary(String sid, boolean portal) {
        return firstString("SELECT STitle FROM " + table(portal) + " WHERE SID=?", nonNull(sid));
    }

    public String getNewsTime(String sid) {
        return firstString("SELECT SPublicTime FROM " + SUMMARY + " WHERE SID=?", nonNull(sid));
    }

    public String getNewsExtra(String sid) {
        return firstString("SELECT SStatic FROM " + SUMMARY + " WHERE SID=?", nonNull(sid));
    }

    public int getNewsPosition(String sid) {
        return (int) firstLong("SELECT SOrder FROM " + SUMMARY + " WHERE SID=?", nonNull(sid));
    }

    /** Title and source of the summary, in that order. */
    public String[] getNewsUrls(String sid) {
        // Both parts come from read_summary only, and nonNull keeps each one non-null even for an
        // unknown sid.
        return new String[]{nonNull(getNewsSummary(sid, false)), nonNull(getSummaryAuthor(sid))};
    }

    public CidSummaryId getCidSummary(long cid) {
        // The channel's newest id, turned into text, or "" when the channel has none.
        long id = getSummaryId(String.valueOf(cid), false);
        CidSummaryId result = new CidSummaryId();
        result.summaryId = id == 0L ? "" : String.valueOf(id);
        return result;
    }

    /** The summary row as the list and article page show it, or null when it is not stored. */
    public ReadItemData getNewsStatus(Long sid) {
        // Goes through getReadRecord, so a row from either summary table qualifies.
        ReadArticleInfo info = getReadRecord(String.valueOf(sid));
        if (info == null) {
            return null;
        }
        ReadItemData data = new ReadItemData();
        data.title = info.title;
        data.summary = info.summary;
        data.url = info.linkUrl;
        data.iconUrl = info.imageUrl;
        data.sourceName = info.sourceName;
        data.publishTime = info.lastModified;
        data.mode = info.articleType;
        return data;
    }

    /** The stored summary of the id, from either summary table, or null. */
    public ReadArticleInfo getReadRecord(String sid) {
        ArrayList<ReadArticleInfo> items = getReadItems(sid);
        // When both tables hold the id, the read_summary row wins, because getReadItems reads that
        // table first.
        return items.isEmpty() ? null : items.get(0);
    }

    /** The stored summary of the id, or an empty one when it is not stored (its content is still to fetch). */
    public ReadArticleInfo getReadItem(String sid) {
        ReadArticleInfo info = getReadRecord(sid);
        // Callers always get an object back; an unknown id gives a fresh ReadArticleInfo with
        // default fields.
        return info == null ? new ReadArticleInfo() : info;
    }

    public ArrayList<ReadArticleInfo> getReadItems(String sid) {
        ArrayList<ReadArticleInfo> items = new ArrayList<ReadArticleInfo>();
        // read_summary first, then read_portal_summary, with each row read under its table's
        // portal flag.
        for (boolean portal : new boolean[]{false, true}) {
            Cursor c = db().query(table(portal), null, "SID=?", new String[]{nonNull(sid)}, null);
            try {
                while (c.moveToNext()) {
                    items.add(fromCursor(c, portal));
                }
            } finally {
                c.close();
            }
        }
        return items;
    }

    /** The newest summaries that are not read yet, as list items. */
    public LinkedList<ReadItem> getRecommendList() {
        LinkedList<ReadItem> list = new LinkedList<ReadItem>();
        // The 20 highest ids among the unread rows of read_summary only.
        Cursor c = db().getSQLiteDatabase().query(SUMMARY, null, "SIsRead=0", null, null, null, "SID DESC", "20");
        try {
            while (c.moveToNext()) {
                ReadArticleInfo info = fromCursor(c, false);
                ReadItem item = new ReadItem();
                item.itemId = info.timestamp;
                item.headline = info.title;
                item.author = info.sourceName;
                item.cover = info.imageUrl;
                item.publishTime = info.lastModified;
                item.content = info.summary;
                item.type = info.articleType;
                item.url = info.linkUrl;
                list.add(item);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void markNewsRead(String sid, boolean portal) {
        ContentValues v = new ContentValues();
        v.put("SIsRead", 1);
        db().update(table(portal), v, "SID=?", new String[]{nonNull(sid)});
    }

    public void markSummaryRead(Long sid, String cid) {
        markNewsRead(String.valueOf(sid), false);
    }

    /** Sets the read state of the summary whose address is url. */
    public void updateReadState(int state, String url, int sid) {
        ContentValues v = new ContentValues();
        v.put("SIsRead", state);
        // A non-negative sid selects by id and ignores url; a negative one, such as -1, selects
        // every row whose SStatic equals url.
        if (sid >= 0) {
            db().update(SUMMARY, v, "SID=?", new String[]{String.valueOf(sid)});
        } else {
            db().update(SUMMARY, v, "SStatic=?", new String[]{nonNull(url)});
        }
    }

    /** Summaries of the channel that are read. */
    public int getReadCount(String cid) {
        return count(SUMMARY, "SIsRead=1 AND CID=?", nonNull(cid));
    }

    /**
     * Each count is written to both summary tables; a table without the id simply updates no rows.
     */
    public void saveCommentCounts(ArrayList<CommentSum> sums) {
        for (CommentSum sum : sums) {
            ContentValues v = new ContentValues();
            v.put("iCommitNum", sum.commentCount);
            for (String t : new String[]{SUMMARY, PORTAL}) {
                db().update(t, v, "SID=?", new String[]{String.valueOf(sum.summaryId)});
            }
        }
    }

    /** The channel ids that have summaries, as stored. */
    public HashSet<String> getCids() {
        HashSet<String> cids = new HashSet<String>();
        for (String t : new String[]{SUMMARY, PORTAL}) {
            Cursor c = db().rawQuery("SELECT DISTINCT CID FROM " + t, null);
            try {
                while (c.moveToNext()) {
                    cids.add(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        // Rows with no CID add null to the set; it is dropped here.
        cids.remove(null);
        return cids;
    }

    /** The stored channel ids that are numbers. */
    public ArrayList<Long> getNumericCids() {
        ArrayList<Long> ids = new ArrayList<Long>();
        for (String cid : getCids()) {
            // Ids that don't parse take the -1 fallback and are left out, as are negative numbers.
            long id = StringUtils.parseLong(cid, -1L);
            if (id >= 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** The summary ids of the channel, in list order. */
    public LinkedList<String> getNewsIds(String cid) {
        LinkedList<String> ids = new LinkedList<String>();
        // Starting from 0 takes every non-negative id of the channel, in SOrder.
        for (Long id : getIdsForUrl(cid, 0L)) {
            ids.add(String.valueOf(id));
        }
        return ids;
    }

    // ---------------------------------------------------------------- article contents and pictures

    /** Stores the article's title and source on its summary, adding the summary when absent. */
    public void saveContent(BaseContent content, boolean portal, boolean replace) {
        // Looks in both tables. An unknown id gets a blank record carrying only its id; a known
        // one is left as it is unless replace is set.
        ReadArticleInfo info = getReadRecord(String.valueOf(content.id));
        if (info == null) {
            info = new ReadArticleInfo();
            info.timestamp = content.id;
        } else if (!replace) {
            return;
        }
        // Only title and source change; the other fields keep their stored values, or their
        // defaults for a new record.
        info.title = content.title;
        info.sourceName = content.source;
        ArrayList<ReadArticleInfo> one = new ArrayList<ReadArticleInfo>();
        one.add(info);
        String[] sidArgs = {String.valueOf(info.timestamp)};
        // saveItems with a single item writes SNextID 0, so the existing link is read first and
        // put back afterwards; without this, a row linked 30→20 would end up 30→0.
        long next = firstLong("SELECT SNextID FROM " + table(portal) + " WHERE SID=?", sidArgs);
        // replace is already settled above, so the row is always rewritten here.
        saveItems(one, portal, true);
        if (next != 0L) {
            ContentValues link = new ContentValues();
            link.put("SNextID", next);
            db().update(table(portal), link, "SID=?", sidArgs);
        }
        // Picture addresses are joined with '|', the form savePictures splits: two pictures a and
        // b become "a|b".
        if (content.pictures != null) {
            StringBuilder urls = new StringBuilder();
            for (CoolReadPic pic : content.pictures) {
                urls.append(urls.length() > 0 ? "|" : "").append(pic.url);
            }
            savePictures(content.id, urls.toString(), replace);
        }
    }

    public void saveContents(ArrayList<Content> contents, boolean portal) {
        for (Content content : contents) {
            if (content != null && content.baseContent != null) {
                // Runs with replace, then the content's own picture string, when present, replaces
                // the pictures saveContent just stored from the base content.
                saveContent(content.baseContent, portal, true);
                if (!TextUtils.isEmpty(content.pictures)) {
                    savePictures(content.baseContent.id, content.pictures, true);
                }
            }
        }
    }

    /** Stores the article's pictures, given as addresses separated by '|'. */
    public void savePictures(long sid, String pictures, boolean replace) {
        String[] args = {String.valueOf(sid)};
        // Existing pictures are kept as they are without replace, or all deleted and written again
        // with it; the lists are never merged.
        if (count(PICS, "SID=?", String.valueOf(sid)) > 0) {
            if (!replace) {
                return;
            }
            db().delete(PICS, "SID=?", args);
        }
        // TextUtils.split takes a regular expression, hence the escaped bar; empty pieces, such as
        // the one in "a||b", are skipped.
        for (String url : TextUtils.split(nonNull(pictures), "\\|")) {
            if (!TextUtils.isEmpty(url)) {
                ContentValues v = new ContentValues();
                v.put("SID", sid);
                v.put("NewsPicUrl", url);
                v.put("NewsPicOriUrl", url);
                db().insert(PICS, v);
            }
        }
    }

    /** The picture rows of the article. */
    public Cursor queryNews(String sid, boolean portal) {
        // Pictures of both summary tables share one table keyed by SID, so the portal flag doesn't
        // change the query.
        return db().query(PICS, null, "SID=?", new String[]{nonNull(sid)}, "ID ASC");
    }

    /** The pictures of the article as gallery entries. */
    public LinkedList<ReadMeta> getNewsPics(String sid) {
        LinkedList<ReadMeta> pics = new LinkedList<ReadMeta>();
        Cursor c = queryNews(sid, false);
        try {
            while (c.moveToNext()) {
                ReadMeta meta = new ReadMeta();
                meta.title = c.getString(c.getColumnIndex("NewsPicDes"));
                meta.imageUrl = c.getString(c.getColumnIndex("NewsPicUrl"));
                meta.linkUrl = c.getString(c.getColumnIndex("NewsPicOriUrl"));
                pics.add(meta);
            }
        } finally {
            c.close();
        }
        return pics;
    }

    /** The version the stored article has: its picture count, or "" when it must be fetched anew. */
    public String getContentVersion(long sid, boolean needUpdate) {
        // With needUpdate, the empty version asks for a fresh fetch; otherwise it is the stored
        // picture count, such as "3" for three pictures or "0" for none.
        return needUpdate ? "" : String.valueOf(count(PICS, "SID=?", String.valueOf(sid)));
    }

    // ---------------------------------------------------------------- portal tabs

    static PictureRequest toTab(Cursor c) {
        // Tab columns go into PictureRequest fields with unrelated names: the name in url, the
        // channel id in referUrl, selected in useProxy, locked in needHttpHeader, position in
        // retryCount, the reader address in extraData. tabValues writes the same pairs back.
        PictureRequest tab = new PictureRequest();
        tab.url = nonNull(c.getString(c.getColumnIndex("sPortalTabName")));
        tab.referUrl = nonNull(c.getString(c.getColumnIndex("sPortalTabCid")));
        tab.requestType = c.getInt(c.getColumnIndex("sPortalTabShowType"));
        tab.sizeLimit = c.getInt(c.getColumnIndex("sPortalTabSubType"));
        tab.httpHeader = nonNull(c.getString(c.getColumnIndex("sPortalTabSnapUrl")));
        // Any non-zero value counts as set; tabValues writes only 1 or 0.
        tab.useProxy = c.getInt(c.getColumnIndex("sPortalTabSelected")) != 0;
        tab.needHttpHeader = c.getInt(c.getColumnIndex("sPortalTabLocked")) != 0;
        tab.retryCount = c.getInt(c.getColumnIndex("sPortalTabPosition"));
        tab.qGuid = nonNull(c.getString(c.getColumnIndex("sPortalTabFromId")));
        tab.appId = c.getInt(c.getColumnIndex("sPortalTabNewsType"));
        tab.extraData = nonNull(c.getString(c.getColumnIndex("sPortalTabQbUrl")));
        return tab;
    }

    static ContentValues tabValues(PictureRequest tab) {
        ContentValues v = new ContentValues();
        v.put("sPortalTabName", tab.url);
        v.put("sPortalTabCid", tab.referUrl);
        v.put("sPortalTabShowType", tab.requestType);
        v.put("sPortalTabSubType", tab.sizeLimit);
        v.put("sPortalTabSnapUrl", tab.httpHeader);
        v.put("sPortalTabSelected", tab.useProxy ? 1 : 0);
        v.put("sPortalTabLocked", tab.needHttpHeader ? 1 : 0);
        v.put("sPortalTabPosition", tab.retryCount);
        v.put("sPortalTabFromId", tab.qGuid);
        v.put("sPortalTabNewsType", tab.appId);
        v.put("sPortalTabQbUrl", tab.extraData);
        return v;
    }

    /**
     * where goes into the query with no arguments; callers pass a fixed clause, or null for all
     * rows. Rows come back in position order.
     */
    LinkedList<PictureRequest> tabs(String where) {
        LinkedList<PictureRequest> list = new LinkedList<PictureRequest>();
        Cursor c = db().query(TABS, null, where, null, "sPortalTabPosition ASC");
        try {
            while (c.moveToNext()) {
                list.add(toTab(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Every portal tab. */
    public LinkedList<PictureRequest> getCachedList() {
        return tabs(null);
    }

    /** The tabs the user shows, in their order. */
    public LinkedList<PictureRequest> getSavedList() {
        return tabs("sPortalTabSelected=1");
    }

    /** The tabs the user can add, in their order. */
    public LinkedList<PictureRequest> getRecentList() {
        return tabs("sPortalTabSelected=0");
    }

    /** The tab of the channel id, or null. */
    public PictureRequest getRecord(String cid) {
        // Scans every tab and compares channel ids without regard to case; the first match in
        // position order wins.
        for (PictureRequest tab : getCachedList()) {
            if (tab.referUrl.equalsIgnoreCase(nonNull(cid))) {
                return tab;
            }
        }
        return null;
    }

    public boolean isCached(String cid) {
        return getRecord(cid) != null;
    }

    /** Whether a tab opens the given reader address. */
    public boolean hasUrl(String qbUrl) {
        return count(TABS, "sPortalTabQbUrl=?", nonNull(qbUrl)) > 0;
    }

    /** Stores the tabs, replacing those of the same channel id. */
    public void saveRecords(LinkedList<PictureRequest> tabs) {
        for (PictureRequest tab : tabs) {
            String[] args = {tab.referUrl};
            // update returns the number of rows changed; 0 means the channel has no tab yet, so
            // the tab is inserted.
            if (db().update(TABS, tabValues(tab), "sPortalTabCid=?", args) == 0) {
                db().insert(TABS, tabValues(tab));
            }
        }
    }

    /** The headline tab every portal starts with. */
    public void insertDefaultTab() {
        // Added only when no tab with that channel id exists, so a tab already stored keeps its
        // selected flag and position.
        if (isCached("10858")) {
            return;
        }
        PictureRequest tab = new PictureRequest();
        tab.url = "\u5934\u6761";
        tab.referUrl = "10858";
        // Through tabValues these two set the selected and locked columns.
        tab.useProxy = true;
        tab.needHttpHeader = true;
        tab.appId = 1;
        tab.extraData = "qb://ext/read?cid=10858&type=0&isPortal=1&newsType=1";
        LinkedList<PictureRequest> one = new LinkedList<PictureRequest>();
        one.add(tab);
        saveRecords(one);
    }

    public void savePortal(String portalInfo) {
        // Kept in memory on this instance only; null is stored as "".
        this.portalInfo = nonNull(portalInfo);
    }

    public void clearDiscovery() {
        discovery = "";
    }

    public void saveDiscovery(String discoveryList) {
        discovery = nonNull(discoveryList);
    }
}
