package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

public final class VideoPushData extends com.tencent.mtt.video.export.taf.jce.JceStruct {
    public int eType = 0;
    public byte[] vPushData = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
