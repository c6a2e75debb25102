package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ClickEvent extends JceStruct {
    public int eventType = 0;
    public byte[] eventData = null;
    public int type = 0;
    public byte[] data = null;
    public String extra = "";

    public ClickEvent() {
    }

    public ClickEvent(int eventType, byte[] eventData, String extra) {
        this.eventType = eventType;
        this.eventData = eventData;
        this.extra = extra;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(eventType, 0);
        if (eventData != null) {
            _os.write(eventData, 1);
        }
        _os.write(type, 2);
        if (data != null) {
            _os.write(data, 3);
        }
        if (extra != null) {
            _os.write(extra, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        eventType = _is.read(eventType, 0, false);
        eventData = _is.read(eventData, 1, false);
        type = _is.read(type, 2, false);
        data = _is.read(data, 3, false);
        extra = _is.read(extra, 4, false);
    }
}
