/*
 * Wraps a list of WeatherInfo2 under JCE tag 0, which is left out of the output when null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CityWeather2 extends JceStruct {
    public ArrayList<WeatherInfo2> c = null;

    public CityWeather2() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (c != null) {
            _os.write(c, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The static one-element template is made on the first read and reused by every later read
        // to give the list reader its element type.
        if (cache_c == null) {
            ArrayList<WeatherInfo2> t_c = new ArrayList<>();
            t_c.add(new WeatherInfo2());
            cache_c = t_c;
        }
        c = (ArrayList<WeatherInfo2>) _is.read((Object) cache_c, 0, false);
    }

    static ArrayList<WeatherInfo2> cache_c;
}
