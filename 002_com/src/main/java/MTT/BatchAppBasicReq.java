package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class BatchAppBasicReq extends JceStruct {
    public Unk__ userInfo = null;
    public int option = 0;
    public boolean extraFlag = false;
    public boolean useCache = false;
    public ArrayList<Integer> appIds = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
