package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class IconInfo extends JceStruct {
    public Unk__ id = null;
    public Unk__ url = null;
    public Unk__ data = null;
    public Unk__ fileName = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
