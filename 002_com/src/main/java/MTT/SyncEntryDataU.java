/*
 * Wraps one SyncHistoryEntryU at tag 0. It is written only when non-null and read back against a
 * shared instance of that type, which is created lazily on the first readFrom.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SyncEntryDataU extends JceStruct {
    public SyncHistoryEntryU entry = null;

    public SyncEntryDataU() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (entry != null) {
            _os.write(entry, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_entry == null) {
            cache_entry = new SyncHistoryEntryU();
        }
        entry = (SyncHistoryEntryU) _is.read(cache_entry, 0, false);
    }

    static SyncHistoryEntryU cache_entry;
}
