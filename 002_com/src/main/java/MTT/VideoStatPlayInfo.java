package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VideoStatPlayInfo extends JceStruct {
    public Unk__ webUrl = null;
    public Unk__ sniff = null;
    public Unk__ from = null;
    public Unk__ saveTime = null;
    public Unk__ quality = null;
    public Unk__ baseInfo = null;
    public Unk__ extInfo = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
