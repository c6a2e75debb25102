package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class InstallAppAndOpenPush extends JceStruct {
    public Unk__ taskId = null;
    public int appId = 0;
    public String title = "";
    public Unk__ pushParam = null;
    public Unk__ pushExtra = null;
    public String url = "";
    public String iconUrl = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
