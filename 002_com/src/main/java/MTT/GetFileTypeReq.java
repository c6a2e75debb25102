/*
 * File type request holding a CommUserBase, a login info string and a byte-array signature under
 * tags 0 to 2. Each is written only when non-null and read back as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetFileTypeReq extends JceStruct {
    public CommUserBase userBase = null;
    public String loginInfo = "";
    public byte[] fileTypeSig = null;

    public GetFileTypeReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        if (loginInfo != null) {
            _os.write(loginInfo, 1);
        }
        if (fileTypeSig != null) {
            _os.write(fileTypeSig, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_userBase == null) {
            cache_userBase = new CommUserBase();
        }
        userBase = (CommUserBase) _is.read(cache_userBase, 0, false);
        loginInfo = _is.read(loginInfo, 1, false);
        // Unlike the struct at tag 0, the byte array needs no static template; it is read with the
        // field itself as the argument.
        fileTypeSig = _is.read(fileTypeSig, 2, false);
    }

    static CommUserBase cache_userBase;
}
