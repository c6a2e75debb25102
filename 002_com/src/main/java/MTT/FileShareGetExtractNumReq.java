/*
 * Carries a guid string at tag 0 and a list of FileShareFileInfo at tag 1; null members are not
 * written.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class FileShareGetExtractNumReq extends JceStruct {
    public String guid = "";
    public ArrayList<FileShareFileInfo> fileList = null;

    public FileShareGetExtractNumReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (guid != null) {
            _os.write(guid, 0);
        }
        if (fileList != null) {
            _os.write(fileList, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        guid = _is.read(guid, 0, false);
        // The one-element static list is a template telling the stream to decode tag 1 as
        // FileShareFileInfo entries; it is built on the first read and shared by every instance.
        if (cache_fileList == null) {
            ArrayList<FileShareFileInfo> t_fileList = new ArrayList<>();
            t_fileList.add(new FileShareFileInfo());
            cache_fileList = t_fileList;
        }
        fileList = (ArrayList<FileShareFileInfo>) _is.read((Object) cache_fileList, 1, false);
    }

    static ArrayList<FileShareFileInfo> cache_fileList;
}
