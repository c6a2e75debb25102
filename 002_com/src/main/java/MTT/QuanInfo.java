/*
 * Wraps a single quanUrl string at tag 0 for JCE encoding. A null value writes nothing, and an
 * absent tag on read keeps the current value.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QuanInfo extends JceStruct {
    public String quanUrl = "";

    public QuanInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (quanUrl != null) {
            _os.write(quanUrl, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        quanUrl = _is.read(quanUrl, 0, false);
    }
}
