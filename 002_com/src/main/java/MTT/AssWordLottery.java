package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssWordLottery extends JceStruct {
    public String key = "";
    public String b = "";
    public Unk__ d = null;
    public Unk__ e = null;
    public String a = "";
    public Unk__ redBalls = null;
    public Unk__ blueBalls = null;
    public int title = 0;
    public int subtitle = 0;
    public Unk__ description = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
