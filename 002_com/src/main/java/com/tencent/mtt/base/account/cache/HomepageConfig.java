/*
 * Holds the homepage navigation configuration in memory and converts it to and from one JSON array
 * whose objects use numeric-string keys. parseConfig reads the root array in a fixed slot order: a
 * version object, hot words, page groups, tabs, cards, and an optional layout object in slot 5.
 * Each part has a private parser and a matching build method, and toJsonString writes the same
 * layout back. loadConfig reads the stored text through BrowserFileHelper once per object and
 * deletes the navi file when parsing fails. clearConfig drops the parsed data and deletes that
 * file; getInstance returns a shared object, and newInstance returns a separate one.
 */
package com.tencent.mtt.base.account.cache;

import android.text.TextUtils;

import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.browser.homepage.HomeSiteList;
import com.tencent.mtt.browser.homepage.content.HomepageCard;
import com.tencent.mtt.browser.homepage.content.HotWord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页配置：版本号、热词、宫格导航、Tab、卡片列表
 */
public class HomepageConfig {
    /**
     * Shared object, created by the first getInstance call and reused after that.
     */
    private static HomepageConfig instance = null;
    public int version = 0; // 配置版本号
    public ArrayList<HotWord> shortcuts = null;
    public ArrayList<HomeSiteList> pageGroups = null; // 页面信息：标题、子标题、图标等
    public HomepageCard header = null; // 首页，全部网址头部的标题、子标题等
    public List<HistoryItem> tabs = null; // 每个Tab的数据：标题、链接
    public ArrayList<NaviCard> cards = null; // 卡片列表数据
    /**
     * Set before the file is read, so loadConfig reads the file at most once per object, even when
     * the read or the parse fails.
     */
    private boolean loadAttempted = false; // 是否已加载
    /**
     * Only loadConfig sets this, to the result of parseConfig; resetState clears it. getPageGroups
     * returns data only while it is true, so calling parseConfig directly does not make the page
     * groups available.
     */
    private boolean loaded = false; // 是否已解析

    /**
     * Read from key "62" of the first tabs element, where 1 means true and any other value means
     * false; written back as 1 or 0.
     */
    private boolean tabsEnabled = true; // tab 是否显示
    /**
     * -1 means no layout was given. toJsonString adds the optional sixth root slot only when this
     * is zero or more.
     */
    public int cardLayout = -1;

    private HomepageConfig() {
    }

    public static HomepageConfig getInstance() {
        if (instance == null) {
            instance = new HomepageConfig();
        }
        return instance;
    }

    /**
     * Builds one card from a JSON object. Keys "10" and "15" are required, and a missing one
     * throws JSONException, which fails the whole parseConfig. Every other key is optional, and a
     * missing one leaves the NaviCard default. Integer flags are compared with 1: "22" equal to 1
     * enables the switch, and "25" equal to 1 hides the header. Key "27" holds the
     * "id,text;id,text" entry list that NaviCard.parseEntries splits.
     */
    private NaviCard parseCard(JSONObject o) throws JSONException {
        NaviCard card = new NaviCard();
        card.id = o.getInt("10");
        card.name = o.getString("15");
        if (o.has("12")) card.type = o.getInt("12");

        if (o.has("18")) card.transientValue = o.getInt("18");
        if (o.has("19")) card.refreshTime = o.getInt("19");

        if (o.has("11")) card.title = o.getString("11");
        // The value of "13" is not read; it only marks that an icon exists. The icon is the URI
        // CardManager builds from this card, which by now holds the id, name, type, timing values
        // and title set above.
        if (o.has("13")) card.icon = CardManager.getCardFileUri(card);
        if (o.has("14")) card.summary = o.getString("14");
        if (o.has("16")) card.link = o.getString("16");
        if (o.has("21")) {
            card.switchText = o.getString("21");
        }
        if (o.has("22")) card.enabled = (o.getInt("22") == 1);
        if (o.has("17")) card.badge = o.getString("17");
        if (o.has("23")) card.weight = o.getInt("23");
        if (o.has("25")) card.showHeader = (o.getInt("25") == 1) ? false : true;
        if (o.has("26")) card.relatedCard = o.getInt("26");
        if (o.has("27")) {
            card.parseEntries(o.getString("27"));
        }
        return card;
    }

