/*
 * Request with a UserBase, a platform int, a cid string and a lastTime long under tags 0 to 3. The
 * two numbers are always written, and the struct and string only when non-null. readFrom reads all
 * four as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetNumberOfNewerArticlesReq extends JceStruct {
    public UserBase userBase = null;
    public int platform = 0;
    public String cid = "";
    public long lastTime = 0L;

    public GetNumberOfNewerArticlesReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userBase != null) {
            _os.write(userBase, 0);
        }
        _os.write(platform, 1);
        if (cid != null) {
            _os.write(cid, 2);
        }
        // lastTime is a long, so tag 3 goes through the stream's long write.
        _os.write(lastTime, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_userBase == null) {
            cache_userBase = new UserBase();
        }
        userBase = (UserBase) _is.read(cache_userBase, 0, false);
        platform = _is.read(platform, 1, false);
        cid = _is.read(cid, 2, false);
        lastTime = _is.read(lastTime, 3, false);
    }

    static UserBase cache_userBase;
}
