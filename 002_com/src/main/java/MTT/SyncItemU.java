/*
 * Holds one record of fourteen tagged fields, 0 through 13, mixing strings, longs, an int, a
 * boolean and three nested structs. writeTo emits them in tag order and skips every null string or
 * struct. readFrom reads the same tags back and creates each nested-struct instance once, on first
 * use. The tag numbers are all that pair the two methods, so a new field needs the same tag added
 * in both.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SyncItemU extends JceStruct {
    public String extra = "";
    public long lastVisitTime = 0L;
    public long firstVisitTime = 0L;
    public String syncFlag = "";
    public SyncContentU content = null;
    public String serverId = "";
    public long version = 0L;
    public long opTime = 0L;
    public boolean deleted = false;
    public SyncEntryDataU data = null;
    public String b = "";
    public int e = 0;
    public String a = "";
    public SyncDataU c = null;

    public SyncItemU() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (extra != null) {
            _os.write(extra, 0);
        }
        _os.write(lastVisitTime, 1);
        _os.write(firstVisitTime, 2);
        if (syncFlag != null) {
            _os.write(syncFlag, 3);
        }
        if (content != null) {
            _os.write(content, 4);
        }
        if (serverId != null) {
            _os.write(serverId, 5);
        }
        _os.write(version, 6);
        _os.write(opTime, 7);
        // deleted is a primitive, so tag 8 is always present in the output; a missing tag 8 on
        // read leaves the current value, false on a new instance.
        _os.write(deleted, 8);
        if (data != null) {
            _os.write(data, 9);
        }
        if (b != null) {
            _os.write(b, 10);
        }
        _os.write(e, 11);
        if (a != null) {
            _os.write(a, 12);
        }
        if (c != null) {
            _os.write(c, 13);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        extra = _is.read(extra, 0, false);
        lastVisitTime = _is.read(lastVisitTime, 1, false);
        firstVisitTime = _is.read(firstVisitTime, 2, false);
        syncFlag = _is.read(syncFlag, 3, false);
        // These three static instances are shared by every SyncItemU and are passed to the stream
        // only to mark the struct type expected at tags 4, 9 and 13.
        if (cache_content == null) {
            cache_content = new SyncContentU();
        }
        content = (SyncContentU) _is.read(cache_content, 4, false);
        serverId = _is.read(serverId, 5, false);
        version = _is.read(version, 6, false);
        opTime = _is.read(opTime, 7, false);
        deleted = _is.read(deleted, 8, false);
        if (cache_data == null) {
            cache_data = new SyncEntryDataU();
        }
        data = (SyncEntryDataU) _is.read(cache_data, 9, false);
        b = _is.read(b, 10, false);
        e = _is.read(e, 11, false);
        a = _is.read(a, 12, false);
        if (cache_c == null) {
            cache_c = new SyncDataU();
        }
        c = (SyncDataU) _is.read(cache_c, 13, false);
    }

    /**
     * These are null until the first readFrom fills them; writeTo never uses them.
     */
    static SyncContentU cache_content;
    static SyncEntryDataU cache_data;
    static SyncDataU cache_c;
}
