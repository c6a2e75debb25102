/*
 * Describes a terminal wake-up request as a JCE struct of scene, command and an optional parameter
 * byte array, nested in YiyaReq at tag 7 and in YiyaSilentReq at tag 4.
 */
package TIRI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class YiyaTerminalReq extends JceStruct {
    static byte[] cache_vcParam;
    //场景，用1-1000以内的id标识
    public int iScene = 0;
    //命令字
    public int iCmd = 0;
    //其他参数，如：固件包版本号
    public byte[] vcParam = null;

    public YiyaTerminalReq() {
        
    }

    public YiyaTerminalReq(int iScene, int iCmd, byte[] vcParam) {
        this.iScene = iScene;
        this.iCmd = iCmd;
        this.vcParam = vcParam;
    }

    /**
     * iScene and iCmd are always written, and vcParam is left out when null.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.iScene, 0);
        _os.write(this.iCmd, 1);
        if (null != this.vcParam) {
            _os.write(this.vcParam, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.iScene = _is.read(this.iScene, 0, false);
        this.iCmd = _is.read(this.iCmd, 1, false);
        // The one-byte template, built on first use, marks tag 2 as a byte array for the reader.
        if (null == cache_vcParam) {
            cache_vcParam = new byte[1];
            byte _tmp_cache_vcParam = (byte) 0;
            cache_vcParam[0] = _tmp_cache_vcParam;
        }
        this.vcParam = _is.read(cache_vcParam, 2, false);
    }

}
