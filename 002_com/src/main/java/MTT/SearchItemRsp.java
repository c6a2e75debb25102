/*
 * Response holding a list of SearchItemInfo entries at tag 0 and a version string at tag 1.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SearchItemRsp extends JceStruct {
    public ArrayList<SearchItemInfo> items = null;
    public String version = "";

    public SearchItemRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (items != null) {
            _os.write(items, 0);
        }
        if (version != null) {
            _os.write(version, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The stream needs a sample element to know what type the list holds. A one-element list
        // is therefore built on the first read and kept in the static cache_items, shared by every
        // instance.
        if (cache_items == null) {
            ArrayList<SearchItemInfo> t_items = new ArrayList<>();
            t_items.add(new SearchItemInfo());
            cache_items = t_items;
        }
        items = (ArrayList<SearchItemInfo>) _is.read((Object) cache_items, 0, false);
        version = _is.read(version, 1, false);
    }

    static ArrayList<SearchItemInfo> cache_items;
}
