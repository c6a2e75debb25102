package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class getBookQuanPostInfoRsp extends JceStruct {
    public Map<Integer, QuanPostInfo> quanPostInfos = null;
    public Map<Integer, QuanPostInfo> postInfos = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
