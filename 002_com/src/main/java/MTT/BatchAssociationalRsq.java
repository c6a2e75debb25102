/*
 * Wraps a list of AssociationalRsp at JCE tag 0, and each of those holds its own list of
 * AssociationalWordInfo, so the wire form is a list nested two levels deep.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class BatchAssociationalRsq extends JceStruct {
    public ArrayList<AssociationalRsp> a = null;

    public BatchAssociationalRsq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // A shared prototype list whose single blank element tells the reader to decode tag 0
        // entries as AssociationalRsp.
        if (cache_a == null) {
            ArrayList<AssociationalRsp> t_a = new ArrayList<>();
            t_a.add(new AssociationalRsp());
            cache_a = t_a;
        }
        a = (ArrayList<AssociationalRsp>) _is.read((Object) cache_a, 0, false);
    }

    static ArrayList<AssociationalRsp> cache_a;
}
