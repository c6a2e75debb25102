/*
 * Holds an int block size at tag 0, an optional nested FileShareFileInfo at tag 1 and a long
 * offset at tag 2; both primitives are written on every call.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FileShareUploadFileRsp extends JceStruct {
    public int blockSize = 0;
    public FileShareFileInfo fileInfo = null;
    public long offset = 0L;

    public FileShareUploadFileRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(blockSize, 0);
        if (fileInfo != null) {
            _os.write(fileInfo, 1);
        }
        _os.write(offset, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        blockSize = _is.read(blockSize, 0, false);
        // The static prototype is built once and only guides the decoding of tag 1.
        if (cache_fileInfo == null) {
            cache_fileInfo = new FileShareFileInfo();
        }
        fileInfo = (FileShareFileInfo) _is.read(cache_fileInfo, 1, false);
        offset = _is.read(offset, 2, false);
    }

    static FileShareFileInfo cache_fileInfo;
}
