package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FileShareUploadFileReq extends JceStruct {
    public Unk__ guid = null;
    public Unk__ length = null;
    public Unk__ offset = null;
    public Unk__ isLast = null;
    public Unk__ uploadId = null;
    public Unk__ fileInfo = null;
    public Unk__ data = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
