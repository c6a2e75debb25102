/*
 * Wraps a list of CityWeather2 at JCE tag 0; WeatherHomeMsgInfo nests this struct at its tag 0.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class WeatherInfoRes2 extends JceStruct {
    public ArrayList<CityWeather2> a = null;

    public WeatherInfoRes2() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The static prototype list holds one empty CityWeather2, giving the stream the concrete
        // element type that erasure otherwise hides when it decodes tag 0.
        if (cache_a == null) {
            ArrayList<CityWeather2> t_a = new ArrayList<>();
            t_a.add(new CityWeather2());
            cache_a = t_a;
        }
        a = (ArrayList<CityWeather2>) _is.read((Object) cache_a, 0, false);
    }

    static ArrayList<CityWeather2> cache_a;
}
