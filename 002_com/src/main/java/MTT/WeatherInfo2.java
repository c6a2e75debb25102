package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WeatherInfo2 extends JceStruct {
    public Unk__ i = null;
    public Unk__ g = null;
    public Unk__ c = null;
    public Unk__ weatherDesc = null;
    public Unk__ iconId = null;
    public Unk__ temperature = null;
    public Unk__ d = null;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
