/*
 * Response carrying a LightAppData struct at tag 0 and a string named md5 at tag 1.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LightAppRsp extends JceStruct {
    public LightAppData data = null;
    public String md5 = "";

    public LightAppRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (data != null) {
            _os.write(data, 0);
        }
        if (md5 != null) {
            _os.write(md5, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // cache_data is a shared template for decoding the nested struct at tag 0, built on the
        // first readFrom call.
        if (cache_data == null) {
            cache_data = new LightAppData();
        }
        data = (LightAppData) _is.read(cache_data, 0, false);
        md5 = _is.read(md5, 1, false);
    }

    static LightAppData cache_data;
}
