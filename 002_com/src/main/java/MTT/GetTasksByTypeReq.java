package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetTasksByTypeReq extends JceStruct {
    public CommUserBase userBase = null;
    public Unk__ authInfo = null;
    public String typeId = "";
    public int offset = 0;
    public int expected = 0;
    public int flag = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
