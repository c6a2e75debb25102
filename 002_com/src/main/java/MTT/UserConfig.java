package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserConfig extends JceStruct {
    public Unk__ pageTurnMode = null;
    public Unk__ lineSpacing = null;
    public Unk__ brightness = null;
    public Unk__ skinId = null;
    public Unk__ backgroundId = null;
    public Unk__ fontSize = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
