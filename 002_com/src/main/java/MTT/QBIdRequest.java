package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class QBIdRequest extends JceStruct {
    public IdStruct idStruct = null;
    public HashMap<Integer, TokenStruct> tokens = null;
    public IdStruct a = null;
    public HashMap<Integer, TokenStruct> b = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
