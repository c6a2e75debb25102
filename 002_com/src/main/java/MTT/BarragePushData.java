/*
 * Serializes one string, iHash, at JCE tag 0; unlike the other structs here, it extends the
 * JceStruct base from the video export package.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

public final class BarragePushData extends com.tencent.mtt.video.export.taf.jce.JceStruct {
    public String iHash = "";

    public BarragePushData() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (iHash != null) {
            _os.write(iHash, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        iHash = _is.read(iHash, 0, false);
    }
}
