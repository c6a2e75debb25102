package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserConfig extends JceStruct {
    public Unk__ pageTurnMode = null;
    public Unk__ lineSpacing = null;
    public int brightness = 0;
    public String skinId = "";
    public int backgroundId = 0;
    public int fontSize = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
