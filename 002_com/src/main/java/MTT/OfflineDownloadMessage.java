/*
 * Holds a download message as JCE tags 0 to 2: requestId, resultType and a raw byte payload.
 * resultType is always written; a null requestId or data is omitted, and on read an absent tag
 * keeps the field's value.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OfflineDownloadMessage extends JceStruct {
    public String requestId = "";
    public int resultType = 0;
    public byte[] data = null;

    public OfflineDownloadMessage() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (requestId != null) {
            _os.write(requestId, 0);
        }
        _os.write(resultType, 1);
        if (data != null) {
            _os.write(data, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        requestId = _is.read(requestId, 0, false);
        resultType = _is.read(resultType, 1, false);
        data = _is.read(data, 2, false);
    }
}
