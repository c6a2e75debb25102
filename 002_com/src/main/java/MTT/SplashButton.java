package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SplashButton extends JceStruct {
    public Unk__ picUrl = null;
    public Unk__ x = null;
    public Unk__ y = null;
    public Unk__ url = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
