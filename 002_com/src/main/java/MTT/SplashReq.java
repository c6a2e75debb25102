package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SplashReq extends JceStruct {
    public UserBase userBase = null;
    public Unk__ screenWidth = null;
    public Unk__ screenHeight = null;
    public String condMd5 = "";
    public String picMd5 = "";
    public byte version = (byte) 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
