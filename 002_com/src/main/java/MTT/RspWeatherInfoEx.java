/*
 * Combines a PM25Data at tag 0, a WeatherInfoRes2 at tag 1 and a string at tag 2 for JCE encoding.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RspWeatherInfoEx extends JceStruct {
    public PM25Data b = null;
    public WeatherInfoRes2 a = null;
    public String c = "";

    public RspWeatherInfoEx() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Field b is written before a because the tags, not the names, set the order: b is tag 0
        // and a is tag 1.
        if (b != null) {
            _os.write(b, 0);
        }
        if (a != null) {
            _os.write(a, 1);
        }
        if (c != null) {
            _os.write(c, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Each nested struct gets its static template on the first decode, before it is read. That
        // template is then reused by every instance.
        if (cache_b == null) {
            cache_b = new PM25Data();
        }
        b = (PM25Data) _is.read(cache_b, 0, false);
        if (cache_a == null) {
            cache_a = new WeatherInfoRes2();
        }
        a = (WeatherInfoRes2) _is.read(cache_a, 1, false);
        c = _is.read(c, 2, false);
    }

    static PM25Data cache_b;
    static WeatherInfoRes2 cache_a;
}
