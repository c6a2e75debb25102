package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class Group extends JceStruct {
    public int type = 0;
    public ArrayList<MbItem> items = null;
    public Unk__ extra = null;
    public int d = 0;
    public String c = "";
    public ArrayList<MbItem> b = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
