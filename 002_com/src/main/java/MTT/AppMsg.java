package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppMsg extends JceStruct {
    public Unk__ picUrl = null;
    public Unk__ topType = null;
    public Unk__ iconType = null;
    public Unk__ iconData = null;
    public Unk__ content = null;
    public Unk__ url = null;
    public Unk__ replaceUrl = null;
    public Unk__ flags = null;
    public Unk__ title = null;
    public Unk__ bigStyle = null;
    public Unk__ openType = null;
    public Unk__ resType = null;
    public Unk__ resData = null;
    public Unk__ text = null;
    public Unk__ shortcut = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
