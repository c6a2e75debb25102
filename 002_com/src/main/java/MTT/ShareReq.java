package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ShareReq extends JceStruct {
    public UserBase userBase = null;
    public String url = "";
    public int platform = 0;
    public int shareTo = 0;
    public int subType = 0;
    public String sourceTitle = "";
    public String sourceUrl = "";
    public int flag = 0;
    public int summary = 0;
    public LightReadInfo lightReadInfo = null;
    public byte[] image = null;
    public String subject = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
