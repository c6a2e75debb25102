/*
 * Encodes an AppUserInfo at tag 0, src and traceId strings at tags 1 and 2, a boolean at tag 3 and
 * three ints at tags 4 to 6 with JCE. The nested AppUserInfo is decoded through a static template
 * created on first use.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SKeyAppListReq extends JceStruct {
    public AppUserInfo userInfo = null;
    public String src = "";
    public String traceId = "";
    public boolean extraFlag = false;
    public int option = 0;
    public int cacheMode = 0;
    public int requestType = 0;

    public SKeyAppListReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userInfo != null) {
            _os.write(userInfo, 0);
        }
        if (src != null) {
            _os.write(src, 1);
        }
        if (traceId != null) {
            _os.write(traceId, 2);
        }
        // The boolean and the three ints are written on every call, so a receiver always sees tags
        // 3 to 6, even when they hold false or 0.
        _os.write(extraFlag, 3);
        _os.write(option, 4);
        _os.write(cacheMode, 5);
        _os.write(requestType, 6);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The template has to exist before the read at tag 0, because it is the instance handed to
        // the reader.
        if (cache_userInfo == null) {
            cache_userInfo = new AppUserInfo();
        }
        userInfo = (AppUserInfo) _is.read(cache_userInfo, 0, false);
        src = _is.read(src, 1, false);
        traceId = _is.read(traceId, 2, false);
        extraFlag = _is.read(extraFlag, 3, false);
        option = _is.read(option, 4, false);
        cacheMode = _is.read(cacheMode, 5, false);
        requestType = _is.read(requestType, 6, false);
    }

    static AppUserInfo cache_userInfo;
}
