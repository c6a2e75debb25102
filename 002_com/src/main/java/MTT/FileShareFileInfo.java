package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FileShareFileInfo extends JceStruct {
    public Unk__ fileSize = null;
    public Unk__ fileName = null;
    public Unk__ extractCode = null;
    public Unk__ totalSize = null;
    public Unk__ md5 = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
