/*
 * Returns sync results as a map from int keys to UpdateSyncDataU structs under JCE tag 0, omitted
 * on write when null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class UpdateSyncURsp extends JceStruct {
    public Map<Integer, UpdateSyncDataU> dataMap = null;

    public UpdateSyncURsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (dataMap != null) {
            _os.write(dataMap, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_dataMap == null) {
            // A one-entry prototype map, with key 0 and an empty UpdateSyncDataU, gives the reader
            // the key and value types for tag 0.
            HashMap<Integer, UpdateSyncDataU> t_dataMap = new HashMap<>();
            t_dataMap.put(0, new UpdateSyncDataU());
            cache_dataMap = t_dataMap;
        }
        dataMap = (Map<Integer, UpdateSyncDataU>) _is.read((Object) cache_dataMap, 0, false);
    }

    static Map<Integer, UpdateSyncDataU> cache_dataMap;
}
