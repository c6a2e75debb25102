/*
 * Holds a byte array at tag 0 and three ints, latitude, longitude and altitude, at tags 1 to 3.
 * The array is skipped when null, the ints are always written, and readFrom reads each tag with
 * the current value as the default.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GeoCoordinate extends JceStruct {
    public byte[] data = null;
    public int latitude = 0;
    public int longitude = 0;
    public int altitude = 0;

    public GeoCoordinate() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (data != null) {
            _os.write(data, 0);
        }
        _os.write(latitude, 1);
        _os.write(longitude, 2);
        _os.write(altitude, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        data = _is.read(data, 0, false);
        latitude = _is.read(latitude, 1, false);
        longitude = _is.read(longitude, 2, false);
        altitude = _is.read(altitude, 3, false);
    }
}
