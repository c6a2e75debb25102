/*
 * Carries five strings, an int and a long at JCE tags 0 to 6, and writes sourceSerialId and
 * updateTime on every call.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BookSerialSource extends JceStruct {
    public String sourceId = "";
    public int sourceSerialId = 0;
    public String sourceUrl = "";
    public long updateTime = 0L;
    public String sourceName = "";
    public String showUrl = "";
    public String url = "";

    public BookSerialSource() {
    }

    /**
     * Tags alternate between string and numeric types, so writeTo and readFrom must keep each tag
     * tied to the same Java type; for example, tag 3 is always a long here.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        if (sourceId != null) {
            _os.write(sourceId, 0);
        }
        _os.write(sourceSerialId, 1);
        if (sourceUrl != null) {
            _os.write(sourceUrl, 2);
        }
        _os.write(updateTime, 3);
        if (sourceName != null) {
            _os.write(sourceName, 4);
        }
        if (showUrl != null) {
            _os.write(showUrl, 5);
        }
        if (url != null) {
            _os.write(url, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        sourceId = _is.read(sourceId, 0, false);
        sourceSerialId = _is.read(sourceSerialId, 1, false);
        sourceUrl = _is.read(sourceUrl, 2, false);
        updateTime = _is.read(updateTime, 3, false);
        sourceName = _is.read(sourceName, 4, false);
        showUrl = _is.read(showUrl, 5, false);
        url = _is.read(url, 6, false);
    }
}
