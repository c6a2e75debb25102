package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CommMsg extends JceStruct {
    public byte[] data = null;
    public String url = "";
    public String title = "";
    public String content = "";
    public byte[] body = null;
    public byte[] payload = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
