package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CardSection extends JceStruct {
    public Unk__ id = null;
    public Unk__ operation = null;
    public Unk__ type = null;
    public Unk__ title = null;
    public Unk__ content = null;
    public Unk__ md5 = null;
    public Unk__ switchValue = null;
    public Unk__ showFlag = null;
    public Unk__ resourceId = null;
    public Unk__ desc = null;
    public Unk__ iconId = null;
    public Unk__ iconVersion = null;
    public Unk__ extraParams = null;
    public Unk__ extraFlags = null;
    public Unk__ icons = null;
    public Unk__ opType = null;
    public Unk__ name = null;
    public Unk__ extraInfo = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
