package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VideoStatQualityNew extends JceStruct {
    public Unk__ playUrl = null;
    public Unk__ playTime = null;
    public Unk__ totalTime = null;
    public Unk__ videoId = null;
    public Unk__ containerFormat = null;
    public Unk__ codingFormat = null;
    public Unk__ rate = null;
    public Unk__ resolutionX = null;
    public Unk__ resolutionY = null;
    public Unk__ errorCode = null;
    public Unk__ playerType = null;
    public Unk__ playErrorTime = null;
    public Unk__ videoName = null;
    public Unk__ errorSrcJumpUrl = null;
    public Unk__ downloadSize = null;
    public Unk__ downloadTime = null;
    public Unk__ playIp = null;
    public Unk__ httpStatus = null;
    public Unk__ playerErrorCode = null;
    public Unk__ dataFlowTime = null;
    public Unk__ javaLog = null;
    public Unk__ connectTime = null;
    public Unk__ playStartTime = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
