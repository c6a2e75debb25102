/*
 * Holds one content page-view record of twenty-four fields: three ints, one boolean and twenty
 * strings. toMap turns every field into a name-to-text entry, while writeTo and readFrom carry the
 * same fields as JCE tags 0 to 23 in declaration order. The two paths treat null strings
 * differently: toMap stores them as the text "null", whereas writeTo drops them from the output.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;

public final class CommContentPV extends JceStruct {
    public int mergeMode = 0;
    public int count = 0;
    public String contentType = "";
    public String contentId = "";
    public String source = "";
    public String position = "";
    public String channel = "";
    public String extInfo = "";
    public String sourceId = "";
    public String channelId = "";
    public String pageId = "";
    public String extra = "";
    /**
     * pvCount is a separate tag, 12, from count at tag 1; both are written even when they are 0.
     */
    public int pvCount = 0;
    public String module = "";
    public String outerChannel = "";
    public String innerChannel = "";
    public String pageType = "";
    public String action = "";
    public String contentKey = "";
    public boolean webPv = false;
    public String business = "";
    public String bookType = "";
    public String pageName = "";
    public String bookId = "";

    public CommContentPV() {
    }

    /** The fields as name to text, for the analytics report. */
    public HashMap<String, String> toMap() {
        // A new map is built on each call, so callers may change it without touching the fields.
        // Its keys match the field names exactly.
        HashMap<String, String> map = new HashMap<>();
        // Numbers become decimal text, so a count of 12 gives "12"; webPv gives "true" or "false".
        map.put("mergeMode", String.valueOf(mergeMode));
        map.put("count", String.valueOf(count));
        // String.valueOf with a null String returns "null", so a null contentType yields the
        // four-letter text "null" rather than a missing key or an exception.
        map.put("contentType", String.valueOf(contentType));
        map.put("contentId", String.valueOf(contentId));
        map.put("source", String.valueOf(source));
        map.put("position", String.valueOf(position));
        map.put("channel", String.valueOf(channel));
        map.put("extInfo", String.valueOf(extInfo));
        map.put("sourceId", String.valueOf(sourceId));
        map.put("channelId", String.valueOf(channelId));
        map.put("pageId", String.valueOf(pageId));
        map.put("extra", String.valueOf(extra));
        map.put("pvCount", String.valueOf(pvCount));
        map.put("module", String.valueOf(module));
        map.put("outerChannel", String.valueOf(outerChannel));
        map.put("innerChannel", String.valueOf(innerChannel));
        map.put("pageType", String.valueOf(pageType));
        map.put("action", String.valueOf(action));
        map.put("contentKey", String.valueOf(contentKey));
        map.put("webPv", String.valueOf(webPv));
        map.put("business", String.valueOf(business));
        map.put("bookType", String.valueOf(bookType));
        map.put("pageName", String.valueOf(pageName));
        map.put("bookId", String.valueOf(bookId));
        return map;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // The write order must match readFrom's order, with tags rising from 0 to 23. Adding a
        // field means giving it the next free tag here and in readFrom, and adding it to toMap.
        _os.write(mergeMode, 0);
        _os.write(count, 1);
        if (contentType != null) {
            _os.write(contentType, 2);
        }
        if (contentId != null) {
            _os.write(contentId, 3);
        }
        if (source != null) {
            _os.write(source, 4);
        }
        if (position != null) {
            _os.write(position, 5);
        }
        if (channel != null) {
            _os.write(channel, 6);
        }
        if (extInfo != null) {
            _os.write(extInfo, 7);
        }
        if (sourceId != null) {
            _os.write(sourceId, 8);
        }
        if (channelId != null) {
            _os.write(channelId, 9);
        }
        if (pageId != null) {
            _os.write(pageId, 10);
        }
        if (extra != null) {
            _os.write(extra, 11);
        }
        _os.write(pvCount, 12);
        if (module != null) {
            _os.write(module, 13);
        }
        if (outerChannel != null) {
            _os.write(outerChannel, 14);
        }
        if (innerChannel != null) {
            _os.write(innerChannel, 15);
        }
        if (pageType != null) {
            _os.write(pageType, 16);
        }
        if (action != null) {
            _os.write(action, 17);
        }
        if (contentKey != null) {
            _os.write(contentKey, 18);
        }
        // webPv is always written, false included, so tag 19 is never missing from the output.
        _os.write(webPv, 19);
        if (business != null) {
            _os.write(business, 20);
        }
        if (bookType != null) {
            _os.write(bookType, 21);
        }
        if (pageName != null) {
            _os.write(pageName, 22);
        }
        if (bookId != null) {
            _os.write(bookId, 23);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Every read is optional and uses the current value as its default. For example, a record
        // read from a stream that lacks tag 23 keeps its previous bookId.
        mergeMode = _is.read(mergeMode, 0, false);
        count = _is.read(count, 1, false);
        contentType = _is.read(contentType, 2, false);
        contentId = _is.read(contentId, 3, false);
        source = _is.read(source, 4, false);
        position = _is.read(position, 5, false);
        channel = _is.read(channel, 6, false);
        extInfo = _is.read(extInfo, 7, false);
        sourceId = _is.read(sourceId, 8, false);
        channelId = _is.read(channelId, 9, false);
        pageId = _is.read(pageId, 10, false);
        extra = _is.read(extra, 11, false);
        pvCount = _is.read(pvCount, 12, false);
        module = _is.read(module, 13, false);
        outerChannel = _is.read(outerChannel, 14, false);
        innerChannel = _is.read(innerChannel, 15, false);
        pageType = _is.read(pageType, 16, false);
        action = _is.read(action, 17, false);
        contentKey = _is.read(contentKey, 18, false);
        webPv = _is.read(webPv, 19, false);
        business = _is.read(business, 20, false);
        bookType = _is.read(bookType, 21, false);
        pageName = _is.read(pageName, 22, false);
        bookId = _is.read(bookId, 23, false);
    }
}
