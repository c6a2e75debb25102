package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TPkgStatColumnOp extends JceStruct {
    public int columnId = 0;
    public int opType = 0;
    public int pageType = 0;
    public int extInfo = 0;
    public int count = 0;

    public TPkgStatColumnOp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(columnId, 0);
        _os.write(opType, 1);
        _os.write(pageType, 2);
        _os.write(extInfo, 3);
        _os.write(count, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        columnId = _is.read(columnId, 0, false);
        opType = _is.read(opType, 1, false);
        pageType = _is.read(pageType, 2, false);
        extInfo = _is.read(extInfo, 3, false);
        count = _is.read(count, 4, false);
    }
}
