package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ClickEvent extends JceStruct {
    public int eventType = 0;
    public byte[] eventData = null;
    public int type = 0;
    public byte[] data = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
