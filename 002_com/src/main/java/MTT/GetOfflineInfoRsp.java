/*
 * Carries a single optional list of OfflineTypeInfo at tag 0. writeTo emits it only when it is
 * non-null, and readFrom decodes it against a shared one-element prototype list.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetOfflineInfoRsp extends JceStruct {
    public ArrayList<OfflineTypeInfo> typeInfos = null;

    public GetOfflineInfoRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (typeInfos != null) {
            _os.write(typeInfos, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The prototype list is built once and shared by all instances. Its single element tells
        // the stream what element type to decode.
        if (cache_typeInfos == null) {
            ArrayList<OfflineTypeInfo> t_typeInfos = new ArrayList<>();
            t_typeInfos.add(new OfflineTypeInfo());
            cache_typeInfos = t_typeInfos;
        }
        typeInfos = (ArrayList<OfflineTypeInfo>) _is.read((Object) cache_typeInfos, 0, false);
    }

    static ArrayList<OfflineTypeInfo> cache_typeInfos;
}
