/*
 * Represents a response holding a key string at tag 0, a list of FastLink at tag 1, and comments
 * and traceId strings at tags 2 and 3, all in JCE form.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SKeyAppListRsp extends JceStruct {
    public String key = "";
    public ArrayList<FastLink> links = null;
    public String comments = "";
    public String traceId = "";

    public SKeyAppListRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (key != null) {
            _os.write(key, 0);
        }
        if (links != null) {
            _os.write(links, 1);
        }
        if (comments != null) {
            _os.write(comments, 2);
        }
        if (traceId != null) {
            _os.write(traceId, 3);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        key = _is.read(key, 0, false);
        // The list template, holding one empty FastLink, is created once and shared by all
        // instances. It gives the reader the element type for tag 1.
        if (cache_links == null) {
            ArrayList<FastLink> t_links = new ArrayList<>();
            t_links.add(new FastLink());
            cache_links = t_links;
        }
        links = (ArrayList<FastLink>) _is.read((Object) cache_links, 1, false);
        // The strings after the list are read in tag order, and a missing tag keeps the value
        // already present.
        comments = _is.read(comments, 2, false);
        traceId = _is.read(traceId, 3, false);
    }

    static ArrayList<FastLink> cache_links;
}
