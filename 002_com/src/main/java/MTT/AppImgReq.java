package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppImgReq extends JceStruct {
    public Unk__ appKey = null;
    public Unk__ userInfo = null;
    public int width = 0;
    public int height = 0;
    public Unk__ iconKey = null;
    public int option = 0;
    public int subOption = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
