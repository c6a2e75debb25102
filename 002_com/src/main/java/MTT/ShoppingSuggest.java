/*
 * Wraps a list of ShoppingSuggestInfo entries at JCE tag 0. A null list writes nothing.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ShoppingSuggest extends JceStruct {
    public ArrayList<ShoppingSuggestInfo> suggestInfos = null;

    public ShoppingSuggest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (suggestInfos != null) {
            _os.write(suggestInfos, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The first read builds a one-element sample list in the static cache_suggestInfos so the
        // stream knows the element type. Later reads by any instance reuse that list.
        if (cache_suggestInfos == null) {
            ArrayList<ShoppingSuggestInfo> t_suggestInfos = new ArrayList<>();
            t_suggestInfos.add(new ShoppingSuggestInfo());
            cache_suggestInfos = t_suggestInfos;
        }
        suggestInfos = (ArrayList<ShoppingSuggestInfo>) _is.read((Object) cache_suggestInfos, 0, false);
    }

    static ArrayList<ShoppingSuggestInfo> cache_suggestInfos;
}