    /**
     * Replaces the hot word list with a new one. Each element must have "40" (text) and "42"
     * (rank), and "41" (url) is optional. Returns true for any array, including an empty one. A
     * malformed element throws and aborts parseConfig.
     */
    private boolean parseShortcuts(JSONArray hotwordArray) throws JSONException {
        shortcuts = new ArrayList<HotWord>();
        int count = hotwordArray.length();
        for (int i = 0; i < count; i++) {
            HotWord hotword = new HotWord();
            JSONObject jo = hotwordArray.getJSONObject(i);
            hotword.text = jo.getString("40");
            hotword.rank = jo.getInt("42");
            if (jo.has("41")) {
                hotword.url = jo.getString("41");
            }
            shortcuts.add(hotword);
        }
        return true;
    }

    public static HomepageConfig newInstance() {
        return new HomepageConfig();
    }

    /**
     * Element 0 is a header object, not a group. The header is replaced only when that object has
     * "51"; otherwise the previous header stays. Each later element is an array of cards that must
     * have "51" and "53", and each array is wrapped in a HomeSiteList. An empty input array throws
     * at getJSONObject(0). The method returns true only when at least one group follows the
     * header, so [{"51":"x"}] gives false and fails parseConfig.
     */
    private boolean parsePageGroups(JSONArray pagegroupArray) throws JSONException {
        ArrayList<HomeSiteList> pages = new ArrayList<HomeSiteList>();
        int count = pagegroupArray.length();

        JSONObject jo = pagegroupArray.getJSONObject(0);
        if (jo.has("51")) {
            header = new HomepageCard();
            header.title = jo.getString("51");
            if (jo.has("52")) {
                header.subtitle = jo.getString("52");
            }
            if (jo.has("54")) {
                header.reportTag = jo.getString("54");
            }
        }

        // Starts at 1 to skip the header slot read above.
        for (int i = 1; i < count; i++) {
            ArrayList<HomepageCard> pageGroup = new ArrayList<HomepageCard>();
            JSONArray items = pagegroupArray.getJSONArray(i);
            int itemCount = items.length();
            for (int j = 0; j < itemCount; j++) {
                HomepageCard card = new HomepageCard();
                JSONObject co = items.getJSONObject(j);
                card.title = co.getString("51");
                card.imageRes = co.getInt("53");
                if (co.has("52")) {
                    card.subtitle = co.getString("52");
                }
                if (co.has("54")) {
                    card.reportTag = co.getString("54");
                }
                pageGroup.add(card);
            }
            pages.add(new HomeSiteList(pageGroup));
        }
        pageGroups = pages;
        return (pages != null && pages.size() > 0);
    }

    /**
     * Element 0 holds settings (key "62"). Each later element becomes a HistoryItem, which needs
     * "51" as its url; "52", "60" and "61" are optional. Returns true even when only the settings
     * element exists, while an empty array throws.
     */
    private boolean parseTabs(JSONArray tabsArray) throws JSONException {
        List<HistoryItem> tabs = new ArrayList<HistoryItem>();
        int count = tabsArray.length();

        JSONObject jo = tabsArray.getJSONObject(0);
        if (jo.has("62")) {
            tabsEnabled = (jo.getInt("62") == 1) ? true : false;
        }

        for (int i = 1; i < count; i++) {
            HistoryItem item = new HistoryItem();
            jo = tabsArray.getJSONObject(i);
            item.url = jo.getString("51");
            if (jo.has("52")) {
                item.title = jo.getString("52");
            }
            if (jo.has("60")) {
                item.uid = jo.getString("60");
            }
            if (jo.has("61")) {
                item.hash = jo.getString("61");
            }
            tabs.add(item);
        }
        this.tabs = tabs;
        return true;
    }

    /**
     * Parses every element with parseCard. An empty cards array leaves an empty list and returns
     * false, which makes parseConfig report failure.
     */
    private boolean parseCards(JSONArray cardsArray) throws JSONException {
        ArrayList<NaviCard> cards = new ArrayList<NaviCard>();
        for (int i = 0, count = cardsArray.length(); i < count; i++) {
            NaviCard c = parseCard(cardsArray.getJSONObject(i));
            if (c != null) {
                cards.add(c);
            }
        }
        this.cards = cards;
        return (cards != null && cards.size() > 0);
    }

    /**
     * Writes the hot words back with the same keys parseShortcuts reads; a null list gives an
     * empty array.
     */
    private JSONArray buildShortcutsJson() throws JSONException {
        JSONArray hotwords = new JSONArray();
        int count = (shortcuts != null) ? shortcuts.size() : 0;
        for (int i = 0; i < count; i++) {
            HotWord hw = shortcuts.get(i);
            JSONObject item = new JSONObject();
            item.put("40", hw.text);
            item.put("41", hw.url);
            item.put("42", hw.rank);
            hotwords.put(item);
        }
        return hotwords;
    }

