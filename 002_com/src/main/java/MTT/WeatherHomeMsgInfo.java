package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WeatherHomeMsgInfo extends JceStruct {
    public WeatherInfoRes2 b = null;
    public int a = 0;
    public PM25Data c = null;
    public String d = "";
    public PM25Data pm25Data = null;
    public String url = "";
    public int weatherCode = 0;

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
