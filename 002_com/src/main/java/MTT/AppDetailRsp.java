/*
 * Carries one AppDetailInfo at JCE tag 0; while detail is null, as it starts, writeTo emits
 * nothing.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AppDetailRsp extends JceStruct {
    public AppDetailInfo detail = null;

    public AppDetailRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (detail != null) {
            _os.write(detail, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // cache_detail is created once and shared by all instances as the template for reading tag
        // 0.
        if (cache_detail == null) {
            cache_detail = new AppDetailInfo();
        }
        detail = (AppDetailInfo) _is.read(cache_detail, 0, false);
    }

    static AppDetailInfo cache_detail;
}
