package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GeoVideoInfo extends JceStruct {
    public String picUrl = "";
    public Unk__ url = null;
    public int type = 0;
    public String title = "";
    public String source = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
