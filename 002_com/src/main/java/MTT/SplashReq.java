package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SplashReq extends JceStruct {
    public Unk__ userBase = null;
    public Unk__ screenWidth = null;
    public Unk__ screenHeight = null;
    public Unk__ condMd5 = null;
    public Unk__ picMd5 = null;
    public Unk__ version = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
