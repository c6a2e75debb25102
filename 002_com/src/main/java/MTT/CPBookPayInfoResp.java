package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class CPBookPayInfoResp extends JceStruct {
    public int result = 0;
    public Map<Short, Integer> paidSerials = null;
    public int retCode = 0;
    public Unk__ detail = null;
    public String retMsg = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
