/*
 * Wraps one list of AssociationalWordInfo entries at JCE tag 0; a null list is not written at all.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class AssociationalRsp extends JceStruct {
    public ArrayList<AssociationalWordInfo> b = null;

    public AssociationalRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (b != null) {
            _os.write(b, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The one-element list built here tells the reader the element type at tag 0; it is made
        // on the first read and then shared by every instance.
        if (cache_b == null) {
            ArrayList<AssociationalWordInfo> t_b = new ArrayList<>();
            t_b.add(new AssociationalWordInfo());
            cache_b = t_b;
        }
        b = (ArrayList<AssociationalWordInfo>) _is.read((Object) cache_b, 0, false);
    }

    static ArrayList<AssociationalWordInfo> cache_b;
}
