/*
 * Describes a file with URL, name, MIME type, title and download URL strings plus three longs for
 * modify time, size and timestamp, at tags 0 to 7.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MessageFile extends JceStruct {
    public String url = "";
    public String name = "";
    public long modifyTime = 0L;
    public long size = 0L;
    public String mimeType = "";
    public String title = "";
    public long timestamp = 0L;
    public String downloadUrl = "";

    public MessageFile() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (url != null) {
            _os.write(url, 0);
        }
        if (name != null) {
            _os.write(name, 1);
        }
        // modifyTime, size and timestamp are longs and always written, even when 0, while each
        // string is skipped when null.
        _os.write(modifyTime, 2);
        _os.write(size, 3);
        if (mimeType != null) {
            _os.write(mimeType, 4);
        }
        if (title != null) {
            _os.write(title, 5);
        }
        _os.write(timestamp, 6);
        if (downloadUrl != null) {
            _os.write(downloadUrl, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Every read is optional and follows the write order, so a peer sending only some tags
        // leaves the other fields at their prior values.
        url = _is.read(url, 0, false);
        name = _is.read(name, 1, false);
        modifyTime = _is.read(modifyTime, 2, false);
        size = _is.read(size, 3, false);
        mimeType = _is.read(mimeType, 4, false);
        title = _is.read(title, 5, false);
        timestamp = _is.read(timestamp, 6, false);
        downloadUrl = _is.read(downloadUrl, 7, false);
    }
}
