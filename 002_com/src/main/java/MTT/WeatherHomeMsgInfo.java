/*
 * Combines a nested WeatherInfoRes2, an int, a nested PM25Data, a url string and a weather code
 * under JCE tags 0 to 4. The two nested structs decode through static prototypes shared by all
 * instances.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WeatherHomeMsgInfo extends JceStruct {
    /**
     * Declared before a but written at tag 0, with a at tag 1; the tags, not the order of fields
     * in the source, fix the wire layout.
     */
    public WeatherInfoRes2 b = null;
    public int a = 0;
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
        if (pm25Data != null) {
            _os.write(pm25Data, 2);
        }
        if (url != null) {
            _os.write(url, 3);
        }
        _os.write(weatherCode, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_b == null) {
            cache_b = new WeatherInfoRes2();
        }
        b = (WeatherInfoRes2) _is.read(cache_b, 0, false);
        a = _is.read(a, 1, false);
        if (cache_pm25Data == null) {
            cache_pm25Data = new PM25Data();
        }
        pm25Data = (PM25Data) _is.read(cache_pm25Data, 2, false);
        url = _is.read(url, 3, false);
        weatherCode = _is.read(weatherCode, 4, false);
    }

    static WeatherInfoRes2 cache_b;
    static PM25Data cache_pm25Data;
}
