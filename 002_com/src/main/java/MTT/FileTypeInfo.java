/*
 * Describes a file type as a list of extension strings at tag 0, then id and name strings, an int
 * total, a short showType and an icon url at tags 1 to 5. Null references are skipped on write,
 * and readFrom fills each field back by tag.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class FileTypeInfo extends JceStruct {
    public ArrayList<String> extensions = null;
    public String typeId = "";
    public String typeName = "";
    public int total = 0;
    public short showType = (short) 0;
    public String iconUrl = "";

    public FileTypeInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (extensions != null) {
            _os.write(extensions, 0);
        }
        if (typeId != null) {
            _os.write(typeId, 1);
        }
        if (typeName != null) {
            _os.write(typeName, 2);
        }
        _os.write(total, 3);
        _os.write(showType, 4);
        if (iconUrl != null) {
            _os.write(iconUrl, 5);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The template list holds a single empty string so the stream knows tag 0 is a list of
        // strings; it is static, built on the first read and shared.
        if (cache_extensions == null) {
            ArrayList<String> t_extensions = new ArrayList<>();
            t_extensions.add("");
            cache_extensions = t_extensions;
        }
        extensions = (ArrayList<String>) _is.read((Object) cache_extensions, 0, false);
        typeId = _is.read(typeId, 1, false);
        typeName = _is.read(typeName, 2, false);
        total = _is.read(total, 3, false);
        // showType uses the short overload, matching the short written at tag 4.
        showType = _is.read(showType, 4, false);
        iconUrl = _is.read(iconUrl, 5, false);
    }

    static ArrayList<String> cache_extensions;
}
