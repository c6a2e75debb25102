/*
 * Holds a source type, a cid string, a nested UserBase, a list of long ids, a platform int and a
 * list of CidSummaryId as JCE tags 0 to 5. The two ints are always written, and the rest are
 * skipped when null. readFrom decodes the nested struct and the two lists through three static
 * templates made on first use.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ContentBaseReq extends JceStruct {
    public int sourceType = 0;
    public String cid = "";
    public UserBase userBase = null;
    public ArrayList<Long> ids = null;
    public int platform = 0;
    public ArrayList<CidSummaryId> cidSummaryIds = null;

    public ContentBaseReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(sourceType, 0);
        if (cid != null) {
            _os.write(cid, 1);
        }
        if (userBase != null) {
            _os.write(userBase, 2);
        }
        if (ids != null) {
            _os.write(ids, 3);
        }
        _os.write(platform, 4);
        if (cidSummaryIds != null) {
            _os.write(cidSummaryIds, 5);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        sourceType = _is.read(sourceType, 0, false);
        cid = _is.read(cid, 1, false);
        if (cache_userBase == null) {
            cache_userBase = new UserBase();
        }
        userBase = (UserBase) _is.read(cache_userBase, 2, false);
        // The Long template's single 0L entry only fixes the element type, so ids comes back as a
        // list of Long values.
        if (cache_ids == null) {
            ArrayList<Long> t_ids = new ArrayList<>();
            t_ids.add(0L);
            cache_ids = t_ids;
        }
        ids = (ArrayList<Long>) _is.read((Object) cache_ids, 3, false);
        platform = _is.read(platform, 4, false);
        // This template is static like the others, so one list is shared by every instance and
        // every read.
        if (cache_cidSummaryIds == null) {
            ArrayList<CidSummaryId> t_cidSummaryIds = new ArrayList<>();
            t_cidSummaryIds.add(new CidSummaryId());
            cache_cidSummaryIds = t_cidSummaryIds;
        }
        cidSummaryIds = (ArrayList<CidSummaryId>) _is.read((Object) cache_cidSummaryIds, 5, false);
    }

    static UserBase cache_userBase;
    static ArrayList<Long> cache_ids;
    static ArrayList<CidSummaryId> cache_cidSummaryIds;
}
