/*
 * Two strings, key at JCE tag 0 and a at tag 1, each written only when not null and read back as
 * optional tags.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssNovelInfo extends JceStruct {
    public String key = "";
    public String a = "";

    public AssNovelInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (key != null) {
            _os.write(key, 0);
        }
        if (a != null) {
            _os.write(a, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        key = _is.read(key, 0, false);
        a = _is.read(a, 1, false);
    }
}
