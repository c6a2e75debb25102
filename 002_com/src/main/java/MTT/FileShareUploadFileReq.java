/*
 * Carries a guid, an int length, a long offset, a short isLast, an upload id, a nested
 * FileShareFileInfo and a byte array under tags 0 to 6. writeTo always emits the primitives and
 * emits references only when non-null, and readFrom decodes them back in tag order.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FileShareUploadFileReq extends JceStruct {
    public String guid = "";
    public int length = 0;
    public long offset = 0L;
    public short isLast = (short) 0;
    public String uploadId = "";
    public FileShareFileInfo fileInfo = null;
    public byte[] data = null;

    public FileShareUploadFileReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (guid != null) {
            _os.write(guid, 0);
        }
        _os.write(length, 1);
        _os.write(offset, 2);
        // isLast is a short, so it goes through the short overloads of write and read rather than
        // the int ones.
        _os.write(isLast, 3);
        if (uploadId != null) {
            _os.write(uploadId, 4);
        }
        if (fileInfo != null) {
            _os.write(fileInfo, 5);
        }
        if (data != null) {
            _os.write(data, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        guid = _is.read(guid, 0, false);
        length = _is.read(length, 1, false);
        offset = _is.read(offset, 2, false);
        isLast = _is.read(isLast, 3, false);
        uploadId = _is.read(uploadId, 4, false);
        // Static FileShareFileInfo prototype, created on the first read and shared by all
        // instances, telling the stream what to build at tag 5.
        if (cache_fileInfo == null) {
            cache_fileInfo = new FileShareFileInfo();
        }
        fileInfo = (FileShareFileInfo) _is.read(cache_fileInfo, 5, false);
        data = _is.read(data, 6, false);
    }

    static FileShareFileInfo cache_fileInfo;
}
