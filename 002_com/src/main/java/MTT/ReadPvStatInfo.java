package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReadPvStatInfo extends JceStruct {
    public int type = 0;
    public String appKey = "";
    public String channel = "";
    public String pageKey = "";
    public int articleId = 0;
    public Unk__ readCount = null;
    public Unk__ title = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
