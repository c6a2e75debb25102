package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GeoVideoInfo extends JceStruct {
    public Unk__ picUrl = null;
    public Unk__ url = null;
    public Unk__ type = null;
    public Unk__ title = null;
    public Unk__ source = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
