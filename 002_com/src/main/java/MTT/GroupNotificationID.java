package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class GroupNotificationID extends JceStruct {
    public IDCenterIdStruct b = null;
    public HashMap<Integer, IDCenterTokenStruct> c = null;
    public String a = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
