package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FileShareUploadFileReq extends JceStruct {
    public Unk__ guid = null;
    public int length = 0;
    public long offset = 0L;
    public short isLast = (short) 0;
    public String uploadId = "";
    public FileShareFileInfo fileInfo = null;
    public byte[] data = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
