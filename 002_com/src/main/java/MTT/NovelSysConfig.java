/*
 * Holds a system configuration as ten JCE tagged fields, tags 0 to 9 in declaration order,
 * serialized by writeTo and restored by readFrom using the same tags. Numbers are always written;
 * the two string lists and the strings are skipped when null. Reading treats every tag as
 * optional, so absent tags keep current values, and blockedIds and invalidContents stay null on a
 * fresh instance.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class NovelSysConfig extends JceStruct {
    public int minLength = 0;
    public ArrayList<String> blockedIds = null;
    public int recentSerialRange = 0;
    public long recentExpireSeconds = 0L;
    public long normalExpireSeconds = 0L;
    public int minContentLength = 0;
    public ArrayList<String> invalidContents = null;
    public String readEndUrl = "";
    public int readEndSwitch = 0;
    public String url = "";

    public NovelSysConfig() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(minLength, 0);
        if (blockedIds != null) {
            _os.write(blockedIds, 1);
        }
        _os.write(recentSerialRange, 2);
        _os.write(recentExpireSeconds, 3);
        _os.write(normalExpireSeconds, 4);
        _os.write(minContentLength, 5);
        if (invalidContents != null) {
            _os.write(invalidContents, 6);
        }
        if (readEndUrl != null) {
            _os.write(readEndUrl, 7);
        }
        _os.write(readEndSwitch, 8);
        if (url != null) {
            _os.write(url, 9);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        minLength = _is.read(minLength, 0, false);
        // The one-element list holding "" is only a prototype telling the stream that tag 1 is a
        // list of strings; the element is not part of the result. It is static, built once and
        // shared with every instance.
        if (cache_blockedIds == null) {
            ArrayList<String> t_blockedIds = new ArrayList<>();
            t_blockedIds.add("");
            cache_blockedIds = t_blockedIds;
        }
        blockedIds = (ArrayList<String>) _is.read((Object) cache_blockedIds, 1, false);
        recentSerialRange = _is.read(recentSerialRange, 2, false);
        recentExpireSeconds = _is.read(recentExpireSeconds, 3, false);
        normalExpireSeconds = _is.read(normalExpireSeconds, 4, false);
        minContentLength = _is.read(minContentLength, 5, false);
        // Same prototype scheme for the string list at tag 6.
        if (cache_invalidContents == null) {
            ArrayList<String> t_invalidContents = new ArrayList<>();
            t_invalidContents.add("");
            cache_invalidContents = t_invalidContents;
        }
        invalidContents = (ArrayList<String>) _is.read((Object) cache_invalidContents, 6, false);
        readEndUrl = _is.read(readEndUrl, 7, false);
        readEndSwitch = _is.read(readEndSwitch, 8, false);
        url = _is.read(url, 9, false);
    }

    static ArrayList<String> cache_blockedIds;
    static ArrayList<String> cache_invalidContents;
}
