package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TipsMsg extends JceStruct {
    public Unk__ i = null;
    public String c = "";
    public Unk__ j = null;
    public String buttonText = "";
    public String content = "";
    public int type = 0;
    public String tipsKey = "";
    public String title = "";
    public String url = "";
    public int expireSeconds = 0;
    public TipsExtraInfo extraInfo = null;
    public String picUrl = "";
    public byte[] iconData = null;
    public int bigStyle = 0;
    public int showType = 0;
    public int topType = 0;
    public Unk__ tagId = null;
    public byte tipsType = (byte) 0;
    public TipsExtra extra = null;
    public int prefetch = 0;
    public int imageFlag = 0;
    public Unk__ imageUrl = null;
    public Unk__ imageData = null;
    public ClickEvent clickEvent = null;
    public int displayType = 0;
    public String domain = "";
    public int iconType = 0;
    public Unk__ iconUrl = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
