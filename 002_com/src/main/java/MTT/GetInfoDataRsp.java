package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetInfoDataRsp extends JceStruct {
    public Unk__ bookInfos = null;
    public Unk__ infos = null;
    public Unk__ a = null;
    public Unk__ userBooks = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
