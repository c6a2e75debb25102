package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VideoLiveClassifyInfo extends JceStruct {
    public int a = 0;
    public String b = "";
    public int c = 0;
    public boolean d = false;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
