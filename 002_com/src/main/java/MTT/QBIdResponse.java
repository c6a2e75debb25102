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

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
