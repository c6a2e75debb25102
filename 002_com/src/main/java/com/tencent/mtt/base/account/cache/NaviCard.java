/*
 * Models one navigation card. It holds the fields the server sends, the state the client sets, and
 * an optional list of switch entries. Entries convert to and from "key,value;" text through
 * parseEntries and encodeEntries. refreshState packs several display fields into the extraJson
 * text, and restoreState reads them back. copy returns a clone with its own entry list and entry
 * objects, and clone delegates to copy.
 */
package com.tencent.mtt.base.account.cache;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NaviCard implements Cloneable {
    public int id = -1; // id
    public int type = 0; // 卡片类型，第三方、网页、滑动器卡片
    public String title = null; // 卡片标题
    public String icon = null; // 小图标
    public String summary = null; // 卡片描述，可能没有
    public String link = null; // 链接，可能没有
    public int sortOrder = 0; // 排序
    public String name = null; // 后台自行名称
    public int displayMode = 4; // 显示后台管理

    // client配置的信息
    public int position = -1; // 卡片位置，有置顶置底的状态，非负
    public int flags = 0;
    public boolean pinned = false; // 是否置顶
    public boolean hidden = false; // 是否隐藏
    public String badge = null; // 角标信息
    public boolean visited = false; // 至少访问过一次

    /**
     * When this is nonzero, refreshState stores it together with refreshTime in extraJson.
     * buildCardsJson writes it only when it is nonzero.
     */
    public int transientValue = 0;
    public int refreshTime = 0;
    /**
     * JSON object text; refreshState writes it and restoreState reads it.
     */
    public String extraJson = null;

    // 滑动器卡片的SwitchText和Selection
    public String switchText = null;
    public boolean enabled = true;
    /**
     * Stays null until parseEntries runs; encodeEntries returns null while this is null or empty.
     */
    public ArrayList<SwitchEntry> entries = null;
    public int count = 0;
    public int weight = 0;
    public String tag = null;
    public int extra = 0;
    public boolean showHeader = true;
    /**
     * -1 means unset; refreshState and buildCardsJson store the value only when it is greater than
     * 0.
     */
    public int relatedCard = -1;
    
    public boolean error = false;

    // the card as stored in the navi table and sent by the server
    public String content = null;
    public String version = null;
    public int operation = 0;
    public int iconId = 0;
    public int iconVersion = 0;
    public boolean deleted = false;
    public boolean internal = false;
    public int extendInt = 0;
    public String extendText = null;
    public String exInfo = null;
    public String extraParams = null;
    public int extraFlags = 0;
    public boolean showFlag = false;
    public int resourceId = 0;
    public boolean marked = false;

    public NaviCard() {
    }

    /**
     * super.clone copies every field. The entry list is then rebuilt from copies of each entry, so
     * changing the copy's entries leaves this card's entries unchanged. Other reference fields are
     * shared. Returns null only if clone throws.
     */
    public NaviCard copy() {
        NaviCard instance = null;
        try {
            instance = (NaviCard) super.clone();
            if (entries != null) {
                instance.entries = new ArrayList<NaviCard.SwitchEntry>();
                for (SwitchEntry elem : entries) {
                    instance.entries.add(elem.copy());
                }
            }
        } catch (CloneNotSupportedException e) {
        }
        return instance;
    }

    /**
     * 格式：id,text;id,text
     */
    public boolean parseEntries(String props) {
        // Example: "3,News;x,Bad;5,Sports;7;4," gives entries 3→News and 5→Sports. "x" fails
        // parseInt, "7" has one segment, and "4," splits to one segment because split drops
        // trailing empty strings. Parts with three segments are skipped, and a literal id of -1 is
        // dropped because -1 also marks a failed parse. Empty or null input returns false and
        // leaves entries unchanged. Any other input replaces entries, possibly with an empty list,
        // and returns true.
        if (!TextUtils.isEmpty(props)) {
            ArrayList<SwitchEntry> selections = new ArrayList<SwitchEntry>();
            String[] parts = props.split(";");
            int count = (parts != null) ? parts.length : 0;
            for (int i = 0; i < count; i++) {
                String part = parts[i];
                if (!TextUtils.isEmpty(part)) {
                    String[] segs = part.split(",");
                    if ((segs != null) && (segs.length == 2)) {
                        int id = -1;
                        try {
                            id = Integer.parseInt(segs[0]);
                        } catch (Exception e) {
                        }
                        if (id != -1) {
                            SwitchEntry entry = new SwitchEntry();
                            entry.key = id;
                            entry.value = segs[1];
                            if (selections == null) {
                                selections = new ArrayList<NaviCard.SwitchEntry>();
                            }
                            selections.add(entry);
                        }
                    }
                }
            }
            entries = selections;
            return true;
        }
        return false;
    }

    /** A card that ships with the browser: only its base columns are stored. */
    public boolean isLocal() {
        return internal;
    }

    /** Secondary (flipper) cards carry markup in their content, which is cleaned before it is kept. */
    public boolean needsContentParse() {
        return isSecondaryType();
    }

    /**
     * True only for type codes 1 and 2.
     */
    public boolean isPrimaryType() {
        return ((type == 2) || (type == 1));
    }

    /**
     * True only for type codes 4 and 5; needsContentParse relies on this.
     */
    public boolean isSecondaryType() {
        return ((type == 4) || (type == 5)); 
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Each entry becomes "key,value;", with a trailing semicolon. For example, 3→News and 5→Sports
     * give "3,News;5,Sports;". parseEntries reads this back because the empty piece after the last
     * ";" is dropped by split.
     */
    public String encodeEntries() {
        if (entries != null && entries.size() >= 1) {
            StringBuilder sb = new StringBuilder();
            for (SwitchEntry elem : entries) {
                sb.append(elem.key);
                sb.append(',');
                sb.append(elem.value);
                sb.append(';');
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Merges into the existing extraJson and writes only non-default values; showheader and error
     * are removed when reset to their defaults, other keys are never removed, so those fields
     * keep the old key when reset. refreshtime is written only
     * alongside transient. If extraJson doesn't parse, it is left unchanged.
     */
    public void refreshState() {
        JSONObject json = null;
        try {
            if (!TextUtils.isEmpty(extraJson)) {
                json = new JSONObject(extraJson);
            }
            // transient and refreshtime are written as a pair. For example, transientValue 2 with
            // refreshTime 0 still stores "refreshtime":0.
            if (this.transientValue != 0) {
                if (json == null) {
                    json = new JSONObject();
                }
                json.put("transient", transientValue);
                json.put("refreshtime", refreshTime);
            }
            if (!TextUtils.isEmpty(switchText)) {
                if (json == null) {
                    json = new JSONObject();
                }
                json.put("switchtext", switchText);
            }
            if (!showHeader) {
                if (json == null) {
                    json = new JSONObject();
                }
                json.put("showheader", showHeader);
            } else if (json != null) {
                json.remove("showheader");
            }
            if (relatedCard > 0) {
                if (json == null) {
                    json = new JSONObject();
                }
                json.put("relatedcard", relatedCard);
            }
            
            if(error) {
                if (json == null) {
                    json = new JSONObject();
                }
                json.put("error", 1);
            } else if (json != null) {
                json.remove("error");
            }
            // When there was no extraJson and every field is at its default, no object is created
            // and extraJson stays null.
            if (json != null) {
                extraJson = json.toString();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Reads back each key that refreshState writes, and leaves a field unchanged when its key is
     * absent. A value of the wrong type throws and stops the reading there, while fields already
     * read keep their new values. "error" becomes true only for the integer 1.
     */
    public void restoreState() {
        if (!TextUtils.isEmpty(extraJson)) {
            try {
                JSONObject json = new JSONObject(extraJson);
                if (json != null) {
                    if (json.has("transient")) {
                        transientValue = json.getInt("transient");
                    }
                    if (json.has("refreshtime")) {
                        refreshTime = json.getInt("refreshtime");
                    }
                    if (json.has("switchtext")) {
                        switchText = json.getString("switchtext");
                    }
                    if (json.has("showheader")) {
                        showHeader = json.getBoolean("showheader");
                    }
                    if (json.has("relatedcard")) {
                        relatedCard = json.getInt("relatedcard");
                    }
                    
                    if(json.has("error")) {
                        error = json.getInt("error") == 1;
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public String toString() {
        return "NaviCard: {" + id + ", " + title + ", " + icon + ", " + type + " }";
    }

    /**
     * One key/value choice of a switch card. parseEntries and encodeEntries use only key and
     * value.
     */
    public static class SwitchEntry implements Cloneable {
        public byte[] data = null;
        public int key; // KEY
        public String value; // VALUE

        /**
         * Shallow copy: the data array is shared with the original.
         */
        public SwitchEntry copy() {
            SwitchEntry instance = null;
            try {
                instance = (SwitchEntry) super.clone();
            } catch (CloneNotSupportedException e) {

            }
            return instance;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }
    }
}
