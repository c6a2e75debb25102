/*
 * Wraps an AppUserInfo at JCE tag 0 with two ints at tags 1 and 2; since userInfo starts null, a
 * fresh request writes only tags 1 and 2.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppDetailReq extends JceStruct {
    public AppUserInfo userInfo = null;
    public int option = 0;
    public int appId = 0;

    public AppDetailReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userInfo != null) {
            _os.write(userInfo, 0);
        }
        _os.write(option, 1);
        _os.write(appId, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The static cache is built on the first read and shared by every AppDetailReq as the
        // template handed to read for tag 0.
        if (cache_userInfo == null) {
            cache_userInfo = new AppUserInfo();
        }
        userInfo = (AppUserInfo) _is.read(cache_userInfo, 0, false);
        option = _is.read(option, 1, false);
        appId = _is.read(appId, 2, false);
    }

    static AppUserInfo cache_userInfo;
}
