/*
 * Encodes one string field, a, under tag 0 with JCE. A null value writes nothing, and an absent
 * tag leaves the current value in place on read.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RecommSiteReport extends JceStruct {
    public String a = "";

    public RecommSiteReport() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
    }
}
