/*
 * Gathers performance figures for one report as sixteen JCE tagged fields, tags 0 to 15 in
 * declaration order. writeTo always emits the numeric fields and skips null strings or a null
 * reqRecords list; readFrom reads the same tags back, each optional, and readFromBytes wraps raw
 * bytes in a stream for it. Changing a tag in one method without the other breaks round trips.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PerformanceStat extends JceStruct {
    public String module = "";
    public String netStatus = "";
    /**
     * commType is a byte, so it is written and read with the byte overloads at tag 2.
     */
    public byte commType = (byte) 0;
    public String serverIp = "";
    public String deviceId = "";
    public String qq = "";
    public int totalTimeCost = 0;
    public int totalFlowSize = 0;
    public ArrayList<ReqRecord> reqRecords = null;
    public int qproxyCount = 0;
    public int directCount = 0;
    public long totalNetCost = 0L;
    public long totalServiceCost = 0L;
    public long avgNetStackBuildCost = 0L;
    public long avgOnServerCost = 0L;
    public long avgRespToNativeCost = 0L;

    public PerformanceStat() {
    }

    /** Fills this struct from bytes that writeTo produced. */
    public void readFromBytes(byte[] data) {
        // Reads into this instance, so any tag missing from data leaves that field with the value
        // it had before the call.
        readFrom(new JceInputStream(data));
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (module != null) {
            _os.write(module, 0);
        }
        if (netStatus != null) {
            _os.write(netStatus, 1);
        }
        _os.write(commType, 2);
        if (serverIp != null) {
            _os.write(serverIp, 3);
        }
        if (deviceId != null) {
            _os.write(deviceId, 4);
        }
        if (qq != null) {
            _os.write(qq, 5);
        }
        _os.write(totalTimeCost, 6);
        _os.write(totalFlowSize, 7);
        // A null reqRecords is left out entirely, so a reader sees no tag 8 rather than an empty
        // list.
        if (reqRecords != null) {
            _os.write(reqRecords, 8);
        }
        _os.write(qproxyCount, 9);
        _os.write(directCount, 10);
        _os.write(totalNetCost, 11);
        _os.write(totalServiceCost, 12);
        _os.write(avgNetStackBuildCost, 13);
        _os.write(avgOnServerCost, 14);
        _os.write(avgRespToNativeCost, 15);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        module = _is.read(module, 0, false);
        netStatus = _is.read(netStatus, 1, false);
        commType = _is.read(commType, 2, false);
        serverIp = _is.read(serverIp, 3, false);
        deviceId = _is.read(deviceId, 4, false);
        qq = _is.read(qq, 5, false);
        totalTimeCost = _is.read(totalTimeCost, 6, false);
        totalFlowSize = _is.read(totalFlowSize, 7, false);
        // The one-element list is a static prototype naming ReqRecord as the element type for tag
        // 8; it is built on the first read and shared by all instances.
        if (cache_reqRecords == null) {
            ArrayList<ReqRecord> t_reqRecords = new ArrayList<>();
            t_reqRecords.add(new ReqRecord());
            cache_reqRecords = t_reqRecords;
        }
        reqRecords = (ArrayList<ReqRecord>) _is.read((Object) cache_reqRecords, 8, false);
        qproxyCount = _is.read(qproxyCount, 9, false);
        directCount = _is.read(directCount, 10, false);
        totalNetCost = _is.read(totalNetCost, 11, false);
        totalServiceCost = _is.read(totalServiceCost, 12, false);
        avgNetStackBuildCost = _is.read(avgNetStackBuildCost, 13, false);
        avgOnServerCost = _is.read(avgOnServerCost, 14, false);
        avgRespToNativeCost = _is.read(avgRespToNativeCost, 15, false);
    }

    static ArrayList<ReqRecord> cache_reqRecords;
}
