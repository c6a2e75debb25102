/*
 * Serializes a group of five tagged fields: an int type, a list of MbItem, an extra string, an int
 * at tag 3 and a string at tag 4. Ints are always written and null references are skipped.
 * readFrom reads tags 0 to 4 in the same order.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class Group extends JceStruct {
    public int type = 0;
    public ArrayList<MbItem> items = null;
    public String extra = "";
    public int d = 0;
    public String c = "";

    public Group() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        if (items != null) {
            _os.write(items, 1);
        }
        if (extra != null) {
            _os.write(extra, 2);
        }
        _os.write(d, 3);
        if (c != null) {
            _os.write(c, 4);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        // The MbItem list is decoded against a one-element prototype kept in a static field and
        // built on the first read.
        if (cache_items == null) {
            ArrayList<MbItem> t_items = new ArrayList<>();
            t_items.add(new MbItem());
            cache_items = t_items;
        }
        items = (ArrayList<MbItem>) _is.read((Object) cache_items, 1, false);
        extra = _is.read(extra, 2, false);
        d = _is.read(d, 3, false);
        c = _is.read(c, 4, false);
    }

    static ArrayList<MbItem> cache_items;
}