    /**
     * The header slot is always written, as an empty object when there is no header title. This
     * keeps the groups at index 1 and up, as parsePageGroups expects; reading an empty object
     * there leaves the header unchanged.
     */
    private JSONArray buildPageGroupsJson() throws JSONException {
        JSONArray array = new JSONArray();

        JSONObject item = new JSONObject();
        if ((header != null) && !TextUtils.isEmpty(header.title)) {
            item.put("51", header.title);
            if (!TextUtils.isEmpty(header.subtitle)) {
                item.put("52", header.subtitle);
            }
            if (!TextUtils.isEmpty(header.reportTag)) {
                item.put("54", header.reportTag);
            }
        }
        array.put(item);

        int count = (pageGroups != null) ? pageGroups.size() : 0;
        for (int i = 0; i < count; i++) {
            HomeSiteList pg = pageGroups.get(i);
            ArrayList<HomepageCard> cards = pg.getItems();
            int cardCount = (cards != null) ? cards.size() : 0;
            JSONArray cardsArray = new JSONArray();
            for (int j = 0; j < cardCount; j++) {
                HomepageCard card = cards.get(j);
                item = new JSONObject();
                item.put("51", card.title);
                item.put("52", card.subtitle);
                item.put("53", card.imageRes);
                item.put("54", card.reportTag);
                cardsArray.put(item);
            }
            array.put(cardsArray);
        }
        return array;
    }

    /**
     * The settings object goes first so that parseTabs finds it at index 0; uid and hash are
     * written only when they are non-empty.
     */
    private JSONArray buildTabsJson() throws JSONException {
        JSONArray tabsArray = new JSONArray();

        JSONObject item = new JSONObject();
        item.put("62", tabsEnabled ? 1 : 0);
        tabsArray.put(item);

        List<HistoryItem> tabs = this.tabs;
        int count = (tabs != null) ? tabs.size() : 0;
        for (int i = 0; i < count; i++) {
            HistoryItem historyItem = tabs.get(i);
            item = new JSONObject();
            item.put("51", historyItem.url);
            item.put("52", historyItem.title);
            if (!TextUtils.isEmpty(historyItem.uid)) {
                item.put("60", historyItem.uid);
            }
            if (!TextUtils.isEmpty(historyItem.hash)) {
                item.put("61", historyItem.hash);
            }
            tabsArray.put(item);
        }
        return tabsArray;
    }

    /**
     * Writes cards back in the layout parseCard reads, but omits optional keys that hold default
     * values. For example, a card with type 0, no title and weight 0 produces only "10", "15" and
     * the keys of its other set fields. "13" is written as a flag of 1, because parseCard rebuilds
     * the icon itself. "22" is written only together with "21". "25" appears only as 1, when the
     * header is hidden.
     */
    private JSONArray buildCardsJson() throws JSONException {
        JSONArray array = new JSONArray();
        int count = (cards != null) ? cards.size() : 0;
        for (int i = 0; i < count; i++) {
            NaviCard card = cards.get(i);
            JSONObject item = new JSONObject();
            item.put("10", card.id);
            item.put("15", card.name);
            if (card.type != 0) item.put("12", card.type);
            if (card.transientValue != 0) item.put("18", card.transientValue);
            if (card.refreshTime > 0) item.put("19", card.refreshTime);
            if (!TextUtils.isEmpty(card.title)) item.put("11", card.title);
            if (!TextUtils.isEmpty(card.icon)) item.put("13", 1);
            if (!TextUtils.isEmpty(card.summary)) item.put("14", card.summary);
            if (!TextUtils.isEmpty(card.link)) item.put("16", card.link);
            if (!TextUtils.isEmpty(card.switchText)) {
                item.put("21", card.switchText);
                item.put("22", card.enabled ? 1 : 0);
            }
            if (!TextUtils.isEmpty(card.badge)) item.put("17", card.badge);
            if (card.weight > 0) item.put("23", card.weight);
            if (!card.showHeader) item.put("25", (!card.showHeader) ? 1 : 0);
            if (card.relatedCard > 0) {
                item.put("26", card.relatedCard);
            }
            // Entries are stored as the encoded "key,value;" text under "27", which parseCard
            // hands back to parseEntries.
            String entries = card.encodeEntries();
            if (!TextUtils.isEmpty(entries)) {
                item.put("27", entries);
            }
            array.put(item);
        }
        return array;
    }

