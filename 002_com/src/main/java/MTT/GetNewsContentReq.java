/*
 * News content request of eleven fields under tags 0 to 10: a ContentBaseReq, network type, update
 * flag, picture width and height, page index, a channel id string, density, picture quality,
 * content version and stat channel. writeTo always emits the numeric and boolean fields, and emits
 * the strings and the struct only when non-null. readFrom reads the same tags in the same order,
 * each as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetNewsContentReq extends JceStruct {
    public ContentBaseReq baseReq = null;
    public int networkType = 0;
    public boolean needUpdate = false;
    public int picWidth = 0;
    public int picHeight = 0;
    public int pageIndex = 0;
    public String panCid = "";
    public float density = 0f;
    public int picQuality = 0;
    public String contentVersion = "";
    public String statChannel = "";

    public GetNewsContentReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (baseReq != null) {
            _os.write(baseReq, 0);
        }
        _os.write(networkType, 1);
        _os.write(needUpdate, 2);
        _os.write(picWidth, 3);
        _os.write(picHeight, 4);
        _os.write(pageIndex, 5);
        if (panCid != null) {
            _os.write(panCid, 6);
        }
        // density is a float, so it goes through the stream's float write at tag 7 rather than an
        // integer write.
        _os.write(density, 7);
        _os.write(picQuality, 8);
        if (contentVersion != null) {
            _os.write(contentVersion, 9);
        }
        if (statChannel != null) {
            _os.write(statChannel, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // The ContentBaseReq template is created on the first decode and shared by all instances.
        if (cache_baseReq == null) {
            cache_baseReq = new ContentBaseReq();
        }
        baseReq = (ContentBaseReq) _is.read(cache_baseReq, 0, false);
        networkType = _is.read(networkType, 1, false);
        needUpdate = _is.read(needUpdate, 2, false);
        picWidth = _is.read(picWidth, 3, false);
        picHeight = _is.read(picHeight, 4, false);
        pageIndex = _is.read(pageIndex, 5, false);
        panCid = _is.read(panCid, 6, false);
        density = _is.read(density, 7, false);
        picQuality = _is.read(picQuality, 8, false);
        contentVersion = _is.read(contentVersion, 9, false);
        statChannel = _is.read(statChannel, 10, false);
    }

    static ContentBaseReq cache_baseReq;
}
