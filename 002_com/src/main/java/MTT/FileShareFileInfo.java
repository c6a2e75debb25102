/*
 * Describes a shared file with two long sizes and three strings under tags 0 to 4. The longs are
 * always written and the strings only when non-null; readFrom restores each by tag, with the
 * current value as the default.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FileShareFileInfo extends JceStruct {
    public long fileSize = 0L;
    public String fileName = "";
    public String extractCode = "";
    public long totalSize = 0L;
    public String md5 = "";

    public FileShareFileInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(fileSize, 0);
        if (fileName != null) {
            _os.write(fileName, 1);
        }
        if (extractCode != null) {
            _os.write(extractCode, 2);
        }
        _os.write(totalSize, 3);
        if (md5 != null) {
            _os.write(md5, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // fileSize and totalSize come from tags 0 and 3, matching the order writeTo uses.
        fileSize = _is.read(fileSize, 0, false);
        fileName = _is.read(fileName, 1, false);
        extractCode = _is.read(extractCode, 2, false);
        totalSize = _is.read(totalSize, 3, false);
        md5 = _is.read(md5, 4, false);
    }
}
