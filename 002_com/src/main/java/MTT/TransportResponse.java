/*
 * Wraps a single map from byte arrays to integers, stored under JCE tag 0.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class TransportResponse extends JceStruct {
    public Map<byte[], Integer> a = null;

    public TransportResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_a == null) {
            // The one-entry map only shows the reader the key and value types. Byte array keys
            // compare by identity, so a lookup needs the same array instance.
            HashMap<byte[], Integer> t_a = new HashMap<>();
            t_a.put(new byte[1], 0);
            cache_a = t_a;
        }
        a = (Map<byte[], Integer>) _is.read((Object) cache_a, 0, false);
    }

    static Map<byte[], Integer> cache_a;
}
