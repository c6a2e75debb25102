package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CardSection extends JceStruct {
    public int id = 0;
    public int operation = 0;
    public int type = 0;
    public String title = "";
    public String content = "";
    public String md5 = "";
    public Unk__ switchValue = null;
    public Unk__ showFlag = null;
    public Unk__ resourceId = null;
    public Unk__ desc = null;
    public Unk__ iconId = null;
    public Unk__ iconVersion = null;
    public Unk__ extraParams = null;
    public Unk__ extraFlags = null;
    public ArrayList<IconInfo> icons = null;
    public int opType = 0;
    public String name = "";
    public Unk__ extraInfo = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
