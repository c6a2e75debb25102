/*
 * Puts the byte array b at tag 0 and the list a of AppPushOnOffInfo at tag 1, so the tag order
 * runs b then a, unlike the order of the field names.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetAllPushAppRsp extends JceStruct {
    public byte[] b = null;
    public ArrayList<AppPushOnOffInfo> a = null;

    public GetAllPushAppRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (b != null) {
            _os.write(b, 0);
        }
        if (a != null) {
            _os.write(a, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        b = _is.read(b, 0, false);
        // This one-element static template list, built on the first read and shared, tells the
        // stream the entry type for tag 1.
        if (cache_a == null) {
            ArrayList<AppPushOnOffInfo> t_a = new ArrayList<>();
            t_a.add(new AppPushOnOffInfo());
            cache_a = t_a;
        }
        a = (ArrayList<AppPushOnOffInfo>) _is.read((Object) cache_a, 1, false);
    }

    static ArrayList<AppPushOnOffInfo> cache_a;
}
