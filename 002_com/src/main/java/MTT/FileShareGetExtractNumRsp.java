/*
 * Holds an int block size at tag 0, a list of FileShareFileInfo at tag 1 and an upload id string
 * at tag 2. The int is always written, the list and the string only when non-null.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class FileShareGetExtractNumRsp extends JceStruct {
    public int blockSize = 0;
    public ArrayList<FileShareFileInfo> fileList = null;
    public String uploadId = "";

    public FileShareGetExtractNumRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(blockSize, 0);
        if (fileList != null) {
            _os.write(fileList, 1);
        }
        if (uploadId != null) {
            _os.write(uploadId, 2);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        blockSize = _is.read(blockSize, 0, false);
        // Lazily built static template list with one empty element, which tells the stream the
        // entry type for tag 1; this class keeps its own static, separate from the request
        // class's.
        if (cache_fileList == null) {
            ArrayList<FileShareFileInfo> t_fileList = new ArrayList<>();
            t_fileList.add(new FileShareFileInfo());
            cache_fileList = t_fileList;
        }
        fileList = (ArrayList<FileShareFileInfo>) _is.read((Object) cache_fileList, 1, false);
        uploadId = _is.read(uploadId, 2, false);
    }

    static ArrayList<FileShareFileInfo> cache_fileList;
}
