/*
 * Returns a position as a nested GeoCoordinate at tag 0 and an accuracy float at tag 1. The float
 * is always written, and position is written only when non-null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetWGS84GpsRsp extends JceStruct {
    public GeoCoordinate position = null;
    public float accuracy = 0f;

    public GetWGS84GpsRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (position != null) {
            _os.write(position, 0);
        }
        _os.write(accuracy, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The GeoCoordinate prototype is shared statically and made on the first read.
        if (cache_position == null) {
            cache_position = new GeoCoordinate();
        }
        position = (GeoCoordinate) _is.read(cache_position, 0, false);
        accuracy = _is.read(accuracy, 1, false);
    }

    static GeoCoordinate cache_position;
}
