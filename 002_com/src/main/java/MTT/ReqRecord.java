/*
 * Records metrics for one request as seventeen tagged fields, tags 0 to 16, encoded with JCE:
 * fifteen numeric fields and two strings, phase and serverIp. writeTo always emits every numeric
 * field, zeros included, and emits each string unless null. readFrom reads the same tags back,
 * using the current value as the fallback.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReqRecord extends JceStruct {
    public int bizErrorCode = 0;
    public int totalCount = 0;
    public int status = 0;
    /**
     * pkgBuildCost is the only long, so it can hold values above the int limit of 2147483647,
     * which the other fields cannot.
     */
    public long pkgBuildCost = 0L;
    public int respPackSize = 0;
    public int netStackBuildCost = 0;
    public int localToServerCost = 0;
    public int onServerCost = 0;
    public int serverCode = 0;
    public int responseCost = 0;
    public int respToNativeCost = 0;
    public int parseCost = 0;
    public int serviceCost = 0;
    public String phase = "";
    public String serverIp = "";
    public int errorCode = 0;
    public int statusCode = 0;

    public ReqRecord() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(bizErrorCode, 0);
        _os.write(totalCount, 1);
        _os.write(status, 2);
        _os.write(pkgBuildCost, 3);
        _os.write(respPackSize, 4);
        _os.write(netStackBuildCost, 5);
        _os.write(localToServerCost, 6);
        _os.write(onServerCost, 7);
        _os.write(serverCode, 8);
        _os.write(responseCost, 9);
        _os.write(respToNativeCost, 10);
        _os.write(parseCost, 11);
        _os.write(serviceCost, 12);
        // phase and serverIp sit at tags 13 and 14, between numeric tags 12 and 15. A new field
        // therefore needs an unused tag such as 17, not a renumbering of the later tags.
        if (phase != null) {
            _os.write(phase, 13);
        }
        if (serverIp != null) {
            _os.write(serverIp, 14);
        }
        _os.write(errorCode, 15);
        _os.write(statusCode, 16);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Tag 3 is read into a long and the other numeric tags into ints. These types have to stay
        // in line with what peers send.
        bizErrorCode = _is.read(bizErrorCode, 0, false);
        totalCount = _is.read(totalCount, 1, false);
        status = _is.read(status, 2, false);
        pkgBuildCost = _is.read(pkgBuildCost, 3, false);
        respPackSize = _is.read(respPackSize, 4, false);
        netStackBuildCost = _is.read(netStackBuildCost, 5, false);
        localToServerCost = _is.read(localToServerCost, 6, false);
        onServerCost = _is.read(onServerCost, 7, false);
        serverCode = _is.read(serverCode, 8, false);
        responseCost = _is.read(responseCost, 9, false);
        respToNativeCost = _is.read(respToNativeCost, 10, false);
        parseCost = _is.read(parseCost, 11, false);
        serviceCost = _is.read(serviceCost, 12, false);
        phase = _is.read(phase, 13, false);
        serverIp = _is.read(serverIp, 14, false);
        errorCode = _is.read(errorCode, 15, false);
        statusCode = _is.read(statusCode, 16, false);
    }
}
