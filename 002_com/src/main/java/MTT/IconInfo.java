/*
 * Describes an icon as an int id at tag 0, a url string at tag 1, a byte array at tag 2 and a file
 * name at tag 3. The id is always written, and the other three are skipped when null, so data can
 * travel with or without url.
 */
package MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class IconInfo extends JceStruct {
    public int id = 0;
    public String url = "";
    public byte[] data = null;
    public String fileName = "";

    public IconInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(id, 0);
        if (url != null) {
            _os.write(url, 1);
        }
        if (data != null) {
            _os.write(data, 2);
        }
        if (fileName != null) {
            _os.write(fileName, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        id = _is.read(id, 0, false);
        url = _is.read(url, 1, false);
        data = _is.read(data, 2, false);
        fileName = _is.read(fileName, 3, false);
    }
}
