package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class VideoStatPlayInfo extends JceStruct {
    public String webUrl = "";
    public int sniff = 0;
    public int from = 0;
    public long saveTime = 0L;
    public VideoStatQualityNew quality = null;
    public VideoStatBaseInfo baseInfo = null;
    public ArrayList<String> extInfo = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
