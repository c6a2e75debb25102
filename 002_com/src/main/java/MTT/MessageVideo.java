package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MessageVideo extends JceStruct {
    public String a = "";
    public String c = "";
    public String b = "";
    public String f = "";
    public int d = 0;
    public int e = 0;
    public String title = "";
    public String webUrl = "";
    public String videoUrl = "";
    public int position = 0;
    public int duration = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
