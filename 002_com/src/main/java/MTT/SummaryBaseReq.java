/*
 * Holds seven tagged fields, 0 through 6: a nested UserBase, a string cid and five numbers.
 * writeTo omits userBase and cid when they are null, so a reader finds those tags absent. The ints
 * and longs are always written.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SummaryBaseReq extends JceStruct {
    public UserBase userBase = null;
    public int sourceType = 0;
    /**
     * Unlike the long cid in Summary, this cid is a String, so moving a value between the two
     * needs a conversion.
     */
    public String cid = "";
    public long sid = 0L;
    public long eid = 0L;
    public int type = 0;
    public int platform = 0;

    public SummaryBaseReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        _os.write(sourceType, 1);
        if (cid != null) {
            _os.write(cid, 2);
        }
        _os.write(sid, 3);
        _os.write(eid, 4);
        _os.write(type, 5);
        _os.write(platform, 6);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The UserBase instance is created once, on the first read, and shared by every
        // SummaryBaseReq as the expected type for tag 0.
        if (cache_userBase == null) {
            cache_userBase = new UserBase();
        }
        userBase = (UserBase) _is.read(cache_userBase, 0, false);
        // Each read passes the field's current value as the fallback for a missing tag, so a fresh
        // instance keeps 0 or "" for any tag the data lacks.
        sourceType = _is.read(sourceType, 1, false);
        cid = _is.read(cid, 2, false);
        sid = _is.read(sid, 3, false);
        eid = _is.read(eid, 4, false);
        type = _is.read(type, 5, false);
        platform = _is.read(platform, 6, false);
    }

    static UserBase cache_userBase;
}
