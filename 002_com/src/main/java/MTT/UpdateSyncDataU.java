package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UpdateSyncDataU extends JceStruct {
    public Unk__ ret = null;
    public Unk__ items = null;
    public Unk__ clearAll = null;
    public Unk__ timestamp = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
