package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SplashRsp extends JceStruct {
    public String condMd5 = "";
    public String picMd5 = "";
    public byte[] picData = null;
    public int effectTime = 0;
    public int invalidTime = 0;
    public int showSecond = 0;
    public int showNum = 0;
    public String picUrl = "";
    public ArrayList<SplashButton> buttons = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
