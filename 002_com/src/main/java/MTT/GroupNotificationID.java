package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;

/**
 * Encodes three tagged fields: an IDCenterIdStruct at tag 0, a map from Integer to
 * IDCenterTokenStruct at tag 1 and a string at tag 2. Each is written only when non-null. readFrom
 * decodes the struct and the map through static prototypes shared by all instances.
 */
public final class GroupNotificationID extends JceStruct {
    public IDCenterIdStruct b = null;
    public HashMap<Integer, IDCenterTokenStruct> c = null;
    public String a = "";

    public GroupNotificationID() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (b != null) {
            _os.write(b, 0);
        }
        if (c != null) {
            _os.write(c, 1);
        }
        if (a != null) {
            _os.write(a, 2);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_b == null) {
            cache_b = new IDCenterIdStruct();
        }
        b = (IDCenterIdStruct) _is.read(cache_b, 0, false);
        // The map prototype holds one entry keyed 0, so the decoder can learn both the key type
        // and the value type from it.
        if (cache_c == null) {
            HashMap<Integer, IDCenterTokenStruct> t_c = new HashMap<>();
            t_c.put(0, new IDCenterTokenStruct());
            cache_c = t_c;
        }
        c = (HashMap<Integer, IDCenterTokenStruct>) _is.read((Object) cache_c, 1, false);
        a = _is.read(a, 2, false);
    }

    static IDCenterIdStruct cache_b;
    static HashMap<Integer, IDCenterTokenStruct> cache_c;
}
