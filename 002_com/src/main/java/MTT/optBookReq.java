/*
 * Carries an operation type plus three optional collections under JCE tags 0 to 3: book ids,
 * integer ids and a map of UserCollect keyed by string. optType is always written; each collection
 * is written only when it is not null, so the receiver finds no tag for an unset one. readFrom
 * reads the tags in the same order, each with its own sample collection.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class optBookReq extends JceStruct {
    public int optType = 0;
    public ArrayList<String> bookIds = null;
    public ArrayList<Integer> cpIds = null;
    public Map<String, UserCollect> collects = null;

    public optBookReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(optType, 0);
        if (bookIds != null) {
            _os.write(bookIds, 1);
        }
        if (cpIds != null) {
            _os.write(cpIds, 2);
        }
        if (collects != null) {
            _os.write(collects, 3);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        optType = _is.read(optType, 0, false);
        // Each cache is filled on the first read and then reused by every instance; its single
        // element only marks the element type.
        if (cache_bookIds == null) {
            ArrayList<String> t_bookIds = new ArrayList<>();
            t_bookIds.add("");
            cache_bookIds = t_bookIds;
        }
        bookIds = (ArrayList<String>) _is.read((Object) cache_bookIds, 1, false);
        if (cache_cpIds == null) {
            ArrayList<Integer> t_cpIds = new ArrayList<>();
            t_cpIds.add(0);
            cache_cpIds = t_cpIds;
        }
        cpIds = (ArrayList<Integer>) _is.read((Object) cache_cpIds, 2, false);
        if (cache_collects == null) {
            HashMap<String, UserCollect> t_collects = new HashMap<>();
            t_collects.put("", new UserCollect());
            cache_collects = t_collects;
        }
        collects = (Map<String, UserCollect>) _is.read((Object) cache_collects, 3, false);
    }

    static ArrayList<String> cache_bookIds;
    static ArrayList<Integer> cache_cpIds;
    static Map<String, UserCollect> cache_collects;
}
