package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MessageFile extends JceStruct {
    public String b = "";
    public String a = "";
    public long e = 0L;
    public long c = 0L;
    public String d = "";
    public String url = "";
    public String name = "";
    public long modifyTime = 0L;
    public long size = 0L;
    public String mimeType = "";
    public String title = "";
    public long timestamp = 0L;
    public String downloadUrl = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
