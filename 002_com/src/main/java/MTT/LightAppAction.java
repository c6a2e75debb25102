package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LightAppAction extends JceStruct {
    public int source = 0;
    public int appId = 0;
    public int actionType = 0;
    public int count = 0;
    public int position = 0;
    public Unk__ extInfo = null;
    public int pageType = 0;
    public int action = 0;
    public String report = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
