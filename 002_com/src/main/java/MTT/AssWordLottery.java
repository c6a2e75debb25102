package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssWordLottery extends JceStruct {
    public Unk__ key = null;
    public Unk__ b = null;
    public Unk__ d = null;
    public Unk__ e = null;
    public Unk__ a = null;
    public Unk__ redBalls = null;
    public Unk__ blueBalls = null;
    public Unk__ title = null;
    public Unk__ subtitle = null;
    public Unk__ description = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
