/*
 * Pairs a timestamp string with a list of SyncItemU as JCE tags 0 and 1, each skipped when null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CommitSyncDataU extends JceStruct {
    public String timestamp = "";
    public ArrayList<SyncItemU> items = null;

    public CommitSyncDataU() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (timestamp != null) {
            _os.write(timestamp, 0);
        }
        // An empty list is still written; only null leaves tag 1 out.
        if (items != null) {
            _os.write(items, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        timestamp = _is.read(timestamp, 0, false);
        // A shared static list holding one default SyncItemU is built on first use and passed as
        // the template for decoding tag 1.
        if (cache_items == null) {
            ArrayList<SyncItemU> t_items = new ArrayList<>();
            t_items.add(new SyncItemU());
            cache_items = t_items;
        }
        items = (ArrayList<SyncItemU>) _is.read((Object) cache_items, 1, false);
    }

    static ArrayList<SyncItemU> cache_items;
}
