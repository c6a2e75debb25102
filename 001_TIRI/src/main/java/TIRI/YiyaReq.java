/*
 * Carries one voice request as a JCE struct: a session key, a protocol version, audio format
 * values, the audio bytes, request parameters, an optional nested YiyaTerminalReq and device and
 * app strings. writeTo emits tags 0 to 11 in ascending order, skipping null references but always
 * writing the four int fields. readFrom reads the same tags in the same order, each marked not
 * required. Static cache fields are filled on the first readFrom and shared by every instance, and
 * they give the reader a template for each byte-array and struct type. Tag numbers must stay
 * identical in both methods, or a peer decodes values into the wrong fields.
 */
package TIRI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class YiyaReq extends JceStruct {
    static int cache_eCompressCode;
    static int cache_ePrecision;
    static int cache_eRate;
    static byte[] cache_vcGUID;
    //当前session的唯一key
    public byte[] vcGUID = null;
    //protocol_version is here
    public int iVersion = 0;
    //the Precision of voice stream(自定义)
    public int ePrecision = 0;
    //the sample rate of voice stream
    public int eRate = 0;
    //the code style of compressed voice stream
    public int eCompressCode = 0;
    //the voice stream
    public byte[] vcData = null;
    //request param
    public byte[] vcParam = null;
    //终端唤醒请求
    public YiyaTerminalReq stTermReq = null;
    //QUA信息
    public String sQUA = "";
    //IMEI信息
    public String sIMEI = "";
    //应用包名
    public String sPkgName = "";
    //透传guid
    public byte[] vcOtherGUID = null;

    public YiyaReq() {

    }

    public YiyaReq(byte[] vcGUID, int iVersion, int ePrecision, int eRate, int eCompressCode, byte[] vcData, byte[] vcParam, YiyaTerminalReq stTermReq, String sQUA, String sIMEI, String sPkgName, byte[] vcOtherGUID) {
        this.vcGUID = vcGUID;
        this.iVersion = iVersion;
        this.ePrecision = ePrecision;
        this.eRate = eRate;
        this.eCompressCode = eCompressCode;
        this.vcData = vcData;
        this.vcParam = vcParam;
        this.stTermReq = stTermReq;
        this.sQUA = sQUA;
        this.sIMEI = sIMEI;
        this.sPkgName = sPkgName;
        this.vcOtherGUID = vcOtherGUID;
    }

    /**
     * The four ints are written even when zero, so they are always present on the wire, while a
     * null vcData, for example, produces no tag 5 at all.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.vcGUID) {
            _os.write(this.vcGUID, 0);
        }
        _os.write(this.iVersion, 1);
        _os.write(this.ePrecision, 2);
        _os.write(this.eRate, 3);
        _os.write(this.eCompressCode, 4);
        if (null != this.vcData) {
            _os.write(this.vcData, 5);
        }
        if (null != this.vcParam) {
            _os.write(this.vcParam, 6);
        }
        if (null != this.stTermReq) {
            _os.write(this.stTermReq, 7);
        }
        if (null != this.sQUA) {
            _os.write(this.sQUA, 8);
        }
        if (null != this.sIMEI) {
            _os.write(this.sIMEI, 9);
        }
        if (null != this.sPkgName) {
            _os.write(this.sPkgName, 10);
        }
        if (null != this.vcOtherGUID) {
            _os.write(this.vcOtherGUID, 11);
        }
    }

    static byte[] cache_vcOtherGUID;
    static YiyaTerminalReq cache_stTermReq;
    static byte[] cache_vcParam;

    public void readFrom(JceInputStream _is) {
        // Each one-byte array only marks its tag as a byte array for the reader; the field
        // receives the array that read returns.
        if (null == cache_vcGUID) {
            cache_vcGUID = new byte[1];
            byte _tmp_cache_vcGUID = (byte) 0;
            cache_vcGUID[0] = _tmp_cache_vcGUID;
        }
        this.vcGUID = _is.read(cache_vcGUID, 0, false);
        // Passing the current value means a missing tag leaves iVersion as it was instead of
        // raising an error.
        this.iVersion = _is.read(this.iVersion, 1, false);
        this.ePrecision = _is.read(this.ePrecision, 2, false);
        this.eRate = _is.read(this.eRate, 3, false);
        this.eCompressCode = _is.read(this.eCompressCode, 4, false);
        if (null == cache_vcData) {
            cache_vcData = new byte[1];
            byte _tmp_cache_vcData = (byte) 0;
            cache_vcData[0] = _tmp_cache_vcData;
        }
        this.vcData = _is.read(cache_vcData, 5, false);
        if (null == cache_vcParam) {
            cache_vcParam = new byte[1];
            byte _tmp_cache_vcParam = (byte) 0;
            cache_vcParam[0] = _tmp_cache_vcParam;
        }
        this.vcParam = _is.read(cache_vcParam, 6, false);
        // A single default YiyaTerminalReq serves as the template for decoding the nested struct
        // at tag 7.
        if (null == cache_stTermReq) {
            cache_stTermReq = new YiyaTerminalReq();
        }
        // The cast is needed because read hands the struct back typed as JceStruct.
        this.stTermReq = ((YiyaTerminalReq) _is.read(cache_stTermReq, 7, false));
        this.sQUA = _is.readString(8, false);
        this.sIMEI = _is.readString(9, false);
        this.sPkgName = _is.readString(10, false);
        if (null == cache_vcOtherGUID) {
            cache_vcOtherGUID = new byte[1];
            byte _tmp_cache_vcOtherGUID = (byte) 0;
            cache_vcOtherGUID[0] = _tmp_cache_vcOtherGUID;
        }
        this.vcOtherGUID = _is.read(cache_vcOtherGUID, 11, false);
    }

    static byte[] cache_vcData;

}
