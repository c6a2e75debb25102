/*
 * Pairs a SyncUserKeyU with an int data type as JCE tags 0 and 1. The key is skipped when null,
 * while the int is always written.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ClearSyncUReq extends JceStruct {
    public SyncUserKeyU userKey = null;
    public int dataType = 0;

    public ClearSyncUReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userKey != null) {
            _os.write(userKey, 0);
        }
        _os.write(dataType, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // A static default SyncUserKeyU is made once and serves as the template for decoding tag
        // 0.
        if (cache_userKey == null) {
            cache_userKey = new SyncUserKeyU();
        }
        userKey = (SyncUserKeyU) _is.read(cache_userKey, 0, false);
        dataType = _is.read(dataType, 1, false);
    }

    static SyncUserKeyU cache_userKey;
}
