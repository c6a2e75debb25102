package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class VideoLiveChannelInfo extends JceStruct {
    public long a = 0L;
    public String b = "";
    public Map<Integer, VideoLiveChannelMulSrcInfo> e = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
