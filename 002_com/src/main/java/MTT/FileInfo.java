/*
 * Describes one file with strings, an int creation time and long sizes and times, mapped to JCE
 * tags 0 to 13. writeTo emits primitives unconditionally and strings only when non-null; readFrom
 * reads each tag back into the same field and keeps the current value when a tag is missing. Both
 * methods must agree on every tag number.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FileInfo extends JceStruct {
    public String fileId = "";
    public String name = "";
    public int createTime = 0;
    public long size = 0L;
    public String url = "";
    public String thumbPreview = "";
    public String thumbUrl = "";
    public String fileName = "";
    public String filePath = "";
    public long fileSize = 0L;
    public long modifyTime = 0L;
    public String extra = "";
    public String thumbnailUrl = "";
    public String downloadUrl = "";

    public FileInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (fileId != null) {
            _os.write(fileId, 0);
        }
        if (name != null) {
            _os.write(name, 1);
        }
        // createTime is an int at tag 2, whereas modifyTime at tag 10 is a long, so the two go
        // through different write and read overloads.
        _os.write(createTime, 2);
        // size at tag 3 and fileSize at tag 9 are separate long fields, and each is written on
        // every call even when zero.
        _os.write(size, 3);
        if (url != null) {
            _os.write(url, 4);
        }
        if (thumbPreview != null) {
            _os.write(thumbPreview, 5);
        }
        if (thumbUrl != null) {
            _os.write(thumbUrl, 6);
        }
        if (fileName != null) {
            _os.write(fileName, 7);
        }
        if (filePath != null) {
            _os.write(filePath, 8);
        }
        _os.write(fileSize, 9);
        _os.write(modifyTime, 10);
        if (extra != null) {
            _os.write(extra, 11);
        }
        if (thumbnailUrl != null) {
            _os.write(thumbnailUrl, 12);
        }
        if (downloadUrl != null) {
            _os.write(downloadUrl, 13);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // On a reused instance, a missing tag leaves the value from the previous read in place,
        // because the default passed in is the field itself.
        fileId = _is.read(fileId, 0, false);
        name = _is.read(name, 1, false);
        createTime = _is.read(createTime, 2, false);
        size = _is.read(size, 3, false);
        url = _is.read(url, 4, false);
        thumbPreview = _is.read(thumbPreview, 5, false);
        thumbUrl = _is.read(thumbUrl, 6, false);
        fileName = _is.read(fileName, 7, false);
        filePath = _is.read(filePath, 8, false);
        fileSize = _is.read(fileSize, 9, false);
        modifyTime = _is.read(modifyTime, 10, false);
        extra = _is.read(extra, 11, false);
        thumbnailUrl = _is.read(thumbnailUrl, 12, false);
        downloadUrl = _is.read(downloadUrl, 13, false);
    }
}
