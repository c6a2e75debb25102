/*
 * Wraps a ShelfBanner (tag 0, left out when null) with an int showClose (tag 1, always written).
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class stShelfBannerEx extends JceStruct {
    public ShelfBanner banner = null;
    public int showClose = 0;

    public stShelfBannerEx() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (banner != null) {
            _os.write(banner, 0);
        }
        _os.write(showClose, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The shared ShelfBanner sample names the struct type for tag 0; it is built once on the
        // first read.
        if (cache_banner == null) {
            cache_banner = new ShelfBanner();
        }
        banner = (ShelfBanner) _is.read(cache_banner, 0, false);
        showClose = _is.read(showClose, 1, false);
    }

    static ShelfBanner cache_banner;
}
