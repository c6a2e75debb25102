package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetUploadInfoReq extends JceStruct {
    public CommUserBase userBase = null;
    public Unk__ loginInfo = null;
    public byte[] sha1 = null;
    public byte[] fileData = null;
    public long fileSize = 0L;
    public String fileName = "";
    public int uploadFlag = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
