/*
 * Login response with raw login bytes, an optional VerifyRspExt struct and a result string at tags
 * 0 to 2.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LoginRsp extends JceStruct {
    public byte[] loginData = null;
    public VerifyRspExt verifyExt = null;
    public String loginResult = "";

    public LoginRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (loginData != null) {
            _os.write(loginData, 0);
        }
        if (verifyExt != null) {
            _os.write(verifyExt, 1);
        }
        if (loginResult != null) {
            _os.write(loginResult, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // loginData stays null on a fresh object when tag 0 is absent, since null is the default
        // passed in.
        loginData = _is.read(loginData, 0, false);
        // The shared prototype only names the struct type for tag 1 and is created on the first
        // read.
        if (cache_verifyExt == null) {
            cache_verifyExt = new VerifyRspExt();
        }
        verifyExt = (VerifyRspExt) _is.read(cache_verifyExt, 1, false);
        loginResult = _is.read(loginResult, 2, false);
    }

    static VerifyRspExt cache_verifyExt;
}
