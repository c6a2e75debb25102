package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FingerSearchReq extends JceStruct {
    public Unk__ guid = null;
    public String text = "";
    public int textOffset = 0;
    public String surroundingText = "";
    public int surroundingOffset = 0;
    public int left = 0;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;
    public String url = "";
    public String title = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
