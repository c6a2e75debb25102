package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LightReadInfo extends JceStruct {
    public String appId = "";
    public String label = "";
    public String cid = "";
    public String extra = "";
    public String type = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
