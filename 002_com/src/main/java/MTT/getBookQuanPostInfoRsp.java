/*
 * Maps integer keys to QuanPostInfo entries at JCE tag 0; a null map is omitted on write.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class getBookQuanPostInfoRsp extends JceStruct {
    public Map<Integer, QuanPostInfo> quanPostInfos = null;

    public getBookQuanPostInfoRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (quanPostInfos != null) {
            _os.write(quanPostInfos, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The static prototype map has one entry, key 0 with an empty QuanPostInfo, which supplies
        // the key and value types that erasure removes from the declared Map; it is built once and
        // shared.
        if (cache_quanPostInfos == null) {
            HashMap<Integer, QuanPostInfo> t_quanPostInfos = new HashMap<>();
            t_quanPostInfos.put(0, new QuanPostInfo());
            cache_quanPostInfos = t_quanPostInfos;
        }
        quanPostInfos = (Map<Integer, QuanPostInfo>) _is.read((Object) cache_quanPostInfos, 0, false);
    }

    static Map<Integer, QuanPostInfo> cache_quanPostInfos;
}
