package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WeatherInfo2 extends JceStruct {
    public int i = 0;
    public String g = "";
    public int c = 0;
    public String weatherDesc = "";
    public Unk__ iconId = null;
    public Unk__ temperature = null;
    public String d = "";

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
