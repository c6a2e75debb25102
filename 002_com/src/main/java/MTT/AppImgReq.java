/*
 * Serializes seven fields under JCE tags 0 to 6 in declaration order, with an AppUserInfo nested
 * at tag 1 between the ints, and reads each back as an optional tag.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppImgReq extends JceStruct {
    public int appKey = 0;
    public AppUserInfo userInfo = null;
    public int width = 0;
    public int height = 0;
    public String iconKey = "";
    public int option = 0;
    public int subOption = 0;

    public AppImgReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(appKey, 0);
        // userInfo starts null and iconKey is skipped only if set to null, so a fresh request
        // writes six of its seven tags, leaving out tag 1.
        if (userInfo != null) {
            _os.write(userInfo, 1);
        }
        _os.write(width, 2);
        _os.write(height, 3);
        if (iconKey != null) {
            _os.write(iconKey, 4);
        }
        _os.write(option, 5);
        _os.write(subOption, 6);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        appKey = _is.read(appKey, 0, false);
        // The static cache is made lazily and shared by every instance as the template for tag 1.
        if (cache_userInfo == null) {
            cache_userInfo = new AppUserInfo();
        }
        userInfo = (AppUserInfo) _is.read(cache_userInfo, 1, false);
        width = _is.read(width, 2, false);
        height = _is.read(height, 3, false);
        iconKey = _is.read(iconKey, 4, false);
        option = _is.read(option, 5, false);
        subOption = _is.read(subOption, 6, false);
    }

    static AppUserInfo cache_userInfo;
}
