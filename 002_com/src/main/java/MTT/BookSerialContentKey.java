/*
 * Holds an int index, two strings, an Anchor struct and an extra string as JCE tags 0 to 4;
 * serialIndex is written on every call, even when it is 0.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BookSerialContentKey extends JceStruct {
    public int serialIndex = 0;
    public String sourceId = "";
    public String cacheKey = "";
    public Anchor anchor = null;
    public String extInfo = "";

    public BookSerialContentKey() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(serialIndex, 0);
        if (sourceId != null) {
            _os.write(sourceId, 1);
        }
        if (cacheKey != null) {
            _os.write(cacheKey, 2);
        }
        if (anchor != null) {
            _os.write(anchor, 3);
        }
        if (extInfo != null) {
            _os.write(extInfo, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        serialIndex = _is.read(serialIndex, 0, false);
        sourceId = _is.read(sourceId, 1, false);
        cacheKey = _is.read(cacheKey, 2, false);
        // Keeps its own static Anchor prototype for decoding tag 3, separate from the one in
        // BookSerial.
        if (cache_anchor == null) {
            cache_anchor = new Anchor();
        }
        anchor = (Anchor) _is.read(cache_anchor, 3, false);
        extInfo = _is.read(extInfo, 4, false);
    }

    static Anchor cache_anchor;
}
