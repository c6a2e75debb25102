package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PM25Data extends JceStruct {
    public String c = "";
    public String airQuality = "";
    public int b = 0;

    public PM25Data() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (c != null) {
            _os.write(c, 0);
        }
        if (airQuality != null) {
            _os.write(airQuality, 1);
        }
        _os.write(b, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        c = _is.read(c, 0, false);
        airQuality = _is.read(airQuality, 1, false);
        b = _is.read(b, 2, false);
    }
}
