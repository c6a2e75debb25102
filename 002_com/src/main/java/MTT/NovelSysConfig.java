package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class NovelSysConfig extends JceStruct {
    public Unk__ minLength = null;
    public Unk__ blockedIds = null;
    public Unk__ recentSerialRange = null;
    public Unk__ recentExpireSeconds = null;
    public Unk__ normalExpireSeconds = null;
    public Unk__ minContentLength = null;
    public Unk__ invalidContents = null;
    public Unk__ readEndUrl = null;
    public Unk__ readEndSwitch = null;
    public Unk__ url = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
