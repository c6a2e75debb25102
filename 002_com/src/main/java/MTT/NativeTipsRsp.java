package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NativeTipsRsp extends JceStruct {
    public int result = 0;
    public int retCode = 0;
    public String title = "";
    public int tipType = 0;
    public String tipText = "";
    public int enableFlag = 0;
    public String url = "";
    public int tipsType = 0;
    public int subType = 0;
    public String content = "";
    public String actionText = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
