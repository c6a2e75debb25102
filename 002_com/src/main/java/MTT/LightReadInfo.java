package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LightReadInfo extends JceStruct {
    public Unk__ appId = null;
    public Unk__ label = null;
    public Unk__ cid = null;
    public Unk__ extra = null;
    public Unk__ type = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
