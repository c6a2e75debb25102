package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UniPluginReq extends JceStruct {
    public Unk__ sdkVersion = null;
    public Unk__ cpuType = null;
    public String pluginListMd5 = "";
    public Unk__ deviceId = null;
    public String userAgent = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
