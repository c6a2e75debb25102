/*
 * Pairs an int result at tag 0 with an optional nested QuanInfo at tag 1. The QuanInfo decodes
 * through a static prototype created on the first read and shared by all instances.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class getBookQuanInfoRsp extends JceStruct {
    public int result = 0;
    public QuanInfo quanInfo = null;

    public getBookQuanInfoRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (quanInfo != null) {
            _os.write(quanInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        if (cache_quanInfo == null) {
            cache_quanInfo = new QuanInfo();
        }
        quanInfo = (QuanInfo) _is.read(cache_quanInfo, 1, false);
    }

    static QuanInfo cache_quanInfo;
}
