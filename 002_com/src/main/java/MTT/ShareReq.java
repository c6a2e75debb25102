package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ShareReq extends JceStruct {
    public Unk__ userBase = null;
    public Unk__ url = null;
    public Unk__ platform = null;
    public Unk__ shareTo = null;
    public Unk__ subType = null;
    public Unk__ sourceTitle = null;
    public Unk__ sourceUrl = null;
    public Unk__ flag = null;
    public Unk__ summary = null;
    public Unk__ lightReadInfo = null;
    public Unk__ image = null;
    public Unk__ subject = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
