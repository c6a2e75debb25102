package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetUploadInfoRsp extends JceStruct {
    public String remoteDir = "";
    public String checksum = "";
    public String uploadUrl = "";
    public byte[] md5 = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
