/*
 * Builds a sync request from a map of int keys to long timestamps under tag 0 and a SyncUserKeyU
 * struct under tag 1. Each of the two is skipped on write when it is null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class UpdateSyncUReq extends JceStruct {
    public Map<Integer, Long> timestampMap = null;
    public SyncUserKeyU userKey = null;

    public UpdateSyncUReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (timestampMap != null) {
            _os.write(timestampMap, 0);
        }
        if (userKey != null) {
            _os.write(userKey, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_timestampMap == null) {
            // The map with the single entry 0 to 0L tells the reader the key and value types; the
            // static field is shared and set on the first read.
            HashMap<Integer, Long> t_timestampMap = new HashMap<>();
            t_timestampMap.put(0, 0L);
            cache_timestampMap = t_timestampMap;
        }
        timestampMap = (Map<Integer, Long>) _is.read((Object) cache_timestampMap, 0, false);
        if (cache_userKey == null) {
            cache_userKey = new SyncUserKeyU();
        }
        userKey = (SyncUserKeyU) _is.read(cache_userKey, 1, false);
    }

    static Map<Integer, Long> cache_timestampMap;
    static SyncUserKeyU cache_userKey;
}
