package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetUploadInfoRsp extends JceStruct {
    public Unk__ remoteDir = null;
    public Unk__ checksum = null;
    public Unk__ uploadUrl = null;
    public Unk__ md5 = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
