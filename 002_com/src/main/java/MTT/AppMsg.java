package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppMsg extends JceStruct {
    public String picUrl = "";
    public int topType = 0;
    public int iconType = 0;
    public Unk__ iconData = null;
    public String content = "";
    public String url = "";
    public Unk__ replaceUrl = null;
    public int flags = 0;
    public String title = "";
    public int bigStyle = 0;
    public int openType = 0;
    public int resType = 0;
    public byte[] resData = null;
    public String text = "";
    public String shortcut = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
