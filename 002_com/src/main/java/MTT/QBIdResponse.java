/*
 * Combines a QBIdStruct at tag 0, an IDCenterResponseHeader at tag 1 and an int at tag 2 for JCE
 * encoding. Both nested structs are decoded through static templates built on first use. The int
 * at tag 2 is written even when it is 0.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QBIdResponse extends JceStruct {
    public QBIdStruct info = null;
    public IDCenterResponseHeader header = null;
    public int c = 0;

    public QBIdResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (info != null) {
            _os.write(info, 0);
        }
        if (header != null) {
            _os.write(header, 1);
        }
        _os.write(c, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The template is created before the read, so a non-null instance of the right type is
        // always passed in.
        if (cache_info == null) {
            cache_info = new QBIdStruct();
        }
        info = (QBIdStruct) _is.read(cache_info, 0, false);
        if (cache_header == null) {
            cache_header = new IDCenterResponseHeader();
        }
        header = (IDCenterResponseHeader) _is.read(cache_header, 1, false);
        c = _is.read(c, 2, false);
    }

    static QBIdStruct cache_info;
    static IDCenterResponseHeader cache_header;
}
