/*
 * Decodes and encodes a chapter-update reply with six tagged JCE fields: a result code, a list of
 * serial ids, an update time, an anchor count, one matched Anchor and a list of BookSerial
 * structs. The int and long fields are always written, and the list and struct fields only when
 * non-null. readFrom uses three static prototypes, created on first use, for the nested types.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class UpdateChapterRsp extends JceStruct {
    public int result = 0;
    public ArrayList<Integer> serialIds = null;
    public long updateTime = 0L;
    public int anchorCount = 0;
    public Anchor matchedAnchor = null;
    public ArrayList<BookSerial> serials = null;

    public UpdateChapterRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // writeTo emits tags in increasing order, and readFrom asks for them in the same ascending
        // order.
        _os.write(result, 0);
        if (serialIds != null) {
            _os.write(serialIds, 1);
        }
        _os.write(updateTime, 2);
        _os.write(anchorCount, 3);
        if (matchedAnchor != null) {
            _os.write(matchedAnchor, 4);
        }
        if (serials != null) {
            _os.write(serials, 5);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        if (cache_serialIds == null) {
            ArrayList<Integer> t_serialIds = new ArrayList<>();
            t_serialIds.add(0);
            cache_serialIds = t_serialIds;
        }
        serialIds = (ArrayList<Integer>) _is.read((Object) cache_serialIds, 1, false);
        updateTime = _is.read(updateTime, 2, false);
        anchorCount = _is.read(anchorCount, 3, false);
        // Unlike the list prototypes, this single Anchor instance stands for a lone nested struct
        // under tag 4.
        if (cache_matchedAnchor == null) {
            cache_matchedAnchor = new Anchor();
        }
        matchedAnchor = (Anchor) _is.read(cache_matchedAnchor, 4, false);
        if (cache_serials == null) {
            ArrayList<BookSerial> t_serials = new ArrayList<>();
            t_serials.add(new BookSerial());
            cache_serials = t_serials;
        }
        serials = (ArrayList<BookSerial>) _is.read((Object) cache_serials, 5, false);
    }

    static ArrayList<Integer> cache_serialIds;
    static Anchor cache_matchedAnchor;
    static ArrayList<BookSerial> cache_serials;
}
