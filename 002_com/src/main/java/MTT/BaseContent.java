package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class BaseContent extends JceStruct {
    public Unk__ id = null;
    public String title = "";
    public Unk__ source = null;
    public ArrayList<CoolReadPic> pictures = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
