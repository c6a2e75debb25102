package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class optBookReq extends JceStruct {
    public int optType = 0;
    public ArrayList<String> bookIds = null;
    public ArrayList<Integer> cpIds = null;
    public Map<String, UserCollect> collects = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
