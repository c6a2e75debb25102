package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppImgReq extends JceStruct {
    public Unk__ appKey = null;
    public Unk__ userInfo = null;
    public Unk__ width = null;
    public Unk__ height = null;
    public Unk__ iconKey = null;
    public Unk__ option = null;
    public Unk__ subOption = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
