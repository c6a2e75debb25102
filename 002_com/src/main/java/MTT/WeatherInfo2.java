package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WeatherInfo2 extends JceStruct {
    public int i = 0;
    public String g = "";
    public int c = 0;
    public String weatherDesc = "";
    public int iconId = 0;
    public int temperature = 0;
    public String d = "";

    public WeatherInfo2() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(i, 0);
        if (g != null) {
            _os.write(g, 1);
        }
        _os.write(c, 2);
        if (weatherDesc != null) {
            _os.write(weatherDesc, 3);
        }
        _os.write(iconId, 4);
        _os.write(temperature, 5);
        if (d != null) {
            _os.write(d, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        i = _is.read(i, 0, false);
        g = _is.read(g, 1, false);
        c = _is.read(c, 2, false);
        weatherDesc = _is.read(weatherDesc, 3, false);
        iconId = _is.read(iconId, 4, false);
        temperature = _is.read(temperature, 5, false);
        d = _is.read(d, 6, false);
    }
}