    /**
     * Clears the parsed lists and the loaded flag and resets cardLayout to -1. version, header and
     * loadAttempted keep their values, so a later loadConfig on this object does not read the file
     * again.
     */
    private void resetState() {
        shortcuts = null;
        pageGroups = null;
        tabs = null;
        cards = null;
        loaded = false;
        tabsEnabled = false;
        cardLayout = -1;
    }

    /**
     * Returns the groups only after a successful loadConfig and only for a card whose type is 3;
     * every other case returns null.
     */
    public ArrayList<HomeSiteList> getPageGroups(NaviCard card) {
        return (loaded && card != null && card.type == 3)
            ? pageGroups : null;
    }

    /**
     * Fills the fields from the root array. Each part is tried only while every earlier part
     * succeeded, but the getJSONArray calls still run, so a missing slot throws. Any exception
     * gives false, and parts parsed before the failure keep their new values, so the object can be
     * partly updated. An empty or null string returns false and changes nothing. A true result
     * needs at least one page group and one card.
     */
    public boolean parseConfig(String jsonConf) {
        boolean ret = false;
        if (!TextUtils.isEmpty(jsonConf)) {
            try {
                JSONArray wholeNavi = new JSONArray(jsonConf);
                int count = wholeNavi.length();

                // Starts as true so that the chain of && checks below runs the first parser.
                ret = true;
                // first array: Homepage version
                JSONObject jo = wholeNavi.getJSONObject(0);
                version = jo.getInt("1");
                JSONArray comp = wholeNavi.getJSONArray(1);
                ret = ret && parseShortcuts(comp);

                comp = wholeNavi.getJSONArray(2);
                ret = ret && parsePageGroups(comp);

                comp = wholeNavi.getJSONArray(3);
                ret = ret && parseTabs(comp);

                comp = wholeNavi.getJSONArray(4);
                ret = ret && parseCards(comp);

                // Slot 5 is optional. When it or key "63" is missing, cardLayout keeps its current
                // value.
                if (count > 5) {
                    jo = wholeNavi.getJSONObject(5);
                    if (jo.has("63")) {
                        cardLayout = jo.getInt("63");
                    }
                }
            } catch (Exception e) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Returns what BrowserFileHelper.isHomeNaviCached reports for the given text. Only when that
     * is false, the file from getHomeAppFile is deleted. The text, which may be null when it comes
     * from toJsonString, is passed through unchanged.
     */
    public boolean saveConfig(String conf) {
        boolean ret = BrowserFileHelper.isHomeNaviCached(conf);
        if (!ret) {
            File f = BrowserFileHelper.getHomeAppFile();
            if (f.exists()) {
                f.delete();
            }
        }
        return ret;
    }

    /**
     * Builds the same root layout that parseConfig reads, so the output can be parsed back. If a
     * JSONException occurs part way, the root keeps the slots added so far and is still
     * serialized. An OutOfMemoryError during toString returns null.
     */
    public String toJsonString() {
        JSONArray root = new JSONArray();
        try {
            JSONObject item = new JSONObject();
            item.put("1", version);
            root.put(item);

            root.put(buildShortcutsJson());
            root.put(buildPageGroupsJson());
            root.put(buildTabsJson());
            root.put(buildCardsJson());

            if (cardLayout >= 0) {
                item = new JSONObject();
                item.put("63", cardLayout);
                root.put(item);
            }
        } catch (Exception e) {
        }

        String conf = null;
        try {
            conf = root.toString();
        } catch (OutOfMemoryError e) {
        }
        return conf;
    }

    public boolean isLoaded() {
        return loaded;
    }

    // Only the first call loads; later calls report true.
    public boolean loadConfig() {
        // When the stored text is empty, loaded stays false and false is returned. When parsing
        // fails, the navi file is deleted, so the same text is not stored on for later reads.
        boolean ret = true;
        if (!loadAttempted) {
            loadAttempted = true;
            long start = System.currentTimeMillis();
            String json = BrowserFileHelper.readHomeNaviConf();
            if (!TextUtils.isEmpty(json)) {
                loaded = parseConfig(json);
                if (!loaded) {
                    File ncconf = BrowserFileHelper.getHomeNaviFile();
                    if (ncconf.exists()) {
                        try {
                            ncconf.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            ret = loaded;
        }
        return ret;
    }

    /**
     * Serializes the current state and returns saveConfig's result for that text.
     */
    public boolean persist() {
        return saveConfig(toJsonString());
    }

    /**
     * Resets the in-memory state first, then deletes the navi file if it exists.
     */
    public void clearConfig() {
        resetState();
        File ncconf = BrowserFileHelper.getHomeNaviFile();
        if (ncconf.exists()) {
            ncconf.delete();
        }
    }
}
