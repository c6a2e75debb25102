/*
 * Serializes a record of an id, a name, flags, a status and an MD5 string as a JCE struct, with
 * one field per tag from 0 to 4 in that order; writeTo and readFrom must keep the same tags.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SectionInfo extends JceStruct {
    public int id = 0;
    public String name = "";
    public int flags = 0;
    public int status = 0;
    public String md5 = "";

    public SectionInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(id, 0);
        // A null string is left out of the stream rather than written.
        if (name != null) {
            _os.write(name, 1);
        }
        _os.write(flags, 2);
        _os.write(status, 3);
        if (md5 != null) {
            _os.write(md5, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Every tag is optional: when one is missing, the field keeps its current value, as passed
        // to read.
        id = _is.read(id, 0, false);
        name = _is.read(name, 1, false);
        flags = _is.read(flags, 2, false);
        status = _is.read(status, 3, false);
        md5 = _is.read(md5, 4, false);
    }
}
