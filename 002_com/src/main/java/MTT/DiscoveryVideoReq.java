/*
 * Carries a query string, an optional GeoCoordinate and a region string as JCE tags 0, 1 and 2.
 * readFrom and writeTo use the same tag numbers, so an object round-trips through a stream.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DiscoveryVideoReq extends JceStruct
{
    public String query = "";
    public GeoCoordinate location = null;
    public String region = "";

    public DiscoveryVideoReq()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        query = _is.readString(0, false);
        // The shared template is built once and only tells the stream which struct type to decode
        // at tag 1.
        if(defaultLocation == null)
            defaultLocation = new GeoCoordinate();
        location = (GeoCoordinate)_is.read(defaultLocation, 1, false);
        region = _is.readString(2, false);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        if(query != null)
            _os.write(query, 0);
        if(location != null)
            _os.write(location, 1);
        if(region != null)
            _os.write(region, 2);
    }

    static GeoCoordinate defaultLocation;
}
