/*
 * Groups a light app's info, control list and extra text as nested structs at tags 0, 1 and 2.
 * Each nested struct is written only when non-null. On read, a static prototype per field, created
 * on first use and shared by all instances, tells the stream which struct type to decode at that
 * tag.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LightAppData extends JceStruct {
    public LightAppInfo appInfo = null;
    public LightAppControl controlInfo = null;
    public LightAppExtra extraInfo = null;

    public LightAppData() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (appInfo != null) {
            _os.write(appInfo, 0);
        }
        if (controlInfo != null) {
            _os.write(controlInfo, 1);
        }
        if (extraInfo != null) {
            _os.write(extraInfo, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Each prototype check runs just before its own read, and the reads follow tag order 0, 1,
        // 2, matching writeTo.
        if (cache_appInfo == null) {
            cache_appInfo = new LightAppInfo();
        }
        appInfo = (LightAppInfo) _is.read(cache_appInfo, 0, false);
        if (cache_controlInfo == null) {
            cache_controlInfo = new LightAppControl();
        }
        controlInfo = (LightAppControl) _is.read(cache_controlInfo, 1, false);
        if (cache_extraInfo == null) {
            cache_extraInfo = new LightAppExtra();
        }
        extraInfo = (LightAppExtra) _is.read(cache_extraInfo, 2, false);
    }

    static LightAppInfo cache_appInfo;
    static LightAppControl cache_controlInfo;
    static LightAppExtra cache_extraInfo;
}
