/*
 * Holds an int type code at tag 0 and an optional byte payload at tag 1. It uses the JCE streams
 * but extends a JceStruct base class from a separate package.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

public final class VideoPushData extends com.tencent.mtt.video.export.taf.jce.JceStruct {
    public int eType = 0;
    public byte[] vPushData = null;

    public VideoPushData() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(eType, 0);
        if (vPushData != null) {
            _os.write(vPushData, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        eType = _is.read(eType, 0, false);
        vPushData = _is.read(vPushData, 1, false);
    }
}
