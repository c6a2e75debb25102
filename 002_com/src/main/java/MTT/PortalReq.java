/*
 * Wraps a UserBase struct at JCE tag 0; a null userBase is not written.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PortalReq extends JceStruct {
    public UserBase userBase = null;

    public PortalReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Static prototype naming the struct type for tag 0, built on the first read.
        if (cache_userBase == null) {
            cache_userBase = new UserBase();
        }
        userBase = (UserBase) _is.read(cache_userBase, 0, false);
    }

    static UserBase cache_userBase;
}
