package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetShelfDataReq extends JceStruct {
    public int start = 0;
    public int count = 0;
    public int skinId = 0;
    public String bannerId = "";
    public ArrayList<Integer> dataTypes = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
