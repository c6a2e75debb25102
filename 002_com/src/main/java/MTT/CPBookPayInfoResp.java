/*
 * Carries a result code, a map from short to int, a ret code and two strings as JCE tags 0 to 4.
 * readFrom decodes the map with the help of a shared static sample.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class CPBookPayInfoResp extends JceStruct {
    public int result = 0;
    public Map<Short, Integer> paidSerials = null;
    public int retCode = 0;
    public String detail = "";
    public String retMsg = "";

    public CPBookPayInfoResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (paidSerials != null) {
            _os.write(paidSerials, 1);
        }
        _os.write(retCode, 2);
        if (detail != null) {
            _os.write(detail, 3);
        }
        if (retMsg != null) {
            _os.write(retMsg, 4);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        // The static sample is built once, with a single (short) 0 to 0 entry, and is shared by
        // all instances. It gives the generic read the map's key and value types.
        if (cache_paidSerials == null) {
            HashMap<Short, Integer> t_paidSerials = new HashMap<>();
            t_paidSerials.put((short) 0, 0);
            cache_paidSerials = t_paidSerials;
        }
        paidSerials = (Map<Short, Integer>) _is.read((Object) cache_paidSerials, 1, false);
        retCode = _is.read(retCode, 2, false);
        detail = _is.read(detail, 3, false);
        retMsg = _is.read(retMsg, 4, false);
    }

    static Map<Short, Integer> cache_paidSerials;
}
