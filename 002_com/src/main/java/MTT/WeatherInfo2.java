/*
 * Holds a weather description, an icon id, a temperature and one more string under JCE tags 0 to
 * 3, mirrored exactly by writeTo and readFrom.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WeatherInfo2 extends JceStruct {
    public String weatherDesc = "";
    public int iconId = 0;
    public int temperature = 0;
    public String d = "";

    public WeatherInfo2() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (weatherDesc != null) {
            _os.write(weatherDesc, 0);
        }
        _os.write(iconId, 1);
        _os.write(temperature, 2);
        // Both strings are null-checked before writing, while the two ints are always sent.
        if (d != null) {
            _os.write(d, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        weatherDesc = _is.read(weatherDesc, 0, false);
        iconId = _is.read(iconId, 1, false);
        temperature = _is.read(temperature, 2, false);
        d = _is.read(d, 3, false);
    }
}
