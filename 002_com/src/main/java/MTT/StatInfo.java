/*
 * Carries one statistics report under JCE tags 0 to 15. It holds two nested ReadPvStatInfo
 * structs, the strings category, statId, data, ext and key, the ints count, value, type and
 * statType, the fields c, a, e and f, and a list of PortalTabOrderReport entries. writeTo emits
 * tags in ascending order and skips any null reference, and readFrom reads them back in the same
 * order as optional. Five static prototypes, built lazily on the first read and shared by every
 * instance, tell the stream which struct or element type each nested tag holds.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class StatInfo extends JceStruct {
    public ReadPvStatInfo readPvStatInfo = null;
    public String category = "";
    public String statId = "";
    public int count = 0;
    public String data = "";
    public String ext = "";
    public int value = 0;
    public String key = "";
    public int type = 0;
    /**
     * A second ReadPvStatInfo at tag 9, separate from readPvStatInfo at tag 0. Each has its own
     * prototype and is written only when non-null.
     */
    public ReadPvStatInfo readPvInfo = null;
    public String c = "";
    public int a = 0;
    public ArrayList<RecommSiteReport> e = null;
    public ArrayList<RecommSiteCancelReport> f = null;
    public int statType = 0;
    public ArrayList<PortalTabOrderReport> tabOrder = null;

    public StatInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (readPvStatInfo != null) {
            _os.write(readPvStatInfo, 0);
        }
        if (category != null) {
            _os.write(category, 1);
        }
        if (statId != null) {
            _os.write(statId, 2);
        }
        _os.write(count, 3);
        if (data != null) {
            _os.write(data, 4);
        }
        if (ext != null) {
            _os.write(ext, 5);
        }
        _os.write(value, 6);
        if (key != null) {
            _os.write(key, 7);
        }
        _os.write(type, 8);
        if (readPvInfo != null) {
            _os.write(readPvInfo, 9);
        }
        if (c != null) {
            _os.write(c, 10);
        }
        _os.write(a, 11);
        if (e != null) {
            _os.write(e, 12);
        }
        if (f != null) {
            _os.write(f, 13);
        }
        // statType is always written, between list tags 13 and 15.
        _os.write(statType, 14);
        if (tabOrder != null) {
            _os.write(tabOrder, 15);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // cache_readPvStatInfo and cache_readPvInfo are separate static fields of the same type,
        // and each is created on its own first use.
        if (cache_readPvStatInfo == null) {
            cache_readPvStatInfo = new ReadPvStatInfo();
        }
        readPvStatInfo = (ReadPvStatInfo) _is.read(cache_readPvStatInfo, 0, false);
        category = _is.read(category, 1, false);
        statId = _is.read(statId, 2, false);
        count = _is.read(count, 3, false);
        data = _is.read(data, 4, false);
        ext = _is.read(ext, 5, false);
        value = _is.read(value, 6, false);
        key = _is.read(key, 7, false);
        type = _is.read(type, 8, false);
        if (cache_readPvInfo == null) {
            cache_readPvInfo = new ReadPvStatInfo();
        }
        readPvInfo = (ReadPvStatInfo) _is.read(cache_readPvInfo, 9, false);
        c = _is.read(c, 10, false);
        a = _is.read(a, 11, false);
        // The three list prototypes each hold one default element. That element only tells the
        // stream what type to decode for tags 12, 13 and 15.
        if (cache_e == null) {
            ArrayList<RecommSiteReport> t_e = new ArrayList<>();
            t_e.add(new RecommSiteReport());
            cache_e = t_e;
        }
        e = (ArrayList<RecommSiteReport>) _is.read((Object) cache_e, 12, false);
        if (cache_f == null) {
            ArrayList<RecommSiteCancelReport> t_f = new ArrayList<>();
            t_f.add(new RecommSiteCancelReport());
            cache_f = t_f;
        }
        f = (ArrayList<RecommSiteCancelReport>) _is.read((Object) cache_f, 13, false);
        statType = _is.read(statType, 14, false);
        if (cache_tabOrder == null) {
            ArrayList<PortalTabOrderReport> t_tabOrder = new ArrayList<>();
            t_tabOrder.add(new PortalTabOrderReport());
            cache_tabOrder = t_tabOrder;
        }
        tabOrder = (ArrayList<PortalTabOrderReport>) _is.read((Object) cache_tabOrder, 15, false);
    }

    static ReadPvStatInfo cache_readPvStatInfo;
    static ReadPvStatInfo cache_readPvInfo;
    static ArrayList<RecommSiteReport> cache_e;
    static ArrayList<RecommSiteCancelReport> cache_f;
    static ArrayList<PortalTabOrderReport> cache_tabOrder;
}
