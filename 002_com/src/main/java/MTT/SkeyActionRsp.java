/*
 * Response carrying a map from integer keys to integer values at JCE tag 0. A null map writes
 * nothing.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class SkeyActionRsp extends JceStruct {
    /** The result code of each reported action, by its position in the batch. */
    public Map<Integer, Integer> results = null;

    public SkeyActionRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (results != null) {
            _os.write(results, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // A one-entry sample map with key 0 and value 0 is created once and shared statically. It
        // lets the stream know that both the key and value types are Integer.
        if (cache_results == null) {
            HashMap<Integer, Integer> t_results = new HashMap<>();
            t_results.put(0, 0);
            cache_results = t_results;
        }
        results = (Map<Integer, Integer>) _is.read((Object) cache_results, 0, false);
    }

    static Map<Integer, Integer> cache_results;
}
