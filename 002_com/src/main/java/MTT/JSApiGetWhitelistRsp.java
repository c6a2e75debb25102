/*
 * Response to the whitelist request: a version, a list of JSApiWhitelistItem entries and a result
 * code, at tags 0, 1 and 2.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class JSApiGetWhitelistRsp extends JceStruct {
    public int version = 0;
    public ArrayList<JSApiWhitelistItem> items = null;
    public int code = 0;

    public JSApiGetWhitelistRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(version, 0);
        if (items != null) {
            _os.write(items, 1);
        }
        _os.write(code, 2);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        version = _is.read(version, 0, false);
        // The JCE reader needs a list holding one sample element to know what type each entry
        // decodes into. The list is built once and shared by all instances through the static
        // field.
        if (cache_items == null) {
            ArrayList<JSApiWhitelistItem> t_items = new ArrayList<>();
            t_items.add(new JSApiWhitelistItem());
            cache_items = t_items;
        }
        items = (ArrayList<JSApiWhitelistItem>) _is.read((Object) cache_items, 1, false);
        code = _is.read(code, 2, false);
    }

    static ArrayList<JSApiWhitelistItem> cache_items;
}
