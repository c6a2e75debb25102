/*
 * Holds one sync result under JCE tags 0 to 3: an int status, a list of SyncItemU structs, a
 * boolean flag and a long timestamp. Only the list can be absent on write; the other three fields
 * are primitives and are always written.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class UpdateSyncDataU extends JceStruct {
    public int ret = 0;
    public ArrayList<SyncItemU> items = null;
    public boolean clearAll = false;
    public long timestamp = 0L;

    public UpdateSyncDataU() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(ret, 0);
        if (items != null) {
            _os.write(items, 1);
        }
        _os.write(clearAll, 2);
        _os.write(timestamp, 3);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        ret = _is.read(ret, 0, false);
        // The prototype list with one empty SyncItemU tells the reader the element type for tag 1.
        if (cache_items == null) {
            ArrayList<SyncItemU> t_items = new ArrayList<>();
            t_items.add(new SyncItemU());
            cache_items = t_items;
        }
        items = (ArrayList<SyncItemU>) _is.read((Object) cache_items, 1, false);
        clearAll = _is.read(clearAll, 2, false);
        timestamp = _is.read(timestamp, 3, false);
    }

    static ArrayList<SyncItemU> cache_items;
}
