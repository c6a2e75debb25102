package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WeatherHomeMsgInfo extends JceStruct {
    public Unk__ b = null;
    public Unk__ a = null;
    public Unk__ c = null;
    public Unk__ d = null;
    public Unk__ pm25Data = null;
    public Unk__ url = null;
    public Unk__ weatherCode = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
