package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SKeyAppListRsp extends JceStruct {
    public String key = "";
    public ArrayList<FastLink> links = null;
    public String comments = "";
    public String traceId = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
