package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ConfirmWebQRLoginRequest extends JceStruct {
    public int clientType = 0;
    public Unk__ deviceName = null;
    public String netType = "";
    public CommUserBase userBase = null;
    public byte[] uuid = null;
    public String serverUrl = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
