/*
 * File type reply with a FileTypeInfo list at tag 0 and a byte-array signature at tag 1. writeTo
 * skips null fields, and readFrom decodes both, using a lazily built sample list for the element
 * type.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetFileTypeRsp extends JceStruct {
    public ArrayList<FileTypeInfo> fileTypes = null;
    public byte[] fileTypeSig = null;

    public GetFileTypeRsp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (fileTypes != null) {
            _os.write(fileTypes, 0);
        }
        if (fileTypeSig != null) {
            _os.write(fileTypeSig, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_fileTypes == null) {
            ArrayList<FileTypeInfo> t_fileTypes = new ArrayList<>();
            t_fileTypes.add(new FileTypeInfo());
            cache_fileTypes = t_fileTypes;
        }
        fileTypes = (ArrayList<FileTypeInfo>) _is.read((Object) cache_fileTypes, 0, false);
        // The signature is read after the list, matching the tag order used by writeTo.
        fileTypeSig = _is.read(fileTypeSig, 1, false);
    }

    static ArrayList<FileTypeInfo> cache_fileTypes;
}
