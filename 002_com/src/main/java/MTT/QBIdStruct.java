/*
 * Holds the qbId string at tag 0 and a second string, c, at tag 1 for JCE encoding; QBIdResponse
 * nests it at its tag 0. Either string is skipped on write when null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QBIdStruct extends JceStruct {
    public String qbId = "";
    public String c = "";

    public QBIdStruct() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (qbId != null) {
            _os.write(qbId, 0);
        }
        if (c != null) {
            _os.write(c, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        qbId = _is.read(qbId, 0, false);
        c = _is.read(c, 1, false);
    }
}
