package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetTasksByTypeReq extends JceStruct {
    public Unk__ userBase = null;
    public Unk__ authInfo = null;
    public Unk__ typeId = null;
    public Unk__ offset = null;
    public Unk__ expected = null;
    public Unk__ flag = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
