package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetUploadInfoReq extends JceStruct {
    public Unk__ userBase = null;
    public Unk__ loginInfo = null;
    public Unk__ sha1 = null;
    public Unk__ fileData = null;
    public Unk__ fileSize = null;
    public Unk__ fileName = null;
    public Unk__ uploadFlag = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
