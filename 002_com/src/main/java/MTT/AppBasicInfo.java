package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppBasicInfo extends JceStruct {
    public int type = 0;
    public int subType = 0;
    public String code = "";
    public String url = "";
    public String extName = "";
    public int extType = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
