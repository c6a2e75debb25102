package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FileTypeInfo extends JceStruct {
    public Unk__ extensions = null;
    public Unk__ typeId = null;
    public Unk__ typeName = null;
    public Unk__ total = null;
    public Unk__ showType = null;
    public Unk__ iconUrl = null;
    public Unk__ fileName = null;
    public Unk__ displayName = null;
    public Unk__ count = null;
    public Unk__ type = null;
    public Unk__ path = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
