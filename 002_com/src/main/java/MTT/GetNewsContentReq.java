package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetNewsContentReq extends JceStruct {
    public ContentBaseReq baseReq = null;
    public int networkType = 0;
    public boolean needUpdate = false;
    public int picWidth = 0;
    public int picHeight = 0;
    public int pageIndex = 0;
    public String panCid = "";
    public float density = 0f;
    public int picQuality = 0;
    public Unk__ contentVersion = null;
    public String statChannel = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
