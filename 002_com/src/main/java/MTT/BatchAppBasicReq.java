/*
 * Bundles an AppUserInfo struct, an int option, two boolean flags and a list of integer ids as JCE
 * tags 0 to 4.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class BatchAppBasicReq extends JceStruct {
    public AppUserInfo userInfo = null;
    public int option = 0;
    public boolean extraFlag = false;
    public boolean useCache = false;
    /**
     * Boxed integers at tag 4; a null list is skipped on write, but an empty list is still written
     * because only null is checked.
     */
    public ArrayList<Integer> appIds = null;

    public BatchAppBasicReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userInfo != null) {
            _os.write(userInfo, 0);
        }
        _os.write(option, 1);
        _os.write(extraFlag, 2);
        _os.write(useCache, 3);
        if (appIds != null) {
            _os.write(appIds, 4);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_userInfo == null) {
            cache_userInfo = new AppUserInfo();
        }
        userInfo = (AppUserInfo) _is.read(cache_userInfo, 0, false);
        option = _is.read(option, 1, false);
        extraFlag = _is.read(extraFlag, 2, false);
        useCache = _is.read(useCache, 3, false);
        // The one-element list holding 0 marks Integer as the element type for tag 4; it is
        // created once and shared by all instances.
        if (cache_appIds == null) {
            ArrayList<Integer> t_appIds = new ArrayList<>();
            t_appIds.add(0);
            cache_appIds = t_appIds;
        }
        appIds = (ArrayList<Integer>) _is.read((Object) cache_appIds, 4, false);
    }

    static ArrayList<Integer> cache_appIds;

    static AppUserInfo cache_userInfo;
}
