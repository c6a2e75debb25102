package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class InstallWebAppEvent extends JceStruct {
    public int appId = 0;
    public String title = "";
    public String url = "";
    public String iconUrl = "";
    public String openUrl = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
