/*
 * Reply mapping string keys to UserBookInfo structs at tag 0. writeTo omits a null map, and
 * readFrom decodes it as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class GetInfoDataRsp extends JceStruct {
    public Map<String, UserBookInfo> infos = null;

    public GetInfoDataRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (infos != null) {
            _os.write(infos, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_infos == null) {
            // The one-entry sample map tells the stream to decode String keys and UserBookInfo
            // values, and all instances share it.
            HashMap<String, UserBookInfo> t_infos = new HashMap<>();
            t_infos.put("", new UserBookInfo());
            cache_infos = t_infos;
        }
        infos = (Map<String, UserBookInfo>) _is.read((Object) cache_infos, 0, false);
    }

    static Map<String, UserBookInfo> cache_infos;
}
