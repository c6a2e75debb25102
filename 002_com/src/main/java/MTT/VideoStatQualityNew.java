package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VideoStatQualityNew extends JceStruct {
    public String playUrl = "";
    public long playTime = 0L;
    public long totalTime = 0L;
    public long videoId = 0L;
    public String containerFormat = "";
    public String codingFormat = "";
    public int rate = 0;
    public int resolutionX = 0;
    public int resolutionY = 0;
    public int errorCode = 0;
    public byte playerType = (byte) 0;
    public long playErrorTime = 0L;
    public byte[] videoName = null;
    public String errorSrcJumpUrl = "";
    public long downloadSize = 0L;
    public long downloadTime = 0L;
    public String playIp = "";
    public int httpStatus = 0;
    public int playerErrorCode = 0;
    public long dataFlowTime = 0L;
    public String javaLog = "";
    public long connectTime = 0L;
    public long playStartTime = 0L;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
