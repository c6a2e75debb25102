package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ClickEvent extends JceStruct {
    public Unk__ eventType = null;
    public Unk__ eventData = null;
    public Unk__ type = null;
    public Unk__ data = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
