package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetNewsContentReq extends JceStruct {
    public Unk__ baseReq = null;
    public Unk__ networkType = null;
    public Unk__ needUpdate = null;
    public Unk__ picWidth = null;
    public Unk__ picHeight = null;
    public Unk__ pageIndex = null;
    public Unk__ panCid = null;
    public Unk__ density = null;
    public Unk__ picQuality = null;
    public Unk__ contentVersion = null;
    public Unk__ statChannel = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
