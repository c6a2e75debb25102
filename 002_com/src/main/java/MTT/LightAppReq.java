/*
 * Requests light app data for an app id, with optional user info and a title at tags 1 and 2.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LightAppReq extends JceStruct {
    public int appId = 0;
    public AppUserInfo userInfo = null;
    public String title = "";

    public LightAppReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(appId, 0);
        if (userInfo != null) {
            _os.write(userInfo, 1);
        }
        if (title != null) {
            _os.write(title, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        appId = _is.read(appId, 0, false);
        // The AppUserInfo prototype is created once and shared by all instances. It serves only as
        // the type template for decoding tag 1.
        if (cache_userInfo == null) {
            cache_userInfo = new AppUserInfo();
        }
        userInfo = (AppUserInfo) _is.read(cache_userInfo, 1, false);
        title = _is.read(title, 2, false);
    }

    static AppUserInfo cache_userInfo;
}
