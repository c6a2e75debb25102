package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QBIdResponse extends JceStruct {
    public QBIdStruct info = null;
    public IDCenterResponseHeader header = null;
    public QBIdStruct idStruct = null;
    public QBIdStruct b = null;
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
        if (idStruct != null) {
            _os.write(idStruct, 2);
        }
        if (b != null) {
            _os.write(b, 3);
        }
        _os.write(c, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_info == null) {
            cache_info = new QBIdStruct();
        }
        info = (QBIdStruct) _is.read(cache_info, 0, false);
        if (cache_header == null) {
            cache_header = new IDCenterResponseHeader();
        }
        header = (IDCenterResponseHeader) _is.read(cache_header, 1, false);
        if (cache_idStruct == null) {
            cache_idStruct = new QBIdStruct();
        }
        idStruct = (QBIdStruct) _is.read(cache_idStruct, 2, false);
        if (cache_b == null) {
            cache_b = new QBIdStruct();
        }
        b = (QBIdStruct) _is.read(cache_b, 3, false);
        c = _is.read(c, 4, false);
    }

    static QBIdStruct cache_info;
    static IDCenterResponseHeader cache_header;
    static QBIdStruct cache_idStruct;
    static QBIdStruct cache_b;
}
