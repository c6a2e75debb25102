/*
 * Encodes one read-statistics record of nine fields at tags 0 to 8, two ints and seven strings,
 * with JCE tagged streams. writeTo emits the ints unconditionally and each string unless null.
 * readFrom restores each tag in the same order.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReadPvStatInfo extends JceStruct {
    public int type = 0;
    public String appKey = "";
    public String channel = "";
    public String pageKey = "";
    public int articleId = 0;
    public String readCount = "";
    public String title = "";
    public String sourceId = "";
    public String itemId = "";

    public ReadPvStatInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        if (appKey != null) {
            _os.write(appKey, 1);
        }
        if (channel != null) {
            _os.write(channel, 2);
        }
        if (pageKey != null) {
            _os.write(pageKey, 3);
        }
        // articleId at tag 4 is an int, while readCount at tag 5 is a String, so a count travels
        // as text such as "120" rather than as a number.
        _os.write(articleId, 4);
        if (readCount != null) {
            _os.write(readCount, 5);
        }
        if (title != null) {
            _os.write(title, 6);
        }
        if (sourceId != null) {
            _os.write(sourceId, 7);
        }
        if (itemId != null) {
            _os.write(itemId, 8);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Reads keep each current value when its tag is absent, so a reused object can retain
        // values from an earlier decode.
        type = _is.read(type, 0, false);
        appKey = _is.read(appKey, 1, false);
        channel = _is.read(channel, 2, false);
        pageKey = _is.read(pageKey, 3, false);
        articleId = _is.read(articleId, 4, false);
        readCount = _is.read(readCount, 5, false);
        title = _is.read(title, 6, false);
        sourceId = _is.read(sourceId, 7, false);
        itemId = _is.read(itemId, 8, false);
    }
}
