package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TipsMsg extends JceStruct {
    public Unk__ i = null;
    public Unk__ c = null;
    public Unk__ j = null;
    public Unk__ buttonText = null;
    public Unk__ content = null;
    public Unk__ type = null;
    public Unk__ tipsKey = null;
    public Unk__ title = null;
    public Unk__ url = null;
    public Unk__ expireSeconds = null;
    public Unk__ extraInfo = null;
    public Unk__ picUrl = null;
    public Unk__ iconData = null;
    public Unk__ bigStyle = null;
    public Unk__ showType = null;
    public Unk__ topType = null;
    public Unk__ tagId = null;
    public Unk__ tipsType = null;
    public Unk__ extra = null;
    public Unk__ prefetch = null;
    public Unk__ imageFlag = null;
    public Unk__ imageUrl = null;
    public Unk__ imageData = null;
    public Unk__ clickEvent = null;
    public Unk__ displayType = null;
    public Unk__ domain = null;
    public Unk__ iconType = null;
    public Unk__ iconUrl = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
