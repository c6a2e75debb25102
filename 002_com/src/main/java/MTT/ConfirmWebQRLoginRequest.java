package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ConfirmWebQRLoginRequest extends JceStruct {
    public Unk__ clientType = null;
    public Unk__ deviceName = null;
    public Unk__ netType = null;
    public Unk__ userBase = null;
    public Unk__ uuid = null;
    public Unk__ serverUrl = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
