package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ShareRsp extends JceStruct {
    public String url = "";
    public String picUrl = "";
    public String title = "";
    public int isShortUrl = 0;
    public String shareTail = "";
    public String summary = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
