/*
 * Wraps a list of LightAppControlItem entries at JCE tag 0; a null list is simply not written.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class LightAppControl extends JceStruct {
    public ArrayList<LightAppControlItem> items = null;

    public LightAppControl() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (items != null) {
            _os.write(items, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The static one-item list acts as the element-type template for decoding tag 0. It is
        // built on the first read and shared by every instance.
        if (cache_items == null) {
            ArrayList<LightAppControlItem> t_items = new ArrayList<>();
            t_items.add(new LightAppControlItem());
            cache_items = t_items;
        }
        items = (ArrayList<LightAppControlItem>) _is.read((Object) cache_items, 0, false);
    }

    static ArrayList<LightAppControlItem> cache_items;
}
