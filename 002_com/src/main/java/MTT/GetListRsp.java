/*
 * File list reply: a FileInfo list at tag 0, written when non-null, and an int total at tag 1 that
 * is always written. readFrom decodes both as optional.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetListRsp extends JceStruct {
    public ArrayList<FileInfo> files = null;
    public int total = 0;

    public GetListRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (files != null) {
            _os.write(files, 0);
        }
        _os.write(total, 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The sample list holding one FileInfo is built on the first decode and shared from then
        // on.
        if (cache_files == null) {
            ArrayList<FileInfo> t_files = new ArrayList<>();
            t_files.add(new FileInfo());
            cache_files = t_files;
        }
        files = (ArrayList<FileInfo>) _is.read((Object) cache_files, 0, false);
        total = _is.read(total, 1, false);
    }

    static ArrayList<FileInfo> cache_files;
}
