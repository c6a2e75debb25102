/*
 * Holds one fast link entry as ints, a long and strings, each written to a fixed JCE tag between 0
 * and 27 and read back from the same tag. Primitive fields are written on every call, while
 * strings are skipped when null so a reader falls back to its current value. writeTo and readFrom
 * must keep the same tag for each field, or values land in the wrong members.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FastLink extends JceStruct {
    public int category = 0;
    public int state = 0;
    public int subType = 0;
    public int version = 0;
    public String key = "";
    public int flags = 0;
    public String title = "";
    public String link = "";
    public String iconUrl = "";
    public String uuid = "";
    public String packageName = "";
    public int order = 0;
    public String url = "";
    public String apkUrl = "";
    public int extendId = 0;
    public String extendText = "";
    public String position = "";
    public String appId = "";
    public String extInfo = "";
    public String description = "";
    public int column = 0;
    public int row = 0;
    /**
     * extFlag is the only long here, and it uses tag 23 in both directions.
     */
    public long extFlag = 0L;
    public int count = 0;
    public int source = 0;
    public int idType = 0;
    public String altAppId = "";

    public FastLink() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(category, 0);
        _os.write(state, 1);
        _os.write(subType, 2);
        _os.write(version, 3);
        // A null string produces no tag at all; a reader built with defaults then keeps "", so
        // null and "" come out the same after a round trip.
        if (key != null) {
            _os.write(key, 4);
        }
        _os.write(flags, 5);
        if (title != null) {
            _os.write(title, 6);
        }
        if (link != null) {
            _os.write(link, 7);
        }
        if (iconUrl != null) {
            _os.write(iconUrl, 8);
        }
        if (uuid != null) {
            _os.write(uuid, 9);
        }
        if (packageName != null) {
            _os.write(packageName, 10);
        }
        _os.write(order, 11);
        if (url != null) {
            _os.write(url, 12);
        }
        if (apkUrl != null) {
            _os.write(apkUrl, 13);
        }
        // Tag 14 is not used: the numbering jumps from apkUrl at 13 to extendId at 15, and
        // readFrom skips it the same way.
        _os.write(extendId, 15);
        if (extendText != null) {
            _os.write(extendText, 16);
        }
        if (position != null) {
            _os.write(position, 17);
        }
        if (appId != null) {
            _os.write(appId, 18);
        }
        if (extInfo != null) {
            _os.write(extInfo, 19);
        }
        if (description != null) {
            _os.write(description, 20);
        }
        _os.write(column, 21);
        _os.write(row, 22);
        _os.write(extFlag, 23);
        _os.write(count, 24);
        _os.write(source, 25);
        _os.write(idType, 26);
        if (altAppId != null) {
            _os.write(altAppId, 27);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Each read passes the field's current value as the default and false for not required, so
        // a stream lacking a tag leaves that field unchanged; the tags are read in the same
        // ascending order writeTo produces.
        category = _is.read(category, 0, false);
        state = _is.read(state, 1, false);
        subType = _is.read(subType, 2, false);
        version = _is.read(version, 3, false);
        key = _is.read(key, 4, false);
        flags = _is.read(flags, 5, false);
        title = _is.read(title, 6, false);
        link = _is.read(link, 7, false);
        iconUrl = _is.read(iconUrl, 8, false);
        uuid = _is.read(uuid, 9, false);
        packageName = _is.read(packageName, 10, false);
        order = _is.read(order, 11, false);
        url = _is.read(url, 12, false);
        apkUrl = _is.read(apkUrl, 13, false);
        extendId = _is.read(extendId, 15, false);
        extendText = _is.read(extendText, 16, false);
        position = _is.read(position, 17, false);
        appId = _is.read(appId, 18, false);
        extInfo = _is.read(extInfo, 19, false);
        description = _is.read(description, 20, false);
        column = _is.read(column, 21, false);
        row = _is.read(row, 22, false);
        extFlag = _is.read(extFlag, 23, false);
        count = _is.read(count, 24, false);
        source = _is.read(source, 25, false);
        idType = _is.read(idType, 26, false);
        altAppId = _is.read(altAppId, 27, false);
    }
}
