package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FileShareFileInfo extends JceStruct {
    public long fileSize = 0L;
    public String fileName = "";
    public String extractCode = "";
    public long totalSize = 0L;
    public Unk__ md5 = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
