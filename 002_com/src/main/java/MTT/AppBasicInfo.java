/*
 * Serializes six fields under JCE tags 0 to 5 in declaration order and reads them back as optional
 * tags, passing each field's current value as the fallback.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppBasicInfo extends JceStruct {
    public int type = 0;
    public int subType = 0;
    public String code = "";
    public String url = "";
    public String extName = "";
    public int extType = 0;

    public AppBasicInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        _os.write(subType, 1);
        // The three strings at tags 2 to 4 are skipped when null, leaving a gap in the tags; the
        // ints at 0, 1 and 5 are always written.
        if (code != null) {
            _os.write(code, 2);
        }
        if (url != null) {
            _os.write(url, 3);
        }
        if (extName != null) {
            _os.write(extName, 4);
        }
        _os.write(extType, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        subType = _is.read(subType, 1, false);
        code = _is.read(code, 2, false);
        url = _is.read(url, 3, false);
        extName = _is.read(extName, 4, false);
        extType = _is.read(extType, 5, false);
    }
}
