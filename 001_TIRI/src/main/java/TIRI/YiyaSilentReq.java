/*
 * Holds the same session, device and app fields as YiyaReq, without the audio data or format
 * values, and adds an iSessionStatus for the closing packet. It serializes them as a JCE struct
 * under tags 0 to 8. writeTo skips null references and always writes iVersion and iSessionStatus,
 * and readFrom reads the same tags in the same order, each optional. Static templates for the byte
 * arrays and the nested YiyaTerminalReq are built on the first readFrom and shared across
 * instances. The tag numbers differ from YiyaReq's: sQUA is tag 5 here and tag 8 there, so the
 * shared fields do not line up between the two structs.
 */
package TIRI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class YiyaSilentReq extends JceStruct {
    /**
     * These four statics are reader templates; they stay null until the first readFrom call.
     */
    static byte[] cache_vcGUID;
    static byte[] cache_vcParam;
    static TIRI.YiyaTerminalReq cache_stTermReq;
    static byte[] cache_vcOtherGUID;
    //当前session的唯一key
    public byte[] vcGUID = null;
    //protocol_version is here
    public int iVersion = 0;
    //结束包的状态
    public int iSessionStatus = 0;
    //request param
    public byte[] vcParam = null;
    //终端唤醒请求
    public TIRI.YiyaTerminalReq stTermReq = null;
    //QUA信息
    public String sQUA = "";
    //IMEI信息
    public String sIMEI = "";
    //应用包名
    public String sPkgName = "";
    //透传guid
    public byte[] vcOtherGUID = null;

    public YiyaSilentReq() {

    }

    public YiyaSilentReq(byte[] vcGUID, int iVersion, int iSessionStatus, byte[] vcParam, YiyaTerminalReq stTermReq, String sQUA, String sIMEI, String sPkgName, byte[] vcOtherGUID) {
        this.vcGUID = vcGUID;
        this.iVersion = iVersion;
        this.iSessionStatus = iSessionStatus;
        this.vcParam = vcParam;
        this.stTermReq = stTermReq;
        this.sQUA = sQUA;
        this.sIMEI = sIMEI;
        this.sPkgName = sPkgName;
        this.vcOtherGUID = vcOtherGUID;
    }

    /**
     * A null stTermReq leaves tag 4 out entirely rather than writing an empty struct.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.vcGUID) {
            _os.write(this.vcGUID, 0);
        }
        _os.write(this.iVersion, 1);
        _os.write(this.iSessionStatus, 2);
        if (null != this.vcParam) {
            _os.write(this.vcParam, 3);
        }
        if (null != this.stTermReq) {
            _os.write(this.stTermReq, 4);
        }
        if (null != this.sQUA) {
            _os.write(this.sQUA, 5);
        }
        if (null != this.sIMEI) {
            _os.write(this.sIMEI, 6);
        }
        if (null != this.sPkgName) {
            _os.write(this.sPkgName, 7);
        }
        if (null != this.vcOtherGUID) {
            _os.write(this.vcOtherGUID, 8);
        }
    }



    public void readFrom(JceInputStream _is) {
        // The zero byte in the template only fixes the type for the reader.
        if (null == cache_vcGUID) {
            cache_vcGUID = new byte[1];
            byte _tmp_cache_vcGUID = (byte) 0;
            cache_vcGUID[0] = _tmp_cache_vcGUID;
        }
        this.vcGUID = _is.read(cache_vcGUID, 0, false);
        this.iVersion = _is.read(this.iVersion, 1, false);
        this.iSessionStatus = _is.read(this.iSessionStatus, 2, false);
        if (null == cache_vcParam) {
            cache_vcParam = new byte[1];
            byte _tmp_cache_vcParam = (byte) 0;
            cache_vcParam[0] = _tmp_cache_vcParam;
        }

        this.vcParam = _is.read(cache_vcParam, 3, false);
        // One default YiyaTerminalReq, shared by all instances, tells the reader how to decode tag
        // 4.
        if (null == cache_stTermReq) {
            cache_stTermReq = new YiyaTerminalReq();
        }
        this.stTermReq = ((TIRI.YiyaTerminalReq) _is.read(cache_stTermReq, 4, false));
        this.sQUA = _is.readString(5, false);
        this.sIMEI = _is.readString(6, false);
        this.sPkgName = _is.readString(7, false);
        if (null == cache_vcOtherGUID) {
            cache_vcOtherGUID = new byte[1];
            byte _tmp_cache_vcOtherGUID = (byte) 0;
            cache_vcOtherGUID[0] = _tmp_cache_vcOtherGUID;
        }
        this.vcOtherGUID = _is.read(cache_vcOtherGUID, 8, false);
    }

    
}
