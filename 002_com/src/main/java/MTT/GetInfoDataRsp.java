package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class GetInfoDataRsp extends JceStruct {
    public Map<String, UserBookInfo> bookInfos = null;
    public Map<String, UserBookInfo> infos = null;
    public Map<String, UserBookInfo> a = null;
    public Map<String, UserBookInfo> userBooks = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
