package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FileShareUploadFileRsp extends JceStruct {
    public int blockSize = 0;
    public FileShareFileInfo fileInfo = null;
    public long offset = 0L;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
