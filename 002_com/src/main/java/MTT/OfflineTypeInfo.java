package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OfflineTypeInfo extends JceStruct {
    public Unk__ typeId = null;
    public Unk__ typeName = null;
    public Unk__ taskNum = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
