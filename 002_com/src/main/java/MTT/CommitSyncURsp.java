/*
 * Wraps one map from int to CommitResultU under JCE tag 0, written only when non-null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class CommitSyncURsp extends JceStruct {
    public Map<Integer, CommitResultU> resultMap = null;

    public CommitSyncURsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (resultMap != null) {
            _os.write(resultMap, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The static template map is made once, with entry 0 mapped to a default CommitResultU. It
        // gives the generic read the key and value types for every later decode.
        if (cache_resultMap == null) {
            HashMap<Integer, CommitResultU> t_resultMap = new HashMap<>();
            t_resultMap.put(0, new CommitResultU());
            cache_resultMap = t_resultMap;
        }
        resultMap = (Map<Integer, CommitResultU>) _is.read((Object) cache_resultMap, 0, false);
    }

    static Map<Integer, CommitResultU> cache_resultMap;
}
