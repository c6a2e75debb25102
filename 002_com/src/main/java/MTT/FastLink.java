package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FastLink extends JceStruct {
    public int category = 0;
    public int state = 0;
    public int subType = 0;
    public int version = 0;
    public String key = "";
    public int flags = 0;
    public String title = "";
    public String link = "";
    public String iconUrl = "";
    public String uuid = "";
    public String packageName = "";
    public int order = 0;
    public String url = "";
    public String apkUrl = "";
    public int actionCount = 0;
    public int extendId = 0;
    public String extendText = "";
    public String position = "";
    public String appId = "";
    public Unk__ extInfo = null;
    public Unk__ description = null;
    public Unk__ column = null;
    public Unk__ row = null;
    public long extFlag = 0L;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
