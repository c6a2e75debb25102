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

    public WeatherHomeMsgInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (b != null) {
            _os.write(b, 0);
        }
        _os.write(a, 1);
        if (c != null) {
            _os.write(c, 2);
        }
        if (d != null) {
            _os.write(d, 3);
        }
        if (pm25Data != null) {
            _os.write(pm25Data, 4);
        }
        if (url != null) {
            _os.write(url, 5);
        }
        _os.write(weatherCode, 6);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_b == null) {
            cache_b = new WeatherInfoRes2();
        }
        b = (WeatherInfoRes2) _is.read(cache_b, 0, false);
        a = _is.read(a, 1, false);
        if (cache_c == null) {
            cache_c = new PM25Data();
        }
        c = (PM25Data) _is.read(cache_c, 2, false);
        d = _is.read(d, 3, false);
        if (cache_pm25Data == null) {
            cache_pm25Data = new PM25Data();
        }
        pm25Data = (PM25Data) _is.read(cache_pm25Data, 4, false);
        url = _is.read(url, 5, false);
        weatherCode = _is.read(weatherCode, 6, false);
    }

    static WeatherInfoRes2 cache_b;
    static PM25Data cache_c;
    static PM25Data cache_pm25Data;
}
