/*
 * Carries a SyncUserKeyU and a map from int to CommitSyncDataU as JCE tags 0 and 1. readFrom
 * decodes both through static templates that are built on first use.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class CommitSyncUReq extends JceStruct {
    public SyncUserKeyU userKey = null;
    public Map<Integer, CommitSyncDataU> dataMap = null;

    public CommitSyncUReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userKey != null) {
            _os.write(userKey, 0);
        }
        if (dataMap != null) {
            _os.write(dataMap, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_userKey == null) {
            cache_userKey = new SyncUserKeyU();
        }
        userKey = (SyncUserKeyU) _is.read(cache_userKey, 0, false);
        // The map template holds one entry, 0 mapped to a default CommitSyncDataU, which gives the
        // map read its key and value types. It is shared by all instances.
        if (cache_dataMap == null) {
            HashMap<Integer, CommitSyncDataU> t_dataMap = new HashMap<>();
            t_dataMap.put(0, new CommitSyncDataU());
            cache_dataMap = t_dataMap;
        }
        dataMap = (Map<Integer, CommitSyncDataU>) _is.read((Object) cache_dataMap, 1, false);
    }

    static SyncUserKeyU cache_userKey;
    static Map<Integer, CommitSyncDataU> cache_dataMap;
}
