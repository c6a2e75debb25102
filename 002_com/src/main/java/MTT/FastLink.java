package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FastLink extends JceStruct {
    public Unk__ category = null;
    public Unk__ state = null;
    public Unk__ subType = null;
    public Unk__ version = null;
    public Unk__ key = null;
    public Unk__ flags = null;
    public Unk__ title = null;
    public Unk__ link = null;
    public Unk__ iconUrl = null;
    public Unk__ uuid = null;
    public Unk__ packageName = null;
    public Unk__ order = null;
    public Unk__ url = null;
    public Unk__ apkUrl = null;
    public Unk__ actionCount = null;
    public Unk__ extendId = null;
    public Unk__ extendText = null;
    public Unk__ position = null;
    public Unk__ appId = null;
    public Unk__ extInfo = null;
    public Unk__ description = null;
    public Unk__ column = null;
    public Unk__ row = null;
    public Unk__ extFlag = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
