package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetShelfDataRsp extends JceStruct {
    public Unk__ books = null;
    public Unk__ result = null;
    public Unk__ sysTime = null;
    public Unk__ userType = null;
    public Unk__ bookmarkMd5 = null;
    public Unk__ banner = null;
    public Unk__ tipsKey = null;
    public Unk__ tipsState = null;
    public Unk__ tipsData = null;
    public Unk__ bannerInfo = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
