/*
 * Encodes a GPS request of two byte arrays and two strings at tags 0 to 3. Null fields are skipped
 * on write.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetWGS84GpsReq extends JceStruct {
    public byte[] guid = null;
    public String qua = "";
    public byte[] gps = null;
    public String ipv4 = "";

    public GetWGS84GpsReq() {
    }

    /**
     * Stores the four arguments as given. Any argument passed as null leaves its tag out of
     * writeTo's output.
     */
    public GetWGS84GpsReq(byte[] guid, String qua, byte[] gps, String ipv4) {
        this.guid = guid;
        this.qua = qua;
        this.gps = gps;
        this.ipv4 = ipv4;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (guid != null) {
            _os.write(guid, 0);
        }
        if (qua != null) {
            _os.write(qua, 1);
        }
        if (gps != null) {
            _os.write(gps, 2);
        }
        if (ipv4 != null) {
            _os.write(ipv4, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Reads follow writeTo's tag order and no tag is required, so a stream holding only ipv4
        // at tag 3 still decodes.
        guid = _is.read(guid, 0, false);
        qua = _is.read(qua, 1, false);
        gps = _is.read(gps, 2, false);
        ipv4 = _is.read(ipv4, 3, false);
    }
}
