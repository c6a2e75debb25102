package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OpenPushEvent extends JceStruct {
    public Unk__ taskId = null;
    public int appId = 0;
    public Unk__ pushParam = null;
    public Unk__ pushExtra = null;
    public String openUrl = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
