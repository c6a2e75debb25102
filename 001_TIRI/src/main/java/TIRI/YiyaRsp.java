/*
 * Holds the answer to a voice request as a JCE struct: scene and command values, several display
 * and speech strings, a session identity and status, and three opaque byte arrays. writeTo emits
 * tags 0 to 11 in ascending order, always writing the four ints and skipping null strings and
 * arrays. readFrom reads the same tags back, and none of them is required. The byte-array fields
 * are decoded against static one-byte templates that the first readFrom creates and that all
 * instances share.
 */
package TIRI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class YiyaRsp extends JceStruct {
    static byte[] cache_vcRes;
    static byte[] cache_vcReserve;
    static byte[] cache_vcOtherOption;
    //场景
    public int iScene = 0;
    //建议执行的命令字
    public int iOpCMD = 0;
    //网络输出
    public String sOStr = "";
    //收到的语音识别文字
    public String sPrintStr = "";
    //要播放的TTS内容（以#开头表示，用于唤醒时app启动提醒）
    public String sReadStr = "";
    //主session ID
    public String sSessionID = "";
    //session状态（用来标记当前session是否处理完毕）
    public int iSessionStatus = 0;
    //与终端协议相关的参数，具体定义参见协议
    public byte[] vcRes = null;
    //要显示在端上的弹窗下的字符串
    public String sPopStr = "";
    //扩展字段
    public byte[] vcReserve = null;
    //SecretType是和唤醒词的安全相关的，表示语音唤醒的风险等级
    public int iSecretType = 0;
    //扩展字段，可选btrace等
    public byte[] vcOtherOption = null;

    public YiyaRsp() {

    }

    public YiyaRsp(int iScene, int iOpCMD, String sOStr, String sPrintStr, String sReadStr, String sSessionID, int iSessionStatus, byte[] vcRes, String sPopStr, byte[] vcReserve, int iSecretType, byte[] vcOtherOption) {
        this.iScene = iScene;
        this.iOpCMD = iOpCMD;
        this.sOStr = sOStr;
        this.sPrintStr = sPrintStr;
        this.sReadStr = sReadStr;
        this.sSessionID = sSessionID;
        this.iSessionStatus = iSessionStatus;
        this.vcRes = vcRes;
        this.sPopStr = sPopStr;
        this.vcReserve = vcReserve;
        this.iSecretType = iSecretType;
        this.vcOtherOption = vcOtherOption;
    }

    /**
     * Because iSessionStatus and iSecretType are always written, a reader sees their zero defaults
     * explicitly, whereas a null sPopStr simply leaves tag 8 out.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.iScene, 0);
        _os.write(this.iOpCMD, 1);
        if (null != this.sOStr) {
            _os.write(this.sOStr, 2);
        }
        if (null != this.sPrintStr) {
            _os.write(this.sPrintStr, 3);
        }
        if (null != this.sReadStr) {
            _os.write(this.sReadStr, 4);
        }
        if (null != this.sSessionID) {
            _os.write(this.sSessionID, 5);
        }
        _os.write(this.iSessionStatus, 6);
        if (null != this.vcRes) {
            _os.write(this.vcRes, 7);
        }
        if (null != this.sPopStr) {
            _os.write(this.sPopStr, 8);
        }
        if (null != this.vcReserve) {
            _os.write(this.vcReserve, 9);
        }
        _os.write(this.iSecretType, 10);
        if (null != this.vcOtherOption) {
            _os.write(this.vcOtherOption, 11);
        }
    }

    /**
     * For a stream that carries only tags 0 and 5, every int field other than iScene keeps the
     * value it had before the call.
     */
    public void readFrom(JceInputStream _is) {
        // Each int read passes in the field's current value, so a missing tag keeps that value,
        // which is 0 on a fresh instance.
        this.iScene = _is.read(this.iScene, 0, false);
        this.iOpCMD = _is.read(this.iOpCMD, 1, false);
        this.sOStr = _is.readString(2, false);
        this.sPrintStr = _is.readString(3, false);
        this.sReadStr = _is.readString(4, false);
        this.sSessionID = _is.readString(5, false);
        this.iSessionStatus = _is.read(this.iSessionStatus, 6, false);
        // The template array only tells the reader to decode tag 7 as bytes; vcRes receives the
        // array that read returns.
        if (null == cache_vcRes) {
            cache_vcRes = new byte[1];
            byte _tmp_cache_vcRes = (byte) 0;
            cache_vcRes[0] = _tmp_cache_vcRes;
        }
        this.vcRes = _is.read(cache_vcRes, 7, false);
        this.sPopStr = _is.readString(8, false);
        if (null == cache_vcReserve) {
            cache_vcReserve = new byte[1];
            byte _tmp_cache_vcReserve = (byte) 0;
            cache_vcReserve[0] = _tmp_cache_vcReserve;
        }
        this.vcReserve = _is.read(cache_vcReserve, 9, false);
        this.iSecretType = _is.read(this.iSecretType, 10, false);
        if (null == cache_vcOtherOption) {
            cache_vcOtherOption = new byte[1];
            byte _tmp_cache_vcOtherOption = (byte) 0;
            cache_vcOtherOption[0] = _tmp_cache_vcOtherOption;
        }
        this.vcOtherOption = _is.read(cache_vcOtherOption, 11, false);
    }

}
