package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class StatInfo extends JceStruct {
    public Unk__ readPvStatInfo = null;
    public Unk__ category = null;
    public Unk__ statId = null;
    public Unk__ count = null;
    public Unk__ data = null;
    public Unk__ ext = null;
    public Unk__ value = null;
    public Unk__ key = null;
    public Unk__ type = null;
    public Unk__ readPvInfo = null;
    public Unk__ c = null;
    public Unk__ a = null;
    public Unk__ e = null;
    public Unk__ f = null;
    public Unk__ statType = null;
    public Unk__ tabOrder = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
