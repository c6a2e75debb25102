package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class JSApiGetWhitelistRsp extends JceStruct {
    public int version = 0;
    public ArrayList<JSApiWhitelistItem> items = null;
    public int code = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
